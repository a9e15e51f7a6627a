// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served here):
// one JSON document of the local store, mapped to a class with Gson.
package com.google.firebase.firestore;

import com.google.gson.JsonObject;

public class DocumentSnapshot {
    private final String id;
    private final JsonObject data;

    DocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return id;
    }

    /** The document as valueType, or null when it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null)
            return null;
        return FirebaseFirestore.GSON.fromJson(data, valueType);
    }
}
