/*
 * Drives the running app's action URL handler with entitlement login and logout URLs and checks
 * what each does to the kiosk's entitlement manager. The test first waits for the kiosk context to
 * create that manager. It then sends two login URLs and one logout URL in order, and after each
 * one reads the token, login name and logged-in state back from that same manager instance.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.os.Looper;

import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.ComponentProvider;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login and logout action URLs of an HTML login page reach the session of the started app. */
@RunWith(RobolectricTestRunner.class)
public class EntitlementActionUrlTest extends BackendTestBase {

    /**
     * Each round advances the main looper's clock by 100 ms and then sleeps 30 ms of real time, so
     * that main-thread tasks and background threads both move on. After 100 rounds, about 13 s, it
     * gives up without failing and leaves the caller's assertion to report the timeout.
     */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    @Test
    public void loginAndLogoutUrlsChangeTheSession() throws Exception {
        PurpleKioskContext kiosk = (PurpleKioskContext) ((ComponentProvider) RuntimeEnvironment.getApplication()).getKioskContext();
        // The kiosk context creates the manager after app start, so reading the field at once
        // could give null.
        idleUntil(() -> kiosk.entitlementManager != null);
        EntitlementManager session = kiosk.entitlementManager;

        // A login URL without roles logs in too.
        kiosk.getActionUrlManager().handleActionUrl("purple://kiosk/entitlement/login?login_name=anna&token=t-0");
        assertEquals("t-0", session.getAccessToken());

        kiosk.getActionUrlManager().handleActionUrl("purple://kiosk/entitlement/login?login_name=anna&token=t-1&roles=premium");
        assertTrue(session.isLoggedIn());
        assertEquals("anna", session.getLoginName());
        assertEquals("t-1", session.getAccessToken());

        kiosk.getActionUrlManager().handleActionUrl("purple://kiosk/entitlement/logout");
        // The logins above are asserted right after the call, but the test waits for logout, so
        // logout is expected to settle later.
        idleUntil(() -> !session.isLoggedIn());
        assertFalse(session.isLoggedIn());
    }
}
