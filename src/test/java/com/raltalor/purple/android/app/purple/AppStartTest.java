package com.raltalor.purple.android.app.purple;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1, J2 and J7: the program from its launcher (and from a link) to the kiosk home, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static BackendStub backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // base_url (res/values/strings.xml) points the app at this port on this machine.
        backend = BackendStub.start(8080, BackendStub.DEFAULT_DATA);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launcherReachesTheKiosk() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent kiosk = nextStarted();
        assertNotNull(kiosk);
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());

        // J7: the kiosk activity shows the kiosk home.
        PurpleKioskActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class, kiosk).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(AppResources.id.container) instanceof PurpleKioskFragment);
    }

    @Test
    public void linkIsHandedThroughSplashToTheKiosk() throws Exception {
        Uri link = Uri.parse("purple://kiosk/publication/magazine/open");
        Robolectric.buildActivity(RoutingActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        Intent kiosk = nextStarted();
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());
        assertEquals(splash.getData(), kiosk.getData());
    }
}
