/*
 * Robolectric tests of ScriptAPI, the object behind a script's _ste calls. One test links it to a
 * StorytellingEngine2 whose listener collects the actions passed to the host, then checks the
 * stored preferences and the collected actions after idling the main looper. The other runs alert
 * on a separate thread, cancels the dialog it shows, and checks that the thread ends.
 */
package com.raltalor.purple.scriptingengine.android;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine2;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScriptEngineImplTest {

    /**
     * The _ste calls a global script makes (setState, getState, fireEvent) store state and reach the engine's host;
     * its console.log while it loads, before a page engine is set, reaches the first one's log. An event of an unknown
     * action type is dropped.
     */
    @Test
    public void steApiStoresStateAndFiresActions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<StorytellingAction> actions = new CopyOnWriteArrayList<>();
        StorytellingEngine2 engine = new StorytellingEngine2(activity, new StorytellingConfig.Builder().build(),
                new StorytellingEngine2.Listener() {
                    @Override public void onStart(StorytellingEngine2 e) { }
                    @Override public void onLoaded(StorytellingEngine2 e) { }
                    @Override public void onPause(StorytellingEngine2 e) { }
                    @Override public void onError(String code, Exception ex) { }
                    @Override public void onAction(StorytellingAction action) { actions.add(action); }
                    @Override public void onStageChanged(StageWidget widget) { }
                    @Override public void onSceneChanged(SceneWidget sceneWidget) { }
                });
        // State goes into the "issue_1" preferences passed here, which the test reads back through
        // a fresh handle.
        ScriptAPI ste = new ScriptAPI(activity, activity.getSharedPreferences("issue_1", Context.MODE_PRIVATE));
        // Logged before any engine is set, as a global script does while it loads.
        ste.log("global.js loads");
        ste.setCurrentStorytellingEngine(engine);
        // The early line is the first message in the engine's log.
        assertEquals("global.js loads", engine.getLog().getMessages().get(0).getMessage());
        ste.setState("score", 3);
        // getState returns the stored Integer 3, so "copy" is stored as 3 + 1 = 4.
        ste.setState("copy", (Integer) ste.getState("score") + 1);
        // Of these three events, only the first has a known action type; the second has none and
        // the third names an unknown one.
        ste.fireEvent("{\"actionType\": \"JumpToPage\", \"pageId\": \"p2\"}");
        ste.fireEvent("{\"pageId\": \"p3\"}");
        ste.fireEvent("{\"actionType\": \"Nope\"}");
        // Idles the main looper so any action posted to it reaches the listener before the counts
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, activity.getSharedPreferences("issue_1", Context.MODE_PRIVATE).getInt("copy", 0));
        // One action means the events without a type or with an unknown type produced nothing.
        assertEquals(1, actions.size());
        assertEquals("p2", ((JumpToPageEvent) actions.get(0)).getPageId());
    }

    /** A script's alert that the reader dismisses with back lets the script thread go on. */
    @Test
    public void cancelledAlertReleasesScript() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScriptAPI ste = new ScriptAPI(activity, activity.getSharedPreferences("issue_1", Context.MODE_PRIVATE));
        // alert is expected to hold its thread until the dialog is answered, so it runs on its own
        // daemon thread, which does not keep the JVM alive if it never returns.
        Thread script = new Thread(() -> ste.alert("Quiz", "Done"));
        script.setDaemon(true);
        script.start();
        // Tries up to 100 times, 10 ms apart, idling the main looper each time so the dialog
        // posted by the script thread gets shown.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // cancel() is the path a back press takes, as opposed to a button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most 2 seconds; a thread that is no longer alive shows that alert returned.
        script.join(2000);
        assertFalse(script.isAlive());
    }
}
