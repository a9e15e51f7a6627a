// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (Firebase Dynamic Links, not
// served here): builds links locally (no short-link service) and reads the deep link of an
// incoming intent from its data Uri.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null)
            instance = new FirebaseDynamicLinks();
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link is the "link" query parameter of the intent's data Uri, or the data Uri itself
     * when it has none. Without data the Task succeeds with null.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null)
            return Tasks.forResult(null);
        Uri link = data;
        if (data.isHierarchical()) {
            String param = data.getQueryParameter("link");
            if (param != null && !param.trim().isEmpty())
                link = Uri.parse(param);
        }
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }
}
