/*
 * Checks AppInitializationManager with three single-step groups: local, remote and modules. step
 * builds an Initializer that records each run and fails only for remote while remoteFails is true.
 * The first start stops at remote with status ERROR. The retry reruns remote and then modules. A
 * further start, made after success, runs nothing and only reports done again.
 */
package com.raltalor.purple.android.app.purple.initialization;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The start groups run in order; a failed start resumes at the failed group, and a finished one only reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppInitializationManagerTest {

    private final List<String> runs = new ArrayList<>();

    private final List<String> heard = new ArrayList<>();

    /**
     * Set to false before the retry so that the second run of remote completes.
     */
    private boolean remoteFails = true;

    private Initializer step(String name) {
        return new Initializer() {
            @Override
            protected void initialize(Callback callback) {
                runs.add(name);
                if (name.equals("remote") && remoteFails) {
                    callback.onError(new IllegalStateException("offline"));
                } else {
                    callback.onComplete();
                }
            }
        };
    }

    @Test
    public void failedGroupIsRunAgainOnRetry() {
        AppInitializationManager manager = new AppInitializationManager();
        for (String name : new String[]{"local", "remote", "modules"}) {
            InitializationGroup group = new InitializationGroup(name);
            group.add(step(name));
            manager.addGroup(group);
        }
        manager.addListener(new AppInitializationManager.InitializationListener() {
            @Override
            public void onInitialized() {
                heard.add("done");
            }

            @Override
            public void onError(Throwable throwable) {
                heard.add(throwable.getMessage());
            }
        });

        manager.startInitialization();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppInitializationManager.Status.ERROR, manager.getInitializationState().getStatus());

        // local is not rerun on retry: runs gains only remote and modules, so groups that already
        // completed are kept.
        remoteFails = false;
        manager.startInitialization();
        // This call comes before the looper idles. It adds no runs, and its only trace is the
        // second "done" in heard.
        manager.startInitialization();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[local, remote, remote, modules]", runs.toString());
        assertEquals("[offline, done, done]", heard.toString());
    }
}
