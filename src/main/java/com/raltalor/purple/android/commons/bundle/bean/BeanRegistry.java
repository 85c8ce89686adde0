/*
 * Holds Bean definitions by string key in a HashMap; put replaces any earlier entry for that key.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import com.raltalor.purple.android.commons.bundle.bean.model.Bean;

import java.util.HashMap;

/**
 * Keyed store of one bean factory.
 */
class BeanRegistry {

    private final HashMap<String, Bean> entries = new HashMap<>();

    /**
     * Unlike a null check on get, this also reports keys that were stored with a null value.
     */
    boolean contains(final String key) {
        return entries.containsKey(key);
    }

    Bean get(final String key) {
        return entries.get(key);
    }

    void put(final String key, final Bean value) {
        entries.put(key, value);
    }
}
