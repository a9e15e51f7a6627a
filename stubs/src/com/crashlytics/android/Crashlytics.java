// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served here):
// log(String) writes the message to the Android log instead of a crash report.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
