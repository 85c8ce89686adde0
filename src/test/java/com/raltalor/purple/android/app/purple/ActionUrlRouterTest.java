/*
 * Checks how action URLs are routed to screens. Each test hands a URL to a real
 * ActionUrlManagerImpl whose router has seen an activity resume, then reads the intent that
 * activity started. App URLs open settings and app info, web URLs the in-app browser, mailto a
 * chooser around a mail intent, and tel the dialer. Once the activity has stopped, mailto and tel
 * are reported as not handled, and the manager-connect URL is refused.
 */
package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionUrlRouterTest {

    private ActionUrlManagerImpl actionUrlManager;
    private ActionUrlRouter router;
    private Activity activity;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        actionUrlManager = new ActionUrlManagerImpl(application);
        router = new ActionUrlRouter(application, actionUrlManager, null, null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the activity gives the router a current activity to start screens from; the
        // stopped test below shows that mailto and tel are refused without it.
        router.onActivityResumed(activity);
    }

    private Intent route(String url) {
        // Fails the test unless the manager claims the URL, then returns the next intent started
        // from the activity, or null if none was started.
        assertTrue(actionUrlManager.handleActionUrl(url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsAndAppInfoOpenTheirScreens() {
        assertEquals(SettingsActivity.class.getName(), route("purple://app/settings/open").getComponent().getClassName());
        assertEquals(AppInfoActivity.class.getName(), route("purple://app/info/open").getComponent().getClassName());
    }

    @Test
    public void webUrlOpensTheInAppBrowser() {
        Intent intent = route("https://example.com/page");
        assertEquals(InAppBrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://example.com/page", intent.getStringExtra("EXTRA_URL"));
    }

    @Test
    public void mailtoAndTelGoToMailAndDialer() {
        Intent chooser = route("mailto:info@example.com?subject=Hi");
        // mailto is wrapped in a chooser, so the mail intent is the chooser's EXTRA_INTENT. The
        // address lands in EXTRA_EMAIL and the query's subject in EXTRA_SUBJECT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // tel must use ACTION_DIAL, which opens the dialer with the number rather than placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, route("tel:0123456").getAction());
    }

    @Test
    public void mailtoAndTelWithoutStartedActivityAreNotHandled() {
        // Stopping the activity leaves the router no activity to start from.
        router.onActivityStopped(activity);
        assertFalse(actionUrlManager.handleActionUrl("mailto:info@example.com?subject=Hi"));
        assertFalse(actionUrlManager.handleActionUrl("tel:0123456"));
    }

    @Test
    public void managerConnectIsRefused() {
        assertFalse(actionUrlManager.handleActionUrl("purple://app/managerconnect/open"));
    }
}
