/*
 * Implements SettingsStore with two backends. Booleans live directly in the private "app_settings"
 * SharedPreferences file, while strings, by key or by resource id, go to the AndroidStatusSource.
 * The constructor registers the manager on that file, and each changed key is passed on to every
 * listener added through addChangeListener. The boolean by-id methods resolve the id to its string
 * and then reuse the string-key methods, so both forms touch one entry.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.commons.preferences.AndroidStatusSource;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The app's settings in the preferences file "app_settings"; a key given as an id is that string resource. */
public class PurpleSettingsManager implements SettingsStore, SharedPreferences.OnSharedPreferenceChangeListener {

    private final Application application;
    private final AndroidStatusSource preferenceStore;
    private final SharedPreferences preferences;
    /**
     * The copy-on-write set lets a listener be added while a change is being dispatched. A
     * listener added twice is still held, and notified, only once.
     */
    private final Set<ChangeListener> changeListeners = new CopyOnWriteArraySet<>();

    public PurpleSettingsManager(Application application, AndroidStatusSource preferenceStore) {
        this.application = application;
        this.preferenceStore = preferenceStore;
        this.preferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // SharedPreferences holds its change listeners only weakly, so notifications last only as
        // long as this manager is referenced elsewhere.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        for (ChangeListener listener : changeListeners) {
            listener.onChanged(key);
        }
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        changeListeners.add(changeListener);
    }

    @Override
    public Boolean getOptionalBoolean(String key) {
        // Separates an absent key from a stored false: with no entry the result is null. The false
        // default of getBoolean is never reached, because contains was checked first.
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    @Override
    public void putBooleanById(int keyResId, boolean value) {
        putBoolean(application.getString(keyResId), value);
    }

    @Override
    public void putString(String key, String value) {
        preferenceStore.putString(key, value);
    }

    @Override
    public void putStringById(int keyResId, String value) {
        preferenceStore.putString(keyResId, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    public String getStringById(int keyResId, String defaultValue) {
        return preferenceStore.getString(keyResId, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferenceStore.getString(key, defaultValue);
    }

    @Override
    public boolean getBooleanById(int keyResId, boolean defaultValue) {
        return getBoolean(application.getString(keyResId), defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
