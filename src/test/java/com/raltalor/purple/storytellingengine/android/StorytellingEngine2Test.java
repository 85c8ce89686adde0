package com.raltalor.purple.storytellingengine.android;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.provider.FileContentProvider;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.popup.TogglePopupAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorytellingEngine2Test {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<StorytellingAction> actions = new ArrayList<>();
    private boolean loaded;

    /** A page's HTML target fills the page; its description adds a widget laid out at its bounds times the fit scale. */
    @Test
    public void readsPageAndLaysOutWidgets() throws Exception {
        File pages = folder.newFolder("pages");
        Files.write(new File(pages, "page1.html").toPath(), "<html><body>1</body></html>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pages, "page1.json").toPath(), ("{\"width\":1000,\"height\":1000,\"widgets\":[{\"type\":\"webView\","
                + "\"id\":\"w1\",\"x\":100,\"y\":50,\"width\":200,\"height\":100,\"url\":\"http://example.invalid/\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        StorytellingEngine2 engine = loadPage("pages/page1.html", null, false);

        assertTrue(loaded);
        WebViewWidget page = (WebViewWidget) engine.findWidgetControllerById("page").getModel();
        assertEquals("pages/page1.html", page.getUrl());
        View widget = engine.findWidgetControllerById("w1").getView();
        assertEquals(50, widget.getLeft());
        assertEquals(25, widget.getTop());
        assertEquals(100, widget.getWidth());

        engine.executeAction(new JumpToPageEvent("p2"));
        assertEquals("p2", ((JumpToPageEvent) actions.get(0)).getPageId());
    }

    /** A script's or widget's popup toggle goes through the widgets, not to the host, and survives in the page state. */
    @Test
    public void popupToggleIsKeptInPageState() throws Exception {
        File pages = folder.newFolder("pages");
        Files.write(new File(pages, "p.json").toPath(), ("{\"width\":100,\"height\":100,\"widgets\":[{\"type\":\"popup\","
                + "\"id\":\"p1\",\"width\":50,\"height\":50}]}").getBytes(StandardCharsets.UTF_8));
        StorytellingEngine2 engine = loadPage("pages/p.html", null, true);
        TogglePopupAction toggle = new TogglePopupAction();
        toggle.setPopupId("p1");
        engine.executeAction(toggle);
        assertEquals(View.VISIBLE, engine.findWidgetControllerById("p1").getView().getVisibility());
        assertTrue(actions.isEmpty());

        PageState saved = PageState.fromBytes(engine.saveState().toBytes());
        engine.destroy();
        StorytellingEngine2 restored = loadPage("pages/p.html", saved, true);
        assertEquals(View.VISIBLE, restored.findWidgetControllerById("p1").getView().getVisibility());
    }

    /** Loads a page into an engine whose view is 500 x 500, or shown in an activity's window. */
    private StorytellingEngine2 loadPage(String target, PageState state, boolean inWindow) throws InterruptedException {
        loaded = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StorytellingEngine2 engine = new StorytellingEngine2(activity,
                new StorytellingConfig.Builder().setContent(new FileContentProvider(folder.getRoot())).build(), new RecordingListener());
        if (inWindow) {
            activity.setContentView(engine.getStorytellingView());
        }
        layout(engine.getStorytellingView());
        engine.load(target, state);
        for (int i = 0; i < 200 && !loaded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(engine.getStorytellingView());
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 500);
    }

    private class RecordingListener implements StorytellingEngine2.Listener {
        @Override public void onStart(StorytellingEngine2 engine) { }
        @Override public void onLoaded(StorytellingEngine2 engine) { loaded = true; }
        @Override public void onPause(StorytellingEngine2 engine) { }
        @Override public void onError(String errorCode, Exception exception) { throw new AssertionError(errorCode, exception); }
        @Override public void onAction(StorytellingAction action) { actions.add(action); }
        @Override public void onStageChanged(StageWidget widget) { }
        @Override public void onSceneChanged(SceneWidget sceneWidget) { }
    }
}
