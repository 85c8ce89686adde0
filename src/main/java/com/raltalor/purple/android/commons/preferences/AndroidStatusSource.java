package com.raltalor.purple.android.commons.preferences;

/**
 * A key/value store. Keys are given as strings or as ids of string resources that hold the key.
 */
public interface AndroidStatusSource {

    String getString(String key, String defaultValue);

    String getString(int keyResId, String defaultValue);

    void putString(String key, String value);

    void putString(int keyResId, String value);

    int getInt(String key, int defaultValue);

    void putInt(String key, int value);

    long getLong(String key, long defaultValue);

    void putLong(String key, long value);

    long get(String key, long defaultValue);

    void put(String key, long value);

    String get(int keyResId, String defaultValue);

    void put(int keyResId, String value);

    void remove(String key);

    void remove(int keyResId);
}
