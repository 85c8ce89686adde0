/*
 * Runs two screen flows under Robolectric, using helpers from KioskScreensTest and AppStartTest.
 * The first starts the kiosk and opens its drawer menu, waits for the settings entry and clicks
 * it, then follows the started intent into SettingsActivity. There it finds the preference
 * fragment and checks that deleting content opens a confirmation dialog. The second builds the app
 * info screen and reads its name, version and licence notices.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.menu.MenuAdapter;
import com.raltalor.purple.android.app.purple.menu.SettingsMenuItem;
import com.raltalor.purple.android.app.purple.settings.DeleteContentDialogFragment;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen the menu opens, with its storage entries; the app info with the licences. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest extends BackendTestBase {

    /** The kiosk's menu opens the settings and closes; the settings ask before deleting all content. */
    @Test
    public void settingsFromTheMenuShowStorageAndDeleteContent() throws Exception {
        PurpleKioskActivity kiosk = KioskScreensTest.start(PurpleKioskActivity.class);
        DrawerLayout drawer = kiosk.findViewById(AppResources.id.drawer);
        kiosk.findViewById(AppResources.id.left_side_panel_button).performClick();
        RecyclerView list = kiosk.findViewById(AppResources.id.fragment_app_menu);
        // KioskScreensTest.slide moves the drawer: true before the menu is used, false later
        // before checking that it is closed.
        KioskScreensTest.slide(drawer, true);
        // The menu entries can arrive later, so the test polls until the settings item is in the
        // adapter's data.
        AppStartTest.until(() -> ((MenuAdapter) list.getAdapter()).getData().contains(SettingsMenuItem.INSTANCE));
        // The list is measured and laid out by hand on a 600 by 3000 area so that its view holders
        // exist; findViewHolderForAdapterPosition returns null for rows that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        // Drains intents started earlier, so nextStarted below returns the one fired by the
        // settings click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // The row is found by the settings item's index in the adapter data, so the test does not
        // depend on the menu's order.
        list.findViewHolderForAdapterPosition(((MenuAdapter) list.getAdapter()).getData().indexOf(SettingsMenuItem.INSTANCE)).itemView.performClick();
        Intent next = AppStartTest.nextStarted();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric records the started intent without launching it, so the settings screen is
        // built from that intent by hand.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        KioskScreensTest.slide(drawer, false);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        PreferenceFragmentCompat settings = null;
        // If several fragments are PreferenceFragmentCompat, the last one found is used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                settings = (PreferenceFragmentCompat) fragment;
            }
        }
        assertNotNull(settings);
        assertNotNull(settings.findPreference("settings_storage"));
        settings.findPreference("settings_delete_content").performClick();
        // Running the main looper lets the click's fragment transaction commit before the dialog
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(DeleteContentDialogFragment.TAG) instanceof DeleteContentDialogFragment);
    }

    @Test
    public void appInfoShowsVersionAndLicences() {
        AppInfoActivity activity = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        assertEquals("Purple Kiosk", ((TextView) activity.findViewById(AppResources.id.txt_app_name)).getText().toString());
        // The name must match exactly, while the version only has to contain 1.0, so a longer
        // version string such as 1.0.3 still passes.
        assertTrue(((TextView) activity.findViewById(AppResources.id.txt_app_version)).getText().toString().contains("1.0"));
        assertTrue(activity.getNotices().getNotices().size() > 0);
    }
}
