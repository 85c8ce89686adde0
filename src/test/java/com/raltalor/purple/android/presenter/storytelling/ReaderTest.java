/*
 * Robolectric tests of the reader opening the June issue, downloaded from a backend on port 8080
 * whose data has a tracking config added. openIssue walks from splash to the kiosk, fetches the
 * issue, downloads it through KioskSettings and opens it. It then builds the presenter activity
 * and keeps its controller in the static reader field. magazine waits until the pager has pages.
 * The tests cover page changes and tracking, link actions, widget taps reaching the script engine,
 * and bookmarks. The static find, widget and texts helpers walk fragment and view trees and are
 * used by other test classes too.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.InAppBrowserFragment;
import com.raltalor.purple.android.app.purple.InAppBrowserTest;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.purple.tracking.PurpleTrackingManager;
import com.raltalor.purple.android.app.purple.tracking.PurpleTrackingManagerTest.RecordingService;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow;
import com.raltalor.purple.scriptingengine.android.ScriptEngineImpl;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine2;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.action.ActionUrlEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.OpenEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.backend.BackendStub;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A downloaded issue opens from the kiosk in the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends BackendTestBase {

    /**
     * Static, so it holds the controller from the latest openIssue call. The bookmark test uses it
     * to destroy the activity before reopening.
     */
    private static ActivityController<PurplePresenterActivity> reader;

    @BeforeClass
    public static void startBackend() throws Exception {
        // The default data is copied to a temporary directory so that writing tracking.json
        // changes only this class's copy.
        File data = Files.createTempDirectory("reader").toFile();
        FileUtils.copyDirectory(BackendStub.DEFAULT_DATA, data);
        // The app's resources bring the tracking config of its services.
        Files.write(new File(data, "resources/default/tracking.json").toPath(), ("{\"test\": {\"PRESENTER_CONTENT_VIEW\": {\"label\": \"{CONTENT_ID} {CONTENT_NAME}\"},"
                + " \"PRESENTER_PAGE_VIEWED\": {\"label\": \"page {PAGE_INDEX} {PAGE_ALIAS}\"}},"
                + " \"google_analytics\": {\"PRESENTER_PAGE_VIEWED\": {\"name\": \"page {PAGE_ALIAS}\"}}}").getBytes(StandardCharsets.UTF_8));
        // The labels fill in placeholders per event. For example, PRESENTER_PAGE_VIEWED for page 1
        // with alias story gives "page 1 story" for the test service. Only that event is
        // configured for google_analytics, so only page views reach it, named "page story".
        backend = BackendStub.start(8080, data);
    }

    @After
    public void forgetScreenViews() {
        // Tracker.SENT is a static list, so clearing it after each test keeps screen-view hits
        // from leaking into the next test's assertion.
        Tracker.SENT.clear();
    }

    /** Starts the program from its launcher, downloads the June issue and opens it in the reader. */
    static PurplePresenterActivity openIssue() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The kiosk is built from the intent the splash screen started.
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, nextStarted()).setup().get();
        KioskContext context = kiosk.getKioskContext();
        List<Issue> issues = new ArrayList<>();
        // The issue arrives asynchronously. The loop polls for up to 10 seconds, and if it never
        // arrives, get(0) throws IndexOutOfBoundsException.
        context.getKioskManager().getIssue("magazine-2019-06").subscribe(issues::add);
        for (long end = System.currentTimeMillis() + 10000; issues.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Issue issue = issues.get(0);
        KioskSettings settings = context.getKioskSettings();
        // The download is started through the kiosk settings and polled for up to 10 seconds until
        // the issue is CURRENT.
        settings.startDownload(issue);
        for (long end = System.currentTimeMillis() + 10000; settings.getIssueState(issue) != IssueState.CURRENT
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The kiosk home's own screens started on the way are passed over.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Draining the started intents above makes sure the intent read next is the one this call
        // starts.
        context.openContent(issue.getId(), issue.getVersion(), new Bundle());
        Intent intent = nextStarted();
        assertEquals(PurplePresenterActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup();
        // Half a second of looper time lets the presenter create its fragments before the activity
        // is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return reader.get();
    }

    /** Waits until the magazine of the opened issue has its pages. */
    static MagazinePresenterFragment magazine(PurplePresenterActivity activity) throws InterruptedException {
        // Polls for up to 10 seconds until the magazine fragment exists under presenterFragment
        // and its pager adapter has at least one page. On timeout it may return null or a magazine
        // with no pages.
        Fragment presenter = activity.getSupportFragmentManager().findFragmentByTag("presenterFragment");
        MagazinePresenterFragment magazine = null;
        for (long end = System.currentTimeMillis() + 10000; (magazine == null || magazine.pager.getAdapter().getCount() == 0)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            magazine = find(presenter, MagazinePresenterFragment.class);
        }
        return magazine;
    }

    /**
     * Twenty rounds of 20 ms real sleep and 100 ms of looper time, which is about 400 ms of wall
     * time and 2 seconds of simulated time. This lets background work and posted callbacks both
     * settle.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void issuePagesAndContentsJump() throws Exception {
        // The recording service is added to the app's tracking manager before the issue opens, so
        // the init call and the content view event are captured too.
        TrackingManager manager = ((PurpleApplication) RuntimeEnvironment.getApplication()).getAppComponent().getTrackingManager();
        RecordingService tracking = new RecordingService(RuntimeEnvironment.getApplication(), manager);
        ((PurpleTrackingManager) manager).addTrackingService(tracking);
        PurplePresenterActivity activity = openIssue();
        MagazinePresenterFragment magazine = magazine(activity);
        assertEquals(2, magazine.pager.getAdapter().getCount());
        // The swipe selects a page before its engine is made, while global.js's log of its load still waits.
        magazine.pager.setCurrentItem(1);
        idle();
        // Two pages are expected, cover at index 0 and story at index 1, which the tracking labels
        // below confirm.
        assertEquals("story", magazine.getCurrentContent().getAlias());
        // The issue and its pages reach the app's tracking services with their names.
        assertEquals(Arrays.asList("init", "view magazine-2019-06 june", "view page 0 cover", "view page 1 story"), tracking.calls);
        // The shipped Google Analytics (its stand-in) gets them as screen views.
        assertEquals(Arrays.asList("page cover", "page story"), Tracker.SENT.stream().map(hit -> hit.get("&cd")).collect(Collectors.toList()));
        // The page's description adds its text widget to the page.
        assertTrue(texts(magazine.getView()).contains("Our story"));

        // The contents popup jumps to the cover.
        shadowOf(activity).clickMenuItem(AppResources.id.menu_open_toc);
        ((TocPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).onItemClick(0);
        // onItemClick(0) picks the first entry of the contents popup, which should take the pager
        // back to index 0.
        idle();
        assertEquals(0, magazine.pager.getCurrentItem());

        // A link of the page jumps to another page.
        BaseStorytellingFragment2 page = find(magazine, BaseStorytellingFragment2.class);
        // find returns the first BaseStorytellingFragment2 in depth-first child order. The jump to
        // "p2" must move the pager to index 1.
        page.onAction(new JumpToPageEvent("p2"));
        idle();
        assertEquals(1, magazine.pager.getCurrentItem());
    }

    /**
     * The PlatformWebView shadow is used so the in-app browser's web view can be built and its
     * loaded URL read.
     */
    @Test
    @Config(shadows = InAppBrowserTest.PlatformWebView.class)
    public void pageLinksRunTheirActions() throws Exception {
        PurplePresenterActivity activity = openIssue();
        MagazinePresenterFragment magazine = magazine(activity);
        BaseStorytellingFragment2 cover = find(magazine, BaseStorytellingFragment2.class);
        // A link jumps to a page by its alias, then shares that page.
        ActionUrlEvent link = new ActionUrlEvent();
        // A jump by alias: story is the page at pager index 1.
        link.setUrl("purple://presenter/page/alias/story");
        cover.onAction(link);
        idle();
        assertEquals(1, magazine.pager.getCurrentItem());
        // The "." segment shares the current page. The result is a chooser whose wrapped intent
        // carries the share text checked below.
        link.setUrl("purple://presenter/share/.");
        cover.onAction(link);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Read our story https://example.org/story",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // An element of the cover: the pager goes back and the web page scrolls to it.
        cover.onAction(new OpenEvent("purple://presenter/content/current/key:cover#intro"));
        // The key:cover part selects the cover page, and the #intro fragment is passed to the
        // cover's web view as JavaScript mentioning "intro".
        idle();
        assertEquals(0, magazine.pager.getCurrentItem());
        // The cover's engine holds the widget controller with id "page", whose view is the
        // StorytellingWebView.
        StorytellingWebView coverPage = (StorytellingWebView) ((StorytellingEngine2) cover.getEngineLifecycle()).findWidgetControllerById("page").getView();
        assertTrue(shadowOf(coverPage.getWebView()).getLastEvaluatedJavascript().contains("\"intro\""));

        // A purchase link opens the kiosk's purchase screen: the paid May issue, not bought, offers its price.
        link.setUrl("purple://kiosk/issue/magazine-2019-05/purchase");
        cover.onAction(link);
        // The purchase link starts the kiosk activity, which is built here to check that it shows
        // the May issue and its price.
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, nextStarted()).setup().get();
        idle();
        assertTrue(texts(kiosk.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("May 2019", "0.99")));

        // A web address for the in-app browser opens it over the issue.
        STOpenWebUrlAction web = new STOpenWebUrlAction();
        web.setUrl("https://example.org/");
        cover.onAction(web);
        idle();
        // The browser fragment is nested under presenterFragment. The first child of its container
        // is the platform WebView, and the shadow reports its last loaded URL.
        InAppBrowserFragment browser = find(activity.getSupportFragmentManager().findFragmentByTag("presenterFragment"), InAppBrowserFragment.class);
        View page = ((ViewGroup) browser.getView().findViewById(AppResources.id.container_inapp_browser)).getChildAt(0);
        assertEquals("https://example.org/", shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
    }

    /**
     * Taps on the story page's texts open a bundle file and a web page outside the app, show a popup
     * and call a function of the issue's global.js through the app's script engine.
     */
    @Test
    public void widgetTapsRunTheirActions() throws Exception {
        MagazinePresenterFragment magazine = magazine(openIssue());
        magazine.pager.setCurrentItem(1);
        idle();
        widget(magazine.getView(), "programme").performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString(), opened.getDataString().matches("content://com.raltalor.purple.android.app.purple.contentprovider/.*/programme.txt"));
        widget(magazine.getView(), "website").performClick();
        assertEquals("https://example.org/opera", nextStarted().getDataString());
        // The notes tap only reveals the note widget in place and starts no activity.
        widget(magazine.getView(), "notes").performClick();
        assertEquals(View.VISIBLE, widget(magazine.getView(), "note").getVisibility());

        // The call waits in the engine's queue, held here, as J2V8 runs the script only on x86-64.
        Field queue = ScriptEngineImpl.class.getDeclaredField("mHandler");
        queue.setAccessible(true);
        Handler engine = (Handler) queue.get(magazine.scriptEngine);
        Semaphore held = new Semaphore(0);
        // A blocking task posted first holds the engine's handler thread. The message posted by
        // the tap therefore stays queued, where hasMessages can see it.
        engine.post(held::acquireUninterruptibly);
        widget(magazine.getView(), "time").performClick();
        // 3: EXECUTE_JS_FUNCTION
        boolean called = engine.hasMessages(3);
        // Releasing the hold and then waiting up to 10 seconds for a posted marker lets the queued
        // call finish before the test ends.
        held.release();
        Semaphore done = new Semaphore(0);
        engine.post(done::release);
        done.tryAcquire(10, TimeUnit.SECONDS);
        idle();
        assertTrue(called);
    }

    @Test
    public void bookmarkTogglesAndIssueReopensAtItsPage() throws Exception {
        PurplePresenterActivity activity = openIssue();
        MagazinePresenterFragment magazine = magazine(activity);
        magazine.pager.setCurrentItem(1);
        idle();
        // The bookmark menu item toggles: its title becomes "Remove bookmark" once the page is
        // bookmarked, and "Add bookmark" again after a second click.
        shadowOf(activity).clickMenuItem(AppResources.id.menu_add_bookmark);
        idle();
        assertEquals("Remove bookmark", shadowOf(activity).getOptionsMenu().findItem(AppResources.id.menu_add_bookmark).getTitle());
        shadowOf(activity).clickMenuItem(AppResources.id.menu_add_bookmark);
        idle();
        assertEquals("Add bookmark", shadowOf(activity).getOptionsMenu().findItem(AppResources.id.menu_add_bookmark).getTitle());
        // The bookmark showed the page's own thumbnail of the issue, which outlives the bookmark.
        assertTrue(new File(AndroidContentManager.getInstance(activity).getContentDirectory("magazine-2019-06", 1), "pages/page2.png").exists());

        // The soft bookmark: leaving the issue and opening it again shows the page last read.
        Intent intent = activity.getIntent();
        reader.pause().stop().destroy();
        PurplePresenterActivity reopened = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup().get();
        assertEquals(1, magazine(reopened).pager.getCurrentItem());
    }

    /**
     * Searches depth-first through child fragment managers and returns the first fragment of the
     * given type. The parent itself is never matched, and null is returned when nothing matches.
     */
    public static <T extends Fragment> T find(Fragment parent, Class<T> type) {
        for (Fragment child : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = find(child, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of the page widget with the given id. */
    static View widget(View view, String id) {
        // A view matches when its tag is a widget controller whose model id equals id. The search
        // is depth-first and returns the first match or null.
        if (view.getTag() instanceof AbstractWidgetController && id.equals(((AbstractWidgetController<?, ?>) view.getTag()).getModel().getId())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = widget(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView in the tree in depth-first order, including subclasses
     * such as buttons. Unlike the preview test's find, it does not skip hidden views.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
