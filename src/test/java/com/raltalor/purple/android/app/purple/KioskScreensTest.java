/*
 * Starts the app from its launcher into the kiosk activity under Robolectric, with the backend
 * stub running, then checks the drawer menu, the bookmarks screen and the onboarding. start()
 * drains earlier started-activity intents, builds SplashActivity, polls for the kiosk intent it
 * fires and builds the requested class from that intent. shown() idles and then reads the fragment
 * in the home fragment's inner container. Waits use idle() rounds that mix looper time with real
 * sleeps, giving work off the main thread time to post back.
 */
package com.raltalor.purple.android.app.purple;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.bookmarks.Bookmark;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkListAdapter;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment;
import com.raltalor.purple.android.app.purple.bookmarks.DeleteBookmarkDialogFragment;
import com.raltalor.purple.android.app.purple.kiosk.PurpleKioskActivity;
import com.raltalor.purple.android.app.purple.onboarding.HtmlOnboardingFragment;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.app.purple.splash.SplashActivity;
import com.raltalor.purple.android.app.store.ItemRepository;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;
import com.raltalor.purple.android.commons.view.webview.PurpleJavascriptBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookmarks screen the kiosk opens, and the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class KioskScreensTest extends BackendTestBase {

    /** A kiosk built with onboarding switched on in its resources. */
    public static class OnboardingKioskActivity extends PurpleKioskActivity {
        /**
         * The wrapper is built on the first call and cached, so every later call returns the same
         * instance.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper shares the base assets, metrics and configuration and overrides only
                // getBoolean. app_onboarding_enabled reads true, and every other id falls through
                // to the real value.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == AppResources.bool.app_onboarding_enabled || super.getBoolean(id);
                    }
                };
            }
            return resources;
        }
    }

    /** The toolbar's toggle and the menu URLs open and close the drawer; it lists the menu of the app resources; an item runs its action URL and search opens with three letters. */
    @Test
    public void drawerMenuRunsItsItemsAndSearch() throws Exception {
        PurpleKioskActivity kiosk = start(PurpleKioskActivity.class);
        android.support.v4.widget.DrawerLayout drawer = kiosk.findViewById(AppResources.id.drawer);
        // The toolbar button starts the drawer opening, and slide() steps it until the drawer is
        // fully open.
        kiosk.findViewById(AppResources.id.left_side_panel_button).performClick();
        slide(drawer, true);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        com.raltalor.purple.android.app.ActionUrlManager urls = ((PurpleApplication) RuntimeEnvironment.getApplication()).getAppComponent().getKioskContext().getActionUrlManager();
        // handleActionUrl returns true for a URL it handled. The close and toggle URLs drive the
        // same drawer as the button.
        assertTrue(urls.handleActionUrl("purple://app/menu/close"));
        slide(drawer, false);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        assertTrue(urls.handleActionUrl("purple://app/menu/toggle"));
        slide(drawer, true);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        android.support.v7.widget.RecyclerView list = kiosk.findViewById(AppResources.id.fragment_app_menu);
        com.raltalor.purple.android.app.purple.menu.MenuAdapter menu = (com.raltalor.purple.android.app.purple.menu.MenuAdapter) list.getAdapter();
        // The menu fills asynchronously, so the loop waits up to 100 idle rounds for at least four
        // items.
        for (int i = 0; i < 100 && menu.getItemCount() < 4; i++) {
            idle(1);
        }
        // The bookmarks entry is found by its toString text rather than by a fixed position; get()
        // throws if no entry matches.
        int bookmarks = menu.getData().indexOf(menu.getData().stream().filter(item -> item.toString().contains("bookmarks")).findFirst().get());
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 600x3000 before holders are looked up.
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        list.findViewHolderForAdapterPosition(bookmarks).itemView.performClick();
        assertTrue(shown(kiosk) instanceof com.raltalor.purple.android.app.purple.bookmarks.BookmarksFragment);

        ((com.raltalor.purple.android.app.purple.menu.SearchMenuItemHolder) list.findViewHolderForAdapterPosition(1)).onQueryTextSubmit("June");
        assertTrue(shown(kiosk) instanceof com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment);
    }

    /** Runs the app until the drawer is open (or closed): Robolectric draws no frames, so its slide is stepped as each frame would. */
    public static void slide(android.support.v4.widget.DrawerLayout drawer, boolean open) throws InterruptedException {
        // Each round calls computeScroll, which moves the drawer's settle animation one step,
        // until the open state matches the one asked for.
        AppStartTest.until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(android.view.Gravity.START) == open;
        });
    }

    /**
     * Each round advances the main looper clock by 100 ms and sleeps 20 ms of real time for other
     * threads.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The launcher, then the kiosk activity it starts (as TYPE). */
    static <T extends PurpleKioskActivity> T start(Class<T> type) throws InterruptedException {
        // The loop body is empty; getNextStartedActivity in the condition removes one intent per
        // call until none are left, so the loop below sees only the splash's intent.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent kiosk = null;
        for (int i = 0; i < 100 && kiosk == null; i++) {
            idle(1);
            kiosk = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The splash's intent is kept, extras included, and only its target class is replaced, so
        // a subclass such as OnboardingKioskActivity starts with the same data. If no intent
        // arrived in 100 rounds, kiosk is null and this line throws.
        return Robolectric.buildActivity(type, kiosk.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static Fragment shown(PurpleKioskActivity kiosk) throws InterruptedException {
        // Ten rounds give 1 s of looper time for fragment transactions to settle. The screen sits
        // in the home fragment's child manager, not in the activity's manager.
        idle(10);
        Fragment home = kiosk.getSupportFragmentManager().findFragmentById(AppResources.id.container);
        return home.getChildFragmentManager().findFragmentById(AppResources.id.container_fragment);
    }

    private static Bookmark bookmark(String contentId, String issue, String section, String title) {
        Bookmark bookmark = new Bookmark();
        // The content id is the same string that the test later passes to getIssue to find the
        // issue.
        bookmark.setContentId(contentId);
        bookmark.setContentName(issue);
        bookmark.setSection(section);
        bookmark.setTitle(title);
        return bookmark;
    }

    @Test
    public void bookmarksAreListedFilteredDeletedAndOpened() throws Exception {
        ItemRepository store = ((PurpleApplication) RuntimeEnvironment.getApplication()).getAppComponent().getKioskContext().getItemRepository();
        PurpleKioskActivity kiosk = start(PurpleKioskActivity.class);
        // Both inserts run on the io scheduler, and blockingAwait holds the test until they
        // finish, before the screen opens.
        Completable.fromAction(() -> {
            store.addItem(bookmark("magazine-2019-06", "June 2019", "Culture", "Opera night"));
            store.addItem(bookmark("magazine-2019-05", "May 2019", "Sports", "Final match"));
        }).subscribeOn(Schedulers.io()).blockingAwait();
        // The menu's bookmarks entry runs this action URL.
        assertTrue(((PurpleApplication) RuntimeEnvironment.getApplication()).getAppComponent().getKioskContext()
                .getActionUrlManager().handleActionUrl("purple://app/bookmarks/open"));
        BookmarksFragment screen = (BookmarksFragment) shown(kiosk);
        StickyListHeadersListView list = screen.getView().findViewById(AppResources.id.list_bookmarks);
        BookmarkListAdapter bookmarks = (BookmarkListAdapter) list.getAdapter();
        assertEquals(2, bookmarks.getCount());
        // The first group's header shows the content name of its bookmark, here "June 2019".
        assertEquals("June 2019", ((TextView) bookmarks.getHeaderView(0, null, list).findViewById(AppResources.id.txt_header)).getText().toString());

        ((EditText) screen.getView().findViewById(AppResources.id.edit_bookmarks_filter)).setText("sport");
        idle(3);
        assertEquals(1, bookmarks.getCount());
        // The remove button asks for confirmation through DeleteBookmarkDialogFragment, and its
        // positive button deletes the bookmark.
        bookmarks.getView(0, null, list).findViewById(AppResources.id.btn_remove_bookmark).performClick();
        idle(2);
        DeleteBookmarkDialogFragment ask = (DeleteBookmarkDialogFragment) screen.getChildFragmentManager().findFragmentByTag(DeleteBookmarkDialogFragment.TAG);
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // After the delete, "sport" matches nothing. A filter with no match shows every item, so
        // the single June bookmark remains.
        assertEquals(1, bookmarks.getCount());
        assertEquals("Opera night", bookmarks.getBookmark(0).getTitle());

        // A bookmark opens in the reader once its issue is on the device.
        KioskContext context = ((PurpleApplication) RuntimeEnvironment.getApplication()).getAppComponent().getKioskContext();
        // getIssue emits asynchronously, so an AtomicReference carries the issue from the
        // subscriber to the polling loop.
        java.util.concurrent.atomic.AtomicReference<Issue> june = new java.util.concurrent.atomic.AtomicReference<>();
        context.getKioskManager().getIssue("magazine-2019-06").subscribe(june::set);
        for (int i = 0; i < 50 && june.get() == null; i++) {
            idle(1);
        }
        context.getKioskSettings().startDownload(june.get());
        for (int i = 0; i < 100 && !context.getKioskSettings().isDownloaded(june.get()); i++) {
            idle(1);
        }
        // Draining the earlier intents means the first intent seen afterwards is the one the click
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // performItemClick on the wrapped ListView at position 0 runs the item listener as a tap
        // would.
        list.getWrappedList().performItemClick(null, 0, 0);
        Intent reader = null;
        for (int i = 0; i < 50 && reader == null; i++) {
            idle(1);
            reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
    }

    @Test
    public void onboardingShowsOnTheFirstStartOnly() throws Exception {
        OnboardingKioskActivity kiosk = start(OnboardingKioskActivity.class);
        HtmlOnboardingFragment onboarding = (HtmlOnboardingFragment) shown(kiosk);
        ((PurpleJavascriptBridge) shadowOf((android.webkit.WebView) onboarding.getView()).getJavascriptInterface("_purple")).closeView();
        assertFalse(shown(kiosk) instanceof HtmlOnboardingFragment);

        // A second start in the same test expects no onboarding, so the first close has to outlast
        // the activity.
        OnboardingKioskActivity again = start(OnboardingKioskActivity.class);
        assertFalse(shown(again) instanceof HtmlOnboardingFragment);
    }
}
