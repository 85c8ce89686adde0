package com.raltalor.purple.android.app.purple;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33 and J34: the settings screen with its storage entries; the app info with the licences. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    @Test
    public void settingsShowStorageAndTracking() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat settings = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                settings = (PreferenceFragmentCompat) fragment;
            }
        }
        assertNotNull(settings);
        assertNotNull(settings.findPreference("settings_storage"));
        assertNotNull(settings.findPreference("settings_delete_content"));
    }

    @Test
    public void appInfoShowsVersionAndLicences() {
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("Purple Kiosk", ((TextView) activity.findViewById(AppResources.id.txt_app_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(AppResources.id.txt_app_version)).getText().toString().contains("1.0"));
        assertTrue(activity.getNotices().getNotices().size() > 0);
    }
}
