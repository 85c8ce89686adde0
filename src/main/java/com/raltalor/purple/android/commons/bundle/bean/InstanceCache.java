/*
 * Keeps created objects by string key in a HashMap; a later put under the same key replaces the
 * earlier object.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import java.util.HashMap;

/**
 * Keyed store of one bean factory.
 */
class InstanceCache {

    private final HashMap<String, Object> entries = new HashMap<>();

    boolean contains(final String key) {
        return entries.containsKey(key);
    }

    /**
     * Null both for unknown keys and for keys stored with null; contains tells the two apart.
     */
    Object get(final String key) {
        return entries.get(key);
    }

    void put(final String key, final Object value) {
        entries.put(key, value);
    }
}
