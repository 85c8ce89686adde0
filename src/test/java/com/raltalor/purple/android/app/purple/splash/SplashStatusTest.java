/*
 * Starts the splash without starting any backend stub. It then polls for up to 100 rounds, each
 * idling the main looper by 100 ms and sleeping 30 ms of real time. It stops once the fragment
 * tagged AppStatusDialog.TAG appears, and asserts that it did.
 */
package com.raltalor.purple.android.app.purple.splash;

import android.os.Looper;

import com.raltalor.purple.android.app.purple.status.AppStatusDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** With no answer from the backend the splash shows the status dialog with its retry. */
@RunWith(RobolectricTestRunner.class)
public class SplashStatusTest {

    @Test
    public void noAnswerShowsTheStatusDialog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && splash.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertNotNull(splash.getSupportFragmentManager().findFragmentByTag(AppStatusDialog.TAG));
    }
}
