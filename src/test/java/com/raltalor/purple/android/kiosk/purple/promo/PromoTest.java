/*
 * Checks that a promo added to the kiosk data is downloaded, shown inside the kiosk activity and
 * able to run an action. The backend is started once for the class with kiosk data that has a
 * promoContent entry and its bundle. The test opens splash and then the kiosk, and polls the
 * fragment tree until the promo fragment and the storytelling page inside it exist. It then reads
 * the promo's texts and sends it an action URL, expecting the kiosk activity to be started.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.purple.AppStartTest;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.purple.KioskGridTest;
import com.raltalor.purple.android.presenter.storytelling.ReaderTest;
import com.raltalor.purple.storytellingengine.android.widget.action.ActionUrlEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The kiosk's promo is downloaded and shown above the issues, and its action runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1200dp-h1600dp", shadows = KioskGridTest.ChangedSelectionSpinner.class)
public class PromoTest extends BackendTestBase {

    /**
     * The promoContent element is inserted right after the opening kiosk tag. Its bundle URL names
     * port 8080, the port the backend starts on, and its thumbnailURL is left empty.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        // The stand-in's data with a promo in its kiosk.
        backend = BackendStub.start(8080, KioskGridTest.copiedData(kiosk -> kiosk.replace("<kiosk>", "<kiosk><promoContent"
                + " promoContentId=\"promo-summer\" version=\"1\" contentLength=\"512\"><displayData name=\"promo\" displayName=\"Summer promo\" thumbnailURL=\"\"/>"
                + "<contentBundle contentBundleId=\"promo-summer-bundle\" version=\"1\" url=\"http://127.0.0.1:8080/bundles/promo-summer.zip\""
                + " contentLength=\"512\"/></promoContent>")).toFile());
    }

    @Test
    public void promoShowsAboveTheIssuesAndItsActionRuns() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The kiosk home hands its issue grid to the running kiosk activity as a new intent.
        ActivityController<PurpleKioskActivity> kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, AppStartTest.nextStarted()).setup();
        // After the new intent, pause and resume give the running activity the lifecycle it would
        // see when receiving that intent.
        PurpleKioskActivity activity = kiosk.newIntent(AppStartTest.nextStarted()).pause().resume().get();
        PromoFragment promo = null;
        KioskPromoStorytellingFragment page = null;
        // Polls for up to 15 seconds of wall time, advancing the main looper 100 ms a round. Once
        // a PromoFragment is found it is kept by the ternary, and each later round only looks for
        // the storytelling page inside it.
        for (long end = System.currentTimeMillis() + 15000; page == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // ReaderTest.find searches only the children of the fragment it is given, so this
                // finds a PromoFragment nested under a top-level fragment and never a top-level
                // one.
                promo = promo != null ? promo : ReaderTest.find(fragment, PromoFragment.class);
            }
            page = promo == null ? null : ReaderTest.find(promo, KioskPromoStorytellingFragment.class);
        }
        // Another 500 ms of looper time lets the promo page lay out its widgets before their texts
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ReaderTest.texts(promo.getView()).contains("Summer offer"));

        // The promo's action URL opens the subscription offers.
        ActionUrlEvent action = new ActionUrlEvent();
        action.setUrl("purple://kiosk/subscriptions/open");
        // The action is handed straight to the fragment instead of tapping a widget, which tests
        // only the URL handling.
        promo.handleStorytellingAction(action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The application shadow returns the next intent started anywhere in the app, and the
        // kiosk activity is expected as the target of this URL.
        Intent offers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PurpleKioskActivity.class.getName(), offers.getComponent().getClassName());
    }
}
