/*
 * Follows app start-up under Robolectric with native graphics. It goes from the splash screen to
 * the kiosk activity and its home fragment. It also covers the storage permission request when
 * external storage is switched on, and a routed link passing through the splash to the kiosk with
 * its data kept. Robolectric records started intents without launching them, so each test reads
 * the next started intent, builds that activity from it and goes on. until and nextStarted poll by
 * advancing the main looper's clock and sleeping briefly so background work can finish.
 */
package com.raltalor.purple.android.app.purple;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.purple.KioskHomeTest;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program from its launcher (and from a link) to the kiosk home, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AppStartTest extends BackendTestBase {

    /** Runs the app for up to 10 s until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // The 10 s is looper time, in at most 50 rounds of 200 ms; the real sleeps add at most 2.5
        // s. It returns silently when time runs out, so callers check the outcome themselves.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
    }

    public static Intent nextStarted() throws InterruptedException {
        // Polls up to 100 rounds, about 20 s of looper time and 5 s of real sleep, and returns
        // null if nothing was started.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // getNextStartedActivity removes the intent it returns, so each started intent is seen
            // once.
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
        // The splash is rendered first; the intent it starts must then lead to the kiosk activity.
        show(Robolectric.buildActivity(SplashActivity.class).setup().get(), "splash");
        Intent kiosk = nextStarted();
        assertNotNull(kiosk);
        assertEquals(PurpleKioskActivity.class.getName(), kiosk.getComponent().getClassName());

        // The kiosk activity shows the kiosk home.
        PurpleKioskActivity activity = Robolectric.buildActivity(PurpleKioskActivity.class, kiosk).setup().get();
        // Half a second of looper time lets the activity add its home fragment to the container
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(AppResources.id.container) instanceof PurpleKioskFragment);
        show(activity, "kiosk");
    }

    /** The app that keeps its issues on the external storage. */
    public static class ExternalStorageApplication extends KioskHomeTest.ChangedResourcesApplication {
        @Override
        protected Object changed(int id) {
            // Only the external-storage flag is given a value, true, and every other id gets null.
            // With this flag on, the splash must ask for the storage permission.
            return id == R.bool.kiosk_external_storage_enabled ? Boolean.TRUE : null;
        }
    }

    /** The splash asks for the storage permission the kiosk needs, and goes on to the kiosk once it is granted. */
    @Test
    @Config(application = ExternalStorageApplication.class)
    public void launcherAsksForTheStoragePermission() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permission request can follow asynchronous work, so the test waits until one is
        // recorded.
        until(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // The system's permission screen was started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // The permission is first granted in the shadow application so that later checks see it
        // granted. The result is then delivered by hand, as the system would deliver it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PurpleKioskActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Prints the texts a screen shows and writes it to target/screens/NAME.png. */
    private static void show(android.app.Activity activity, String name) throws Exception {
        // The decor view is measured and laid out at a fixed 1080 by 1920, so the screen can be
        // drawn without a real window.
        android.view.View root = activity.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        java.util.List<String> texts = new java.util.ArrayList<>();
        // pop removes from the head and add appends at the tail, so views are visited
        // breadth-first, with top-level texts printed first.
        java.util.Deque<android.view.View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(root));
        while (!views.isEmpty()) {
            android.view.View view = views.pop();
            // isShown also checks the ancestors, so texts in hidden branches are left out, as are
            // empty ones.
            if (view instanceof android.widget.TextView && view.isShown() && ((android.widget.TextView) view).getText().length() > 0) {
                texts.add(((android.widget.TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.add(((android.view.ViewGroup) view).getChildAt(i));
                }
            }
        }
        System.out.println("Screen " + name + ": " + texts);
        // Drawing real pixels into the bitmap relies on the native graphics mode set on the class.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        // mkdirs creates target/screens if it is missing; the path is relative to the test's
        // working directory.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void linkIsHandedThroughSplashToTheKiosk() throws Exception {
        // RoutingActivity receives the link as a VIEW intent and must forward it to the splash,
        // which must pass the same data on to the kiosk.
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
