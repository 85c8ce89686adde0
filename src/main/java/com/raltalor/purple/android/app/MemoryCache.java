package com.raltalor.purple.android.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept in memory by name for the life of the process. Safe for use from several threads.
 */
public class MemoryCache<T> {

    private final Map<String, T> values = new HashMap<>();

    public synchronized boolean contains(String name) {
        return values.containsKey(name);
    }

    public synchronized T get(String name) {
        return values.get(name);
    }

    public synchronized void put(String name, T value) {
        values.put(name, value);
    }
}
