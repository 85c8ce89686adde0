/*
 * Runs BookmarkDao against an in-memory Room BookmarkDatabase built with main-thread queries
 * allowed, so its reactive queries can be read with blockingFirst on the test thread. The test
 * inserts one bookmark with a page and byte state, looks it up by content and page, and deletes
 * it. A plain Application keeps the app's startup out of the test.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Application;
import android.arch.persistence.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkDaoTest {

    @Test
    public void storesAndReadsBookmarkOfPage() {
        BookmarkDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BookmarkDatabase.class)
                .allowMainThreadQueries().build();
        BookmarkDao dao = db.bookmarkDao();
        Bookmark bookmark = new Bookmark();
        bookmark.setContentId("issue-1");
        bookmark.setContentName("Issue One");
        bookmark.setPage(4);
        bookmark.setState(new byte[]{1, 2});
        dao.insert(bookmark);

        // Page 4 finds the row with its name and byte state intact, while page 5 with the same
        // content id finds none.
        List<Bookmark> found = dao.getBookmarksForContentPage("other", "issue-1", 4).blockingFirst();
        assertEquals(1, found.size());
        assertEquals("Issue One", found.get(0).getContentName());
        assertArrayEquals(new byte[]{1, 2}, found.get(0).getState());
        assertEquals(0, dao.getBookmarksForContentPage("other", "issue-1", 5).blockingFirst().size());

        // delete returns the number of rows removed, and count then emits 0 as a Long.
        assertEquals(1, dao.delete(found.get(0)));
        assertEquals(Long.valueOf(0), dao.count().blockingFirst());
        db.close();
    }
}
