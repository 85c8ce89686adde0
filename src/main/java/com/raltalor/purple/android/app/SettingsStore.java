/*
 * Boolean and string settings that can each be read and written by a string key or by an int
 * resource id. Getters take a default value, getOptionalBoolean returns a boxed Boolean, and a
 * ChangeListener receives the key that changed.
 */
package com.raltalor.purple.android.app;

public interface SettingsStore {

    void addChangeListener(ChangeListener changeListener);

    Boolean getOptionalBoolean(String key);

    void putBooleanById(int keyResId, boolean value);

    void putString(String key, String value);

    void putStringById(int keyResId, String value);

    void putBoolean(String key, boolean value);

    String getStringById(int keyResId, String defaultValue);

    String getString(String key, String defaultValue);

    boolean getBooleanById(int keyResId, boolean defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    public interface ChangeListener {

        void onChanged(String key);
    }
}
