package com.raltalor.purple.android.commons.settings;

/**
 * Strings kept across app starts.
 */
public interface CommonsStore {

    String getString(String key, String defaultValue);

    void putString(String key, String value);
}
