/*
 * Checks BookmarkListAdapter's filter and remove button on their own, with a plain Application and
 * null as the adapter's second constructor argument. An Android Filter publishes its results
 * through the looper of the thread that called it, so each filter call is followed by
 * idleMainLooper before the count is read. The items go in as LibraryItem through setItems and
 * come back as Bookmark through getBookmark.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Application;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.store.LibraryItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkListAdapterTest {

    private static Bookmark bookmark(String issue, String section, String title) {
        Bookmark bookmark = new Bookmark();
        bookmark.setContentName(issue);
        bookmark.setSection(section);
        bookmark.setTitle(title);
        return bookmark;
    }

    @Test
    public void filtersBySectionAndTitleAndShowsAllWithoutMatch() {
        BookmarkListAdapter adapter = new BookmarkListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.setItems(Arrays.<LibraryItem>asList(bookmark("Issue 1", "Sports", "Final match"), bookmark("Issue 2", "Culture", "Opera night")));

        // Matching ignores case: both "opera" and "Opera" find the title "Opera night".
        adapter.getFilter().filter("opera");
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getCount());
        assertEquals("Opera night", adapter.getBookmark(0).getTitle());

        adapter.getFilter().filter("Opera");
        ShadowLooper.idleMainLooper();
        assertEquals(1, adapter.getCount());

        // "sport" matches the section "Sports", not a title.
        adapter.getFilter().filter("sport");
        ShadowLooper.idleMainLooper();
        assertEquals("Sports", adapter.getBookmark(0).getSection());

        // With no match the filter shows every item, 2 here, rather than an empty list.
        adapter.getFilter().filter("nothing");
        ShadowLooper.idleMainLooper();
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void removeButtonHandsTheBookmarkToTheListener() {
        BookmarkListAdapter adapter = new BookmarkListAdapter(RuntimeEnvironment.getApplication(), null);
        Bookmark bookmark = bookmark("Issue 1", "Sports", "Final match");
        adapter.setItems(Arrays.<LibraryItem>asList(bookmark));
        List<LibraryItem> removed = new ArrayList<>();
        adapter.setListener(removed::add);

        // getView inflates a row into a FrameLayout parent. Clicking its remove button passes that
        // same bookmark instance to the listener, which assertSame checks.
        adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.btn_remove_bookmark).performClick();

        assertEquals(1, removed.size());
        assertSame(bookmark, removed.get(0));
    }
}
