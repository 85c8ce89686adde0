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

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScriptEngineImplTest {

    /** A global script stores state through _ste and fires an action that reaches the engine's host. */
    @Test
    public void globalScriptCallsSteApi() throws Exception {
        String arch = System.getProperty("os.arch");
        Assume.assumeTrue("J2V8 loads on x86-64 only", "amd64".equals(arch) || "x86_64".equals(arch));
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
        ScriptEngineImpl scriptEngine = new ScriptEngineImpl(activity, "issue/1");
        CountDownLatch ready = new CountDownLatch(1);
        CountDownLatch destroyed = new CountDownLatch(1);
        scriptEngine.addListener(new ScriptEngineListener() {
            @Override public void onReady(ScriptEngine e) { ready.countDown(); }
            @Override public void onDestroy(ScriptEngine e) { destroyed.countDown(); }
        });
        scriptEngine.setCurrentStorytellingEngine(engine);
        scriptEngine.init();
        assertTrue(ready.await(10, TimeUnit.SECONDS));
        scriptEngine.loadGlobalScript("_ste.setState('score', 3);"
                + "_ste.setState('copy', _ste.getState('score') + 1);"
                + "_ste.fireEvent(JSON.stringify({actionType: 'JumpToPage', pageId: 'p2'}));");
        scriptEngine.destroy();
        assertTrue(destroyed.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, activity.getSharedPreferences("issue_1", Context.MODE_PRIVATE).getInt("copy", 0));
        assertEquals("p2", ((JumpToPageEvent) actions.get(0)).getPageId());
    }
}
