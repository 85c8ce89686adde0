/*
 * Builds old bookmark databases by hand with raw SQLite, stamps a schema version on each and
 * reopens the file through Room with a chain of migrations, then reads the result through
 * BookmarkDao. The first test starts from version 11, with bookmarks and states tables keyed by
 * bookmarkId, and registers all five migrations. The second starts from version 20, with
 * backticked columns and a cascading states table, and registers only the last three. Both tests
 * check that the reader's state comes through as bytes that PageState can parse.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.raltalor.purple.android.app.purple.bookmarks.migration.Migration11To12;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration12To20;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration21To22;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration22To23;
import com.raltalor.purple.android.app.purple.bookmarks.migrations.Migration_21_ByteState;
import com.raltalor.purple.storytellingengine.android.PageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkMigrationTest {

    @Test
    public void ormLiteBookmarksReachRoomSchema() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("bookmarks.db"), null);
        old.execSQL("CREATE TABLE bookmarks (bookmarkId INTEGER PRIMARY KEY AUTOINCREMENT, issueId VARCHAR, issueName VARCHAR, title VARCHAR, subtitle VARCHAR, page INTEGER, note VARCHAR, thumbnail VARCHAR)");
        old.execSQL("CREATE TABLE states (stateId INTEGER PRIMARY KEY AUTOINCREMENT, state_name VARCHAR, state_value VARCHAR, bookmarkId INTEGER)");
        // Row 7 has title "Section" and subtitle "Story", and the assertions expect issueId as the
        // content id, "Story" as the title and page 3.
        old.execSQL("INSERT INTO bookmarks VALUES (7, 'issue-1', 'Issue One', 'Section', 'Story', 3, 'a note', NULL)");
        Bundle magazine = new Bundle();
        magazine.putInt("pkState:Magazine:currentPage", 3);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(magazine);
        // The state is a Bundle, marshalled by Parcel and Base64-encoded into state_value. Its key
        // "pkState:Magazine:currentPage" extends the state name stored in the states row.
        String state = Base64.encodeToString(parcel.marshall(), Base64.DEFAULT);
        parcel.recycle();
        // bookmarkId 7 ties this states row to the bookmark row above.
        old.execSQL("INSERT INTO states VALUES (1, 'pkState:Magazine', ?, 7)", new Object[]{state});
        // Room reads the file's user_version as the starting point and chains the registered
        // migrations from 11 up to the current schema version.
        old.setVersion(11);
        old.close();

        // Room chooses migrations by their start and end versions, not by the order in which they
        // are registered.
        BookmarkDatabase db = Room.databaseBuilder(context, BookmarkDatabase.class, "bookmarks.db")
                .addMigrations(Migration11To12.INSTANCE, Migration12To20.INSTANCE, new Migration_21_ByteState(),
                        Migration21To22.INSTANCE, Migration22To23.INSTANCE)
                .allowMainThreadQueries().build();
        // The first emission of getBookmarks holds every row present after migration.
        List<Bookmark> bookmarks = db.bookmarkDao().getBookmarks().blockingFirst();

        assertEquals(1, bookmarks.size());
        Bookmark bookmark = bookmarks.get(0);
        assertEquals(Long.valueOf(7), bookmark.getBookmarkId());
        assertEquals("issue-1", bookmark.getContentId());
        assertEquals("Story", bookmark.getTitle());
        assertEquals(3, bookmark.getPage());
        // The magazine's page reaches the state that the reader restores.
        assertEquals(3, PageState.fromBytes(bookmark.getState()).getLong("STATE_CURRENT_PAGE", -1));
        db.close();
    }

    @Test
    public void presenterOfVersion20BookmarkSurvivesToRoomSchema() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("bookmarks.db"), null);
        old.execSQL("CREATE TABLE `bookmarks` (`content_id` VARCHAR , `content_name` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `note` VARCHAR , `page` INTEGER , `page_label` VARCHAR , `presenter` VARCHAR , `section` VARCHAR , `thumbnail_path` VARCHAR , `title` VARCHAR )");
        old.execSQL("CREATE TABLE `states` (`bookmark_id` INTEGER NOT NULL REFERENCES bookmarks(id) ON DELETE CASCADE , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `state_name` VARCHAR NOT NULL , `state_value` VARCHAR NOT NULL )");
        // Only id, content_id, page and presenter are set, and the test expects the presenter
        // "ChannelPresenter" to come out as "ChannelContentPresenter".
        old.execSQL("INSERT INTO bookmarks(`id`, `content_id`, `page`, `presenter`) VALUES (7, 'issue-1', 3, 'ChannelPresenter')");
        old.setVersion(20);
        old.close();

        BookmarkDatabase db = Room.databaseBuilder(context, BookmarkDatabase.class, "bookmarks.db")
                .addMigrations(new Migration_21_ByteState(), Migration21To22.INSTANCE, Migration22To23.INSTANCE)
                .allowMainThreadQueries().build();
        List<Bookmark> bookmarks = db.bookmarkDao().getBookmarks().blockingFirst();

        assertEquals("ChannelContentPresenter", bookmarks.get(0).getPresenter());
        // Without states rows the migrated state is empty, and the reader reads it as such.
        assertFalse(PageState.fromBytes(bookmarks.get(0).getState()).containsKey("STATE_CURRENT_PAGE"));
        db.close();
    }
}
