/*
 * End-to-end Robolectric test of the kiosk category chooser against the backend stub, with
 * categories turned on by a resource override in the test application. The backend starts once for
 * the class, with data in which one issue's tags become region-south. The test goes from the
 * splash to the kiosk home and waits for the chooser to appear in the home fragment. It then picks
 * the spinner's second entry, confirms, and checks that after the resync the kiosk lists "May
 * 2019" but not "June 2019".
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.purple.KioskGridTest;
import com.raltalor.purple.android.kiosk.purple.KioskHomeTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.backend.BackendStub;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static com.raltalor.purple.android.app.purple.AppStartTest.until;
import static com.raltalor.purple.android.presenter.storytelling.ReaderTest.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** From the launcher: the chooser the kiosk shows, the resync with the chosen category's tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CategoryChoiceTest.CategoriesApplication.class, shadows = KioskGridTest.ChangedSelectionSpinner.class)
public class CategoryChoiceTest extends BackendTestBase {

    /** The app with its kiosk_categories_enabled resource set. */
    public static class CategoriesApplication extends KioskHomeTest.ChangedResourcesApplication {
        @Override
        protected Object changed(int id) {
            // Only `kiosk_categories_enabled` is overridden, to true; every other id gets null.
            return id == R.bool.kiosk_categories_enabled ? Boolean.TRUE : null;
        }
    }

    /** Up before the app starts: the app asks for its status as it starts. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // May is the only issue of the "south" category (tags region-south).
        backend = BackendStub.start(8080, KioskGridTest.copiedData(kiosk -> kiosk.replace("tags=\"news\"", "tags=\"region-south\"")).toFile());
    }

    @Test
    public void chosenCategoryResyncsTheKioskWithItsTags() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash's first start is taken and the splash is torn down before the kiosk activity
        // is built from that intent.
        Intent start = nextStarted();
        splash.pause().stop().destroy();
        // The kiosk home opens with the intent its home action sends; the chooser shows over it.
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, start).setup().newIntent(nextStarted()).pause().resume().get();
        Fragment home = kiosk.getSupportFragmentManager().findFragmentById(R.id.container);
        // The chooser is added to the home fragment's child fragment manager, not the activity's.
        until(() -> home.getChildFragmentManager().findFragmentByTag(CategoryChooserFragment.TAG) != null);
        CategoryChooserFragment chooser = (CategoryChooserFragment) home.getChildFragmentManager().findFragmentByTag(CategoryChooserFragment.TAG);
        // The spinner is only changed once `selectedCategories` is filled.
        until(() -> chooser.selectedCategories != null);
        ((Spinner) chooser.getView().findViewById(R.id.spinner_categories)).setSelection(1);
        // The second spinner entry is confirmed with the select button.
        chooser.getView().findViewById(R.id.btn_select_category).performClick();

        View root = kiosk.getWindow().getDecorView();
        // The wait ends when "May 2019" appears. The absence of "June 2019" is only checked after
        // it, so the check runs on the resynced list.
        until(() -> texts(root).contains("May 2019"));
        List<String> texts = texts(root);
        assertTrue(texts.contains("May 2019"));
        assertFalse(texts.contains("June 2019"));
    }
}
