package com.raltalor.purple.android.presenter.storytelling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskSettings;
import com.raltalor.purple.android.presenter.storytelling.toc.TocPopupWindow;
import com.raltalor.purple.storytellingengine.android.widget.action.JumpToPageEvent;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendStub;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21, J23, J24, J25: a downloaded issue opens from the kiosk in the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private static BackendStub backend;
    private static ActivityController<PurplePresenterActivity> reader;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendStub.start(8080, BackendStub.DEFAULT_DATA);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }


    /** Starts the program from its launcher, downloads the June issue and opens it in the reader. */
    static PurplePresenterActivity openIssue() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, nextStarted()).setup().get();
        KioskContext context = kiosk.getKioskContext();
        List<Issue> issues = new ArrayList<>();
        context.getKioskManager().getIssue("magazine-2019-06").subscribe(issues::add);
        for (long end = System.currentTimeMillis() + 10000; issues.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Issue issue = issues.get(0);
        KioskSettings settings = context.getKioskSettings();
        settings.startDownload(issue);
        for (long end = System.currentTimeMillis() + 10000; settings.getIssueState(issue) != IssueState.CURRENT
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The kiosk home's own screens started on the way are passed over.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        context.openContent(issue.getId(), issue.getVersion(), new Bundle());
        Intent intent = nextStarted();
        assertEquals(PurplePresenterActivity.class.getName(), intent.getComponent().getClassName());
        reader = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return reader.get();
    }

    /** Waits until the magazine of the opened issue has its pages. */
    static MagazinePresenterFragment magazine(PurplePresenterActivity activity) throws InterruptedException {
        Fragment presenter = activity.getSupportFragmentManager().findFragmentByTag("presenterFragment");
        MagazinePresenterFragment magazine = null;
        for (long end = System.currentTimeMillis() + 10000; (magazine == null || magazine.pager.getAdapter().getCount() == 0)
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            magazine = find(presenter, MagazinePresenterFragment.class);
        }
        return magazine;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void issuePagesAndContentsJump() throws Exception {
        PurplePresenterActivity activity = openIssue();
        MagazinePresenterFragment magazine = magazine(activity);
        assertEquals(2, magazine.pager.getAdapter().getCount());
        magazine.pager.setCurrentItem(1);
        idle();
        assertEquals("story", magazine.getCurrentContent().getAlias());
        // J22: the page's description adds its text widget to the page.
        assertTrue(texts(magazine.getView()).contains("Our story"));

        // J23: the contents popup jumps to the cover.
        shadowOf(activity).clickMenuItem(AppResources.id.menu_open_toc);
        ((TocPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).onItemClick(0);
        idle();
        assertEquals(0, magazine.pager.getCurrentItem());

        // J25: a link of the page jumps to another page; a web address goes outside.
        BaseStorytellingFragment2 page = find(magazine, BaseStorytellingFragment2.class);
        page.onAction(new JumpToPageEvent("p2"));
        idle();
        assertEquals(1, magazine.pager.getCurrentItem());
        STOpenWebUrlAction web = new STOpenWebUrlAction();
        web.setUrl("https://example.org/");
        web.setTarget(STOpenWebUrlAction.Target.EXTERNAL);
        page.onAction(web);
        idle();
        assertEquals("https://example.org/", nextStarted().getDataString());
    }

    @Test
    public void bookmarkTogglesAndIssueReopensAtItsPage() throws Exception {
        PurplePresenterActivity activity = openIssue();
        MagazinePresenterFragment magazine = magazine(activity);
        magazine.pager.setCurrentItem(1);
        idle();
        shadowOf(activity).clickMenuItem(AppResources.id.menu_add_bookmark);
        idle();
        assertEquals("Remove bookmark", shadowOf(activity).getOptionsMenu().findItem(AppResources.id.menu_add_bookmark).getTitle());
        shadowOf(activity).clickMenuItem(AppResources.id.menu_add_bookmark);
        idle();
        assertEquals("Add bookmark", shadowOf(activity).getOptionsMenu().findItem(AppResources.id.menu_add_bookmark).getTitle());

        // The soft bookmark: leaving the issue and opening it again shows the page last read.
        Intent intent = activity.getIntent();
        reader.pause().stop().destroy();
        PurplePresenterActivity reopened = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup().get();
        assertEquals(1, magazine(reopened).pager.getCurrentItem());
    }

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
