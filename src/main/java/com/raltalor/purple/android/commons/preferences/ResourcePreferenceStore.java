/*
 * Every int-key overload resolves the resource text and then calls the matching String-key method,
 * so both key forms reach the same SharedPreferences entry. get and put are aliases of the long
 * methods and of the resource-id string methods.
 */
package com.raltalor.purple.android.commons.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;

/**
 * AndroidStatusSource on SharedPreferences; a key given as a resource id is the text of that
 * string resource. Writes are applied asynchronously but are read back at once.
 */
public class ResourcePreferenceStore implements AndroidStatusSource {

    private final Resources resources;

    private final SharedPreferences preferences;

    public ResourcePreferenceStore(Resources resources, SharedPreferences preferences) {
        this.resources = resources;
        this.preferences = preferences;
    }

    @Override
    public String getString(String key, String defaultValue) {
        // Throws ClassCastException when the key holds a value of another type; the default is
        // used only when the key is absent.
        return preferences.getString(key, defaultValue);
    }

    @Override
    public String getString(int keyResId, String defaultValue) {
        // resources.getString throws Resources.NotFoundException for an unknown id.
        return getString(resources.getString(keyResId), defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        // Per SharedPreferences, putting a null string has the same effect as removing the key.
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public void putString(int keyResId, String value) {
        putString(resources.getString(keyResId), value);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void putInt(String key, int value) {
        // Each write builds its own editor, so several puts are saved as separate apply calls
        // rather than as one batch.
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    @Override
    public long get(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    @Override
    public void put(String key, long value) {
        putLong(key, value);
    }

    @Override
    public String get(int keyResId, String defaultValue) {
        return getString(keyResId, defaultValue);
    }

    @Override
    public void put(int keyResId, String value) {
        putString(keyResId, value);
    }

    @Override
    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    @Override
    public void remove(int keyResId) {
        remove(resources.getString(keyResId));
    }
}
