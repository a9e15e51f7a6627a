// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served here):
// a document of the local JSON store (see FirebaseFirestore); get() reads its file.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return firestore.collection(path + "/" + collectionPath);
    }

    /** Answers the document (exists() false when there is no file); an unreadable file fails the Task. */
    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        try {
            source.setResult(firestore.read(path));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
