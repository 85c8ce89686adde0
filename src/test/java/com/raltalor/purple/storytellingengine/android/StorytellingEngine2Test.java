/*
 * Robolectric tests of StorytellingEngine2 loading pages from a temporary folder through
 * FileContentProvider. Each test writes page files there, an HTML target and/or a JSON description
 * of widgets, then calls loadPage. loadPage builds a fresh FragmentActivity and engine, lays the
 * view out at 500 by 500, loads the target and pumps the main looper until onLoaded fires.
 * RecordingListener keeps the actions handed to the host and turns any engine error into a test
 * failure. The tests then look up widgets by id and check layout, taps, saved state, web view
 * bridges, request interception and video.
 */
package com.raltalor.purple.storytellingengine.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import com.raltalor.purple.storytellingengine.android.provider.FileContentProvider;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.StorytellingAction;
import com.raltalor.purple.storytellingengine.android.widget.image.StorytellingImageView;
import com.raltalor.purple.storytellingengine.android.widget.media.video.ExoPlayerView;
import com.raltalor.purple.storytellingengine.android.widget.media.video.FullscreenVideoActivity;
import com.raltalor.purple.storytellingengine.android.widget.media.video.ScrollytellingVideoView;
import com.raltalor.purple.storytellingengine.android.widget.popup.TogglePopupAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneWidget;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebView;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewPrinter;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewWidget;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorytellingEngine2Test {

    /**
     * A new folder for each test; its root is the content root, so targets such as "pages/p.html"
     * are relative to it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Actions the engine passed to the host through onAction.
     */
    private final List<StorytellingAction> actions = new ArrayList<>();
    /**
     * Set by RecordingListener.onLoaded and reset at the start of each loadPage.
     */
    private boolean loaded;

    /** A page's HTML target fills the page; its description adds a widget laid out at its bounds times the fit scale. */
    @Test
    public void readsPageAndLaysOutWidgets() throws Exception {
        File pages = folder.newFolder("pages");
        Files.write(new File(pages, "page1.html").toPath(), "<html><body>1</body></html>".getBytes(StandardCharsets.UTF_8));
        // The description's size is 1000 by 1000, with a widget at x 100, y 50, 200 wide and 100
        // high.
        Files.write(new File(pages, "page1.json").toPath(), ("{\"width\":1000,\"height\":1000,\"widgets\":[{\"type\":\"webView\","
                + "\"id\":\"w1\",\"x\":100,\"y\":50,\"width\":200,\"height\":100,\"url\":\"http://example.invalid/\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Not placed in a window; the view is only measured and laid out at 500 by 500.
        StorytellingEngine2 engine = loadPage("pages/page1.html", null, false, new StorytellingConfig.Builder());

        assertTrue(loaded);
        // "page" is the id the test uses to find the web view widget that shows the page's own
        // HTML target.
        WebViewWidget page = (WebViewWidget) engine.findWidgetControllerById("page").getModel();
        assertEquals("pages/page1.html", page.getUrl());
        View widget = engine.findWidgetControllerById("w1").getView();
        // The fit scale is 500 / 1000 = 0.5, so x 100 becomes left 50, y 50 becomes top 25 and
        // width 200 becomes 100.
        assertEquals(50, widget.getLeft());
        assertEquals(25, widget.getTop());
        assertEquals(100, widget.getWidth());

        // Unlike a popup toggle, a page jump is passed on to the host listener.
        engine.executeAction(new JumpToPageEvent("p2"));
        assertEquals("p2", ((JumpToPageEvent) actions.get(0)).getPageId());
    }

    /** A script's or widget's popup toggle goes through the widgets, not to the host, and survives in the page state. */
    @Test
    public void popupToggleIsKeptInPageState() throws Exception {
        File pages = folder.newFolder("pages");
        // Only the description is written; it is named after the loaded target with .json in place
        // of .html.
        Files.write(new File(pages, "p.json").toPath(), ("{\"width\":100,\"height\":100,\"widgets\":[{\"type\":\"popup\","
                + "\"id\":\"p1\",\"width\":50,\"height\":50}]}").getBytes(StandardCharsets.UTF_8));
        StorytellingEngine2 engine = loadPage("pages/p.html", null, true, new StorytellingConfig.Builder());
        TogglePopupAction toggle = new TogglePopupAction();
        toggle.setPopupId("p1");
        engine.executeAction(toggle);
        assertEquals(View.VISIBLE, engine.findWidgetControllerById("p1").getView().getVisibility());
        // No actions reached the host, so the toggle was handled among the widgets.
        assertTrue(actions.isEmpty());

        // The state goes through toBytes and fromBytes, and the first engine is destroyed before a
        // new one restores from it.
        PageState saved = PageState.fromBytes(engine.saveState().toBytes());
        engine.destroy();
        StorytellingEngine2 restored = loadPage("pages/p.html", saved, true, new StorytellingConfig.Builder());
        assertEquals(View.VISIBLE, restored.findWidgetControllerById("p1").getView().getVisibility());
    }

    /** A tap runs a widget's actions that are made; a widget that takes no taps has none run. */
    @Test
    public void tapRunsWidgetActions() throws Exception {
        File pages = folder.newFolder("pages");
        // An unknown action type, an OpenFile with no path, and a TogglePopup for p1; only the
        // toggle is expected to take effect.
        String tapActions = "\"actions\":[{\"actionType\":\"Unknown\"},{\"actionType\":\"OpenFile\"},{\"actionType\":\"TogglePopup\",\"popupId\":\"p1\"}]";
        // t1 takes taps, while t2 has tangibility "none".
        Files.write(new File(pages, "p.json").toPath(), ("{\"width\":100,\"height\":100,\"widgets\":[{\"type\":\"popup\",\"id\":\"p1\","
                + "\"width\":50,\"height\":50},{\"type\":\"text\",\"id\":\"t1\",\"width\":50,\"height\":50," + tapActions + "},"
                + "{\"type\":\"text\",\"id\":\"t2\",\"tangibility\":\"none\"," + tapActions + "}]}").getBytes(StandardCharsets.UTF_8));
        StorytellingEngine2 engine = loadPage("pages/p.html", null, true, new StorytellingConfig.Builder());
        // performClick returns false when no click listener handles the tap.
        assertFalse(engine.findWidgetControllerById("t2").getView().performClick());
        engine.findWidgetControllerById("t1").getView().performClick();
        // The popup shows, so the toggle ran even though it came after two actions that could not
        // be made.
        assertEquals(View.VISIBLE, engine.findWidgetControllerById("p1").getView().getVisibility());
        assertTrue(actions.isEmpty());
    }

    /** Under a Turkish default locale a page's lower-case widget options still read, and a tap makes its web and file actions. */
    @Test
    public void widgetOptionsAndActionsReadUnderTurkishLocale() throws Exception {
        // The default locale is saved and restored in finally, so later tests run under the old
        // locale.
        Locale locale = Locale.getDefault();
        // Under Turkish rules, upper-casing "i" gives a dotted capital I, so default-locale case
        // conversion would no longer match option values such as "fill_inside" and "actions".
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            Files.write(folder.newFolder("pages").toPath().resolve("p.json"), ("{\"width\":100,\"height\":100,\"widgets\":[{\"type\":\"popup\","
                    + "\"id\":\"p1\",\"fullscreen\":\"fill_inside\"},{\"type\":\"text\",\"id\":\"t1\",\"width\":50,\"height\":50,\"tangibility\":\"actions\","
                    + "\"actions\":[{\"actionType\":\"OpenWebUrl\",\"url\":\"http://example.invalid/\"},{\"actionType\":\"OpenFile\",\"path\":\"pages/a.pdf\"}]}]}")
                    .getBytes(StandardCharsets.UTF_8));
            StorytellingEngine2 engine = loadPage("pages/p.html", null, true, new StorytellingConfig.Builder());
            assertTrue(loaded);
            engine.findWidgetControllerById("t1").getView().performClick();
            // Both actions reach the host in order; neither gives a target in the JSON, and both
            // read as INTERNAL.
            assertEquals(2, actions.size());
            assertEquals(STOpenWebUrlAction.Target.INTERNAL, ((STOpenWebUrlAction) actions.get(0)).getTarget());
            assertEquals(STOpenFileAction.Target.INTERNAL, ((STOpenFileAction) actions.get(1)).getTarget());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A tangible image shows its picture; a tap opens it full screen in a zoomable view, and a tap there closes it. */
    @Test
    public void imageOpensInFullScreenZoom() throws Exception {
        File pages = folder.newFolder("pages");
        try (FileOutputStream out = new FileOutputStream(new File(pages, "a.png"))) {
            // A 4 by 4 PNG, just enough for the image widget to decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Tangibility "all" makes the image respond to taps.
        Files.write(new File(pages, "p.json").toPath(), ("{\"width\":100,\"height\":100,\"widgets\":[{\"type\":\"image\","
                + "\"id\":\"i1\",\"width\":50,\"height\":50,\"url\":\"pages/a.png\",\"tangibility\":\"all\"}]}").getBytes(StandardCharsets.UTF_8));
        StorytellingEngine2 engine = loadPage("pages/p.html", null, true, new StorytellingConfig.Builder());
        StorytellingImageView image = (StorytellingImageView) engine.findWidgetControllerById("i1").getView();
        // The picture is loaded asynchronously, so this polls until a drawable is set.
        idle(() -> image.getImageDrawable() != null);
        assertNotNull(image.getImageDrawable());

        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fragments = ((FragmentActivity) engine.getContext()).getSupportFragmentManager();
        // The full-screen view is found through the fragment placed in android.R.id.content.
        ImageView zoom = fragments.findFragmentById(android.R.id.content).getView().findViewById(AppResources.id.fullscreen_imageview);
        assertNotNull(zoom.getDrawable());
        // MATRIX scale type is what lets the view pan and zoom the picture.
        assertEquals(ImageView.ScaleType.MATRIX, zoom.getScaleType());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 20 ms apart, make a single tap.
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        zoom.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        // Moves the clock on by a second so callbacks delayed after the up event also run before
        // the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No fragment is left in the content container, so the tap closed the full-screen view.
        assertNull(fragments.findFragmentById(android.R.id.content));
    }

    /** The page's web view carries the engine's bridges and the host's; a finished page is asked for its size through them. */
    @Test
    public void pageWebViewHasItsBridges() throws Exception {
        Files.write(folder.newFolder("pages").toPath().resolve("page1.html"), "<html><body>1</body></html>".getBytes(StandardCharsets.UTF_8));
        Object issue = new Object();
        List<WebView> bridged = new ArrayList<>();
        // The factory is called with each web view it bridges; it records the view and returns the
        // issue object, because ArrayList.add returns true.
        StorytellingEngine2 engine = loadPage("pages/page1.html", null, true,
                new StorytellingConfig.Builder().addJavascriptInterface("_issue", view -> bridged.add(view) ? issue : null));
        WebView web = ((StorytellingWebView) engine.findWidgetControllerById("page").getView()).getWebView();
        ShadowWebView shadow = shadowOf(web);
        idle(() -> shadow.getLastLoadedUrl() != null);
        assertTrue(shadow.getLastLoadedUrl().endsWith("pages/page1.html"));
        assertSame(issue, shadow.getJavascriptInterface("_issue"));
        // Exactly one web view, the page's own, asked the host's factory for a bridge.
        assertEquals(Collections.singletonList(web), bridged);
        assertTrue(shadow.getJavascriptInterface("_print") instanceof WebViewPrinter);
        assertNotNull(shadow.getJavascriptInterface("_enginewebview"));

        // Simulates the page finishing, which should make the engine call the size bridge through
        // JavaScript.
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("_enginewebview.setDimension"));
    }

    /**
     * The page's web view fetches a web page to inject into with the request's headers and its cookies, reads it in the
     * page's charset and keeps the cookie the page sets; a POST it leaves to the web view.
     */
    @Test
    public void pageInterceptorFetchesWithHeadersAndCookies() throws Exception {
        // Port 0 on the loopback address gives a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body echoes the request's Cookie and X-Test headers after an é, encoded as
            // ISO-8859-1, and the response declares that charset and sets cookie b=2.
            byte[] body = ("<html><head></head>\u00e9 " + exchange.getRequestHeaders().getFirst("Cookie") + " "
                    + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.ISO_8859_1);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
            exchange.getResponseHeaders().add("Set-Cookie", "b=2");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Files.write(folder.newFolder("pages").toPath().resolve("page1.html"), "<html><body>1</body></html>".getBytes(StandardCharsets.UTF_8));
            WebView web = ((StorytellingWebView) loadPage("pages/page1.html", null, true, new StorytellingConfig.Builder())
                    .findWidgetControllerById("page").getView()).getWebView();
            // The page's file pages read no other origin.
            assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
            WebViewClient client = shadowOf(web).getWebViewClient();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            // Stored in the shared CookieManager so the interceptor has a cookie to send with its
            // fetch.
            CookieManager.getInstance().setCookie(url, "a=1");
            WebResourceResponse response = client.shouldInterceptRequest(web, request(url, "GET"));
            String html = IOUtils.toString(response.getData(), StandardCharsets.UTF_8);
            // A script injected before </head>, an é read correctly from Latin-1, the a=1 cookie
            // and the X-Test value "yes" together show the fetch used the request's headers, its
            // cookies and the page's charset.
            assertTrue(html, html.endsWith("</script></head>\u00e9 a=1 yes"));
            assertTrue(CookieManager.getInstance().getCookie(url).contains("b=2"));
            // A null response means the web view loads the POST itself.
            assertNull(client.shouldInterceptRequest(web, request(url, "POST")));
        } finally {
            server.stop(0);
        }
    }

    /**
     * A main-frame request with no redirect or gesture that carries the single header X-Test: yes.
     */
    private static WebResourceRequest request(String url, String method) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return method; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.singletonMap("X-Test", "yes"); }
        };
    }

    /**
     * A page's web video goes full screen over the activity and back. A video widget shows at its bounds; a tap starts
     * its file in the full-screen player, which plays at once and leaves at its end.
     */
    @Test
    public void videoStartsAndGoesFullScreen() throws Exception {
        File pages = folder.newFolder("pages");
        // An empty file is enough; the media info registered below gives the player its duration.
        Files.write(new File(pages, "movie.mp4").toPath(), new byte[0]);
        // A video at x 10, 50 wide and 40 high, with controls, that asks for landscape.
        Files.write(new File(pages, "v.json").toPath(), ("{\"width\":100,\"height\":100,\"widgets\":[{\"type\":\"video\",\"id\":\"m1\","
                + "\"x\":10,\"width\":50,\"height\":40,\"url\":\"pages/movie.mp4\",\"controls\":true,\"orientation\":\"landscape\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        StorytellingEngine2 engine = loadPage("pages/v.html", null, true, new StorytellingConfig.Builder());
        StorytellingWebView page = (StorytellingWebView) engine.findWidgetControllerById("page").getView();
        WebChromeClient chrome = shadowOf(page.getWebView()).getWebChromeClient();
        View video = new View(engine.getContext());
        boolean[] hidden = {false};
        // Simulates web content asking for full screen; the callback records that the engine
        // called it back when leaving.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup content = ((Activity) engine.getContext()).findViewById(android.R.id.content);
        View fullScreen = (View) video.getParent();
        // The video is wrapped in a container, and that container is added to the activity's
        // content view.
        assertSame(content, fullScreen.getParent());
        assertTrue(page.isShowingCustomView());
        chrome.onHideCustomView();
        // Leaving full screen removes the container and invokes the web content's callback.
        assertEquals(-1, content.indexOfChild(fullScreen));
        assertTrue(hidden[0]);

        View widget = engine.findWidgetControllerById("m1").getView();
        assertTrue(widget instanceof ScrollytellingVideoView);
        assertTrue(widget.getWidth() > 0);
        // The 50 by 40 ratio is kept: at a scale of 500 / 100 = 5 it is 250 by 200, and 4 * 250 =
        // 5 * 200 = 1000.
        assertEquals(4 * widget.getWidth(), 5 * widget.getHeight());
        widget.performClick();
        // A tap starts the full-screen player activity instead of playing in place.
        Intent started = shadowOf((Activity) engine.getContext()).getNextStartedActivity();
        assertEquals(FullscreenVideoActivity.class.getName(), started.getComponent().getClassName());
        String movie = started.getStringExtra("contentUri");
        assertEquals(Uri.fromFile(new File(pages, "movie.mp4")).toString(), movie);
        // Gives the player's data source a 300 ms duration with no preparation delay, so playback
        // can reach its end under the shadowed clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(engine.getContext(), Uri.parse(movie)), new ShadowMediaPlayer.MediaInfo(300, 0));
        FullscreenVideoActivity player = Robolectric.buildActivity(FullscreenVideoActivity.class, started).setup().get();
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The widget's "orientation" of landscape becomes a sensor-landscape request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
        ExoPlayerView playerView = player.findViewById(AppResources.id.fullscreen_videoview);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_READY, playerView.getPlaybackState());
        assertTrue(playerView.getPlayWhenReady());
        // 500 ms is past the 300 ms duration, so the player has ended, finished, and set mediaId
        // m1 with isCompleted in its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isFinishing());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals("m1", result.getStringExtra("mediaId"));
        assertTrue(result.getBooleanExtra("isCompleted", false));
    }

    /**
     * Up to 100 rounds, each sleeping 10 ms and advancing the main looper 50 ms; it returns
     * without failing, and the caller asserts.
     */
    private static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Loads a page into an engine whose view is 500 x 500, or shown in an activity's window. */
    private StorytellingEngine2 loadPage(String target, PageState state, boolean inWindow, StorytellingConfig.Builder config)
            throws InterruptedException {
        // Reset so the wait below reacts only to this load.
        loaded = false;
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StorytellingEngine2 engine = new StorytellingEngine2(activity,
                config.setContent(new FileContentProvider(folder.getRoot())).build(), new RecordingListener());
        if (inWindow) {
            // Tests that need windows, fragments or a started activity have the engine's view set
            // as the activity's content.
            activity.setContentView(engine.getStorytellingView());
        }
        // Laid out before loading so the view already has its size, and again after loading so
        // widgets added by the load are laid out too.
        layout(engine.getStorytellingView());
        engine.load(target, state);
        // Waits up to 200 rounds of 10 ms; a page that never loads does not fail here, so tests
        // that care assert loaded.
        for (int i = 0; i < 200 && !loaded; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        layout(engine.getStorytellingView());
        shadowOf(Looper.getMainLooper()).idle();
        return engine;
    }

    private static void layout(View view) {
        // Both measure specs are EXACTLY 500, so the view and its engine see a 500 by 500 area at
        // the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 500, 500);
    }

    /**
     * Marks the load, collects the host's actions, and throws AssertionError on any error so the
     * failure surfaces in the test.
     */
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
