/*
 * A switch that reads and writes the tracking opt-out through SettingsStore instead of through its
 * own persistence. It loads its state only after the activity component has injected the store.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.raltalor.purple.android.app.SettingsStore;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;

/** The tracking opt-out; stored as the text "true" or "false", the form the tracking manager reads. */
public class TrackingPreference extends SwitchPreferenceCompat {

    public SettingsStore settingsStore;

    public TrackingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Because it is not persistent, the switch never writes its own boolean under the key
        // beside the stored text.
        setPersistent(false);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        ((PurpleBaseActivity) com.raltalor.purple.android.commons.ext.ContextExtKt.getActivity(getContext())).getActivityComponent().inject(this);
        // Boolean.valueOf is true only for "true" in any case. The default "true" makes an unset
        // value show as on.
        setChecked(Boolean.valueOf(settingsStore.getStringById(AppResources.string.pref_tracking_enabled, Boolean.toString(true))));
        setOnPreferenceChangeListener((preference, newValue) -> {
            settingsStore.putStringById(AppResources.string.pref_tracking_enabled, String.valueOf(newValue));
            return true;
        });
    }
}
