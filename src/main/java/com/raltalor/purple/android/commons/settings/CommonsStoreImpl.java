/*
 * Passes string reads and writes straight to the given AndroidStatusSource, so defaults, null
 * handling and persistence are those of that store.
 */
package com.raltalor.purple.android.commons.settings;

import android.content.Context;

import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

/**
 * CommonsStore kept in the app's settings store.
 */
public class CommonsStoreImpl implements CommonsStore {

    private final AndroidStatusSource settingsStore;

    public CommonsStoreImpl(Context context, AndroidStatusSource settingsStore) {
        this.settingsStore = settingsStore;
    }

    @Override
    public String getString(String key, String defaultValue) {
        // The default comes back only when the store has no value for the key.
        return settingsStore.getString(key, defaultValue);
    }

    @Override
    public void putString(String key, String value) {
        settingsStore.putString(key, value);
    }
}
