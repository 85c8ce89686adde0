package com.raltalor.purple.storytellingengine.android;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StorytellingEngine2 engine = new StorytellingEngine2(activity,
                new StorytellingConfig.Builder().setContent(new FolderContent(folder.getRoot())).build(),
                new RecordingListener());
        layout(engine.getStorytellingView());

        engine.load("pages/page1.html", null);
        for (int i = 0; i < 200 && !loaded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(engine.getStorytellingView());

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

    static class FolderContent implements StorytellingContent {
        private final File root;

        FolderContent(File root) {
            this.root = root;
        }

        @Override public boolean exists(String url) { return new File(root, url).exists(); }
        @Override public InputStream openStream(String url) throws java.io.IOException { return new FileInputStream(new File(root, url)); }
        @Override public String resolvePath(String url) { return new File(root, url).getAbsolutePath(); }
        @Override public File getRootDirectory() { return root; }
    }
}
