/*
 * Writes values into org.json objects, storing null as JSONObject.NULL so the key stays present
 * with a JSON null.
 */
package com.raltalor.purple.android.kiosk.purple.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts values into JSON objects, a null value as JSON null.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static void put(final JSONObject json, final String key, final String value) {
        try {
            putValue(json, key, value);
        } catch (JSONException e) {
            // The checked JSONException is rethrown as the unchecked IllegalArgumentException, so
            // callers of put need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    public static void putValue(final JSONObject json, final String key, final Object value) throws JSONException {
        // org.json's put with a plain null would remove the key, which is why the null is swapped
        // for NULL.
        json.put(key, value != null ? value : JSONObject.NULL);
    }
}
