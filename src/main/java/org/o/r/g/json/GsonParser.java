/*
 * A thin wrapper around one Gson instance per parser; malformed JSON makes fromJson throw Gson's
 * JsonSyntaxException.
 */
package org.o.r.g.json;

import com.google.gson.Gson;

/**
 * Gson for the app's JSON. fromJson gives null for null or empty text.
 */
public class GsonParser {
    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
