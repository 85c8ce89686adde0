/*
 * Drives the kiosk through the Robolectric runtime: a custom application switches channels on and
 * points the first screen at the channel feed, and the splash and kiosk activities are started
 * from the intents each one sends. The first test polls the main looper until the channel list has
 * laid-out rows, then follows a click into the reader. Two more tests call the channel pager
 * adapter directly, replaying the calls a ViewPager makes when its channel list changes, to check
 * the placeholder page and how pages are replaced.
 */
package com.raltalor.purple.android.kiosk.purple.channels;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.BackendTestBase;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskHomeTest;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContext;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.presenter.storytelling.channels.ChannelArticleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.raltalor.purple.android.app.purple.AppStartTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With channels enabled the feed URL shows the channel screen, which lists its articles; a tapped one opens in the reader. */
@RunWith(RobolectricTestRunner.class)
public class KioskChannelFragmentTest extends BackendTestBase {

    /** The app with its kiosk_channels_enabled resource set and the channels' feed as its initial screen. */
    public static class ChannelsApplication extends KioskHomeTest.ChangedResourcesApplication {
        @Override
        protected Object changed(int id) {
            // Only these two resource ids get a value here: the channels flag is forced on and the
            // initial screen URL becomes the feed link, while every other id yields null.
            return id == R.bool.kiosk_channels_enabled ? Boolean.TRUE
                    : id == R.string.app_initial_screen_url ? "purple://kiosk/feed/open" : null;
        }
    }

    @Test
    @Config(application = ChannelsApplication.class)
    public void theChannelScreenShowsItsArticlesAndATapOpensOne() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // nextStarted returns the intent the splash screen launched, which is kept to start the
        // kiosk before the splash is torn down.
        Intent start = nextStarted();
        splash.pause().stop().destroy();
        // The kiosk home opens with the intent its home action sends.
        PurpleKioskActivity kiosk = Robolectric.buildActivity(PurpleKioskActivity.class, start).setup().newIntent(nextStarted()).pause().resume().get();
        List<String> titles = new ArrayList<>();
        RecyclerView grid = null;
        // Each round advances the main looper by 100 ms and sleeps 20 ms of real time so work off
        // the main thread can progress; there are at most 100 rounds, and the loop ends once two
        // titles are read.
        for (int i = 0; i < 100 && titles.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            grid = kiosk.findViewById(R.id.recycler_channel_articles);
            if (grid != null) {
                // The list is measured and laid out by hand in a fixed 1080 by 4000 box so that
                // its rows exist as children before they are read.
                grid.measure(0, 0);
                grid.layout(0, 0, 1080, 4000);
                // Titles are rebuilt from scratch each round, so the list holds only the rows from
                // the latest layout.
                titles.clear();
                for (int c = 0; c < grid.getChildCount(); c++) {
                    titles.add(((TextView) grid.getChildAt(c).findViewById(R.id.txt_article_title)).getText().toString());
                }
            }
        }
        assertEquals(Arrays.asList("Harbour reopens", "City gardens"), titles);

        // Intents launched earlier are dropped so that the next call returns the one fired by the
        // click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The second row is tapped, so the reader must open the gardens article with content id
        // news-gardens.
        grid.getChildAt(1).performClick();
        Intent intent = nextStarted();
        assertEquals(PurplePresenterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("news-gardens", intent.getStringExtra("EXTRA_CONTENT_ID"));
        PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class, intent).setup().get();
        WebView page = null;
        // The loop polls the reader's window until find returns a WebView that already has a URL,
        // for up to 100 rounds.
        for (int i = 0; i < 100 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            page = find(reader.getWindow().getDecorView());
        }
        Fragment presenter = reader.getSupportFragmentManager().findFragmentByTag("presenterFragment");
        // The presenter fragment's first child must be the channel article view, and its WebView
        // must show the page1 file under that content id's path.
        assertTrue(presenter.getChildFragmentManager().getFragments().get(0) instanceof ChannelArticleFragment);
        assertTrue(page.getUrl().endsWith("content/news-gardens/1/pages/page1.html"));
    }

    @Test
    @Config(application = Application.class)
    public void thePagerShowsOnePlaceholderWithoutChannelsAndAPagePerChannel() {
        // Only the adapter is exercised here; the factory comes from the kiosk context built on
        // the plain test application.
        KioskFragmentFactory factory = new PurpleKioskContext(RuntimeEnvironment.getApplication()).getKioskFragmentFactory();
        ChannelPagerAdapter pager = new ChannelPagerAdapter(Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager(), factory);
        // Before setItems the adapter reports no pages, while an empty channel list still gives
        // one page, the placeholder.
        assertEquals(0, pager.getCount());
        pager.setItems(Collections.emptyList(), null);
        assertEquals(1, pager.getCount());
        Fragment placeholder = pager.getItem(0);
        assertTrue(placeholder instanceof EmptyChannelFragment);

        Publication channel = new Publication();
        channel.setId("news-channel");
        pager.setItems(Collections.singletonList(channel), null);
        // Once a real channel exists, the placeholder reports POSITION_NONE, which tells a
        // ViewPager to remove it; the new page 0 carries the channel id and the first-channel flag
        // in its arguments.
        assertEquals(PagerAdapter.POSITION_NONE, pager.getItemPosition(placeholder));
        Bundle page = pager.getItem(0).getArguments();
        assertEquals("news-channel", page.getString("ARG_PUBLICATION_ID"));
        assertTrue(page.getBoolean("ARGS_IS_FIRST_CHANNEL"));
    }

    @Test
    @Config(application = Application.class)
    public void aChannelAddedInFrontGetsItsOwnPage() {
        KioskFragmentFactory factory = new PurpleKioskContext(RuntimeEnvironment.getApplication()).getKioskFragmentFactory();
        ChannelPagerAdapter pager = new ChannelPagerAdapter(Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager(), factory);
        // The container carries the pager's view id, as the ViewPager would when pages are added
        // into it.
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        container.setId(R.id.pager_channels);
        pager.setItems(Collections.singletonList(channel("a")), null);
        // Page 0 is first filled with the fragment for channel a.
        Fragment a = (Fragment) pager.instantiateItem(container, 0);

        pager.setItems(Arrays.asList(channel("new"), channel("a")), null);
        // As the ViewPager does: a page reported gone is destroyed, and position 0, which the old page no longer holds, is asked for.
        if (pager.getItemPosition(a) == PagerAdapter.POSITION_NONE) {
            pager.destroyItem(container, 0, a);
        }
        // After channel new is put in front, position 0 must hold a fresh fragment for new rather
        // than the old fragment for a.
        assertEquals("new", ((Fragment) pager.instantiateItem(container, 0)).getArguments().getString("ARG_PUBLICATION_ID"));
    }

    private static Publication channel(String id) {
        Publication publication = new Publication();
        publication.setId(id);
        return publication;
    }

    /**
     * Depth-first search of the view tree that returns the first WebView whose URL is set, so a
     * WebView that has not loaded anything yet is passed over; it returns null when none is found.
     */
    private static WebView find(android.view.View view) {
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
