/*
 * Keeps Class objects by string key in a HashMap; put overwrites the entry for a key already
 * present.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import java.util.HashMap;

/**
 * Keyed store of one bean factory.
 */
class ClassCache {

    private final HashMap<String, Class<?>> entries = new HashMap<>();

    boolean contains(final String key) {
        return entries.containsKey(key);
    }

    /**
     * Returns null for a key that was never stored.
     */
    Class<?> get(final String key) {
        return entries.get(key);
    }

    void put(final String key, final Class<?> value) {
        entries.put(key, value);
    }
}
