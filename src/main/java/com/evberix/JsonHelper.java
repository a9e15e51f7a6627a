/*
 * Keeps one shared Gson instance, created on the first getInstance call, for turning objects into
 * JSON text and back.
 */
package com.evberix;

public class JsonHelper {
    public com.google.gson.Gson gson;

    private static JsonHelper instance;

    public static JsonHelper getInstance() {
        if (instance == null)
            instance = new JsonHelper();
        return instance;
    }

    private JsonHelper() {
        gson = new com.google.gson.Gson();
    }

    public <T> T fromJson(String jsonStr, Class<T> type) {
        return gson.fromJson(jsonStr, type);
    }

    public String toJson(Object object) {
        // A null object gives back null instead of any JSON text.
        if (object == null) return null;
        return gson.toJson(object);
    }
}
