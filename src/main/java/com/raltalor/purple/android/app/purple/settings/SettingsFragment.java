package com.raltalor.purple.android.app.purple.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.raltalor.purple.android.app.purple.AppResources;

/** The settings screen: storage, moving and deleting content, tracking; values in "app_settings". */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("app_settings");
        setPreferencesFromResource(AppResources.xml.settings, rootKey);
    }
}
