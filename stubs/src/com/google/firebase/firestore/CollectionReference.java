// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served here):
// a folder of the local JSON store (see FirebaseFirestore); get() lists its *.json documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return firestore.document(path + "/" + documentPath);
    }

    /** Answers every document of the folder (none when it is missing); an unreadable file fails the Task. */
    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        try {
            source.setResult(firestore.readCollection(path));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
