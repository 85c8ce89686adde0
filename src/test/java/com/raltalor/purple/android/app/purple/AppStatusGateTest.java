/*
 * Starts a local backend on port 8080 that serves files from a temporary directory seeded with the
 * default status answer. Each test builds AppInfoActivity while the answer is unchanged, then
 * swaps status.json. It then cycles the activity through pause, stop, restart, start and resume so
 * the app checks the status again, and polls for a dialog by tag. Replacing "blocked-app" with
 * "purple-kiosk" must bring up the access-denied dialog, and raising the minimum version the
 * force-update dialog. The unchanged answer must store its category tags in the settings and make
 * the metadata manager serve the app and device ids.
 */
package com.raltalor.purple.android.app.purple;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.purple.about.AppInfoActivity;
import com.raltalor.purple.android.app.purple.status.AccessDeniedDialog;
import com.raltalor.purple.android.app.purple.status.ForceUpdateDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A status answer of 403 or 426 on a later check shows its dialog; a 200 lands the remote config in the settings, and the metadata is served. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusGateTest extends BackendTestBase {

    /**
     * Directory the backend serves from; tests change the answer by rewriting status.json in it.
     */
    private static File data;

    /**
     * The default status answer, read once. It is written as the first answer in each test and
     * edited into the other answers.
     */
    private static String okStatus;

    @BeforeClass
    public static void startBackend() throws Exception {
        data = Files.createTempDirectory("backend").toFile();
        okStatus = new String(Files.readAllBytes(new File(BackendStub.DEFAULT_DATA, "status.json").toPath()), StandardCharsets.UTF_8);
        Files.write(new File(data, "status.json").toPath(), okStatus.getBytes(StandardCharsets.UTF_8));
        // Sets the backend field inherited from BackendTestBase; the port is fixed.
        backend = BackendStub.start(8080, data);
    }

    private static Fragment dialogAfterRestart(String status, String tag) throws Exception {
        // Resetting to the unchanged answer before the first start keeps a previous test's edit
        // from affecting this one.
        Files.write(new File(data, "status.json").toPath(), okStatus.getBytes(StandardCharsets.UTF_8));
        ActivityController<AppInfoActivity> controller = Robolectric.buildActivity(AppInfoActivity.class).setup();
        Files.write(new File(data, "status.json").toPath(), status.getBytes(StandardCharsets.UTF_8));
        // This lifecycle round trip is what makes the app check the status again and read the new
        // file.
        controller.pause().stop().restart().start().resume();
        // Up to 100 rounds of 100 ms looper time and 30 ms sleep. It stops early once the dialog
        // appears and otherwise returns null.
        for (int i = 0; i < 100 && controller.get().getSupportFragmentManager().findFragmentByTag(tag) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void deniedAppShowsAccessDenied() throws Exception {
        Fragment dialog = dialogAfterRestart(okStatus.replace("\"blocked-app\"", "\"purple-kiosk\""), AccessDeniedDialog.TAG);
        assertNotNull(dialog);
    }

    @Test
    public void outdatedAppShowsForceUpdate() throws Exception {
        Fragment dialog = dialogAfterRestart(okStatus.replace("\"min_app_version\": \"1.0\"", "\"min_app_version\": \"9.0\""), ForceUpdateDialog.TAG);
        assertNotNull(dialog);
    }

    @Test
    public void remoteConfigLandsInTheSettings() throws Exception {
        // The tag "none" matches no dialog, so the helper runs its full wait, giving the status
        // answer time to be applied.
        dialogAfterRestart(okStatus, "none");
        assertEquals("news", RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0)
                .getString("pref_kiosk_selected_category_tags", null));
        com.raltalor.purple.android.app.metadata.MetadataManager metadata =
                ((ComponentProvider) RuntimeEnvironment.getApplication()).getKioskContext().getMetadataManager();
        assertEquals("purple-kiosk", metadata.getMetadata("app_id"));
        // Only the device id's length is checked, not its value.
        assertEquals(16, metadata.getMetadata("device_id").length());
    }
}
