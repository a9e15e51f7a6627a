package com.evberix;

/**
 * One shared converter for all callers. toJson returns null for null input instead of serializing
 * it.
 */
public class JsonHelper {
    public f.b.f.e_2 gson;

    private static JsonHelper instance;

    public static JsonHelper getInstance() {
        if (instance == null)
            instance = new JsonHelper();
        return instance;
    }

    private JsonHelper() {
        gson = new f.b.f.e_2();
    }

    public <T> T fromJson(String jsonStr, Class<T> type) {
        return gson.a(jsonStr, type);
    }

    public String toJson(Object object) {
        if (object == null) return null;
        return gson.a(object);
    }
}
