/*
 * Implements the Room database for one `bookmarks` table. The open helper's delegate creates,
 * drops and checks that table's schema. The class also clears the table inside a transaction,
 * tracks invalidation on it, and hands out one lazily built DAO. On open, the delegate stores the
 * SQLite handle and starts the invalidation tracker before any registered callback runs, so
 * callbacks already see a working database. The identity hash written in createAllTables is the
 * same string given to RoomOpenHelper, which compares the two when the file is opened.
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class BookmarkDatabase_Impl extends BookmarkDatabase {
    private volatile BookmarkDao bookmarkDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper drives this delegate: createAllTables runs for a new file, and after
        // destructive migrations following dropAllTables; validateMigration runs after migrations.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // `page` is the only NOT NULL column. AUTOINCREMENT stops SQLite from reusing the
                // ids of deleted rows.
                db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `content_id` TEXT, `content_name` TEXT, `section` TEXT, `title` TEXT, `page` INTEGER NOT NULL, `page_label` TEXT, `note` TEXT, `thumbnail_path` TEXT, `presenter` TEXT, `state` BLOB)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6341eb1048198c579d1fcf43db8dd72c\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // The null check skips the loop when the list is null.
                if (BookmarkDatabase_Impl.this.mCallbacks != null) {
                    int size = BookmarkDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        BookmarkDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle must be stored before the tracker starts, because tracker setup and
                // the callbacks use this database.
                BookmarkDatabase_Impl.this.mDatabase = db;
                BookmarkDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (BookmarkDatabase_Impl.this.mCallbacks != null) {
                    int size = BookmarkDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        BookmarkDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Eleven entries, one per column. The Column arguments are name, type, not-null
                // flag and primary-key position, so only `page` is not-null and only `id` is key
                // column 1.
                HashMap hashMap = new HashMap(11);
                hashMap.put("id", new TableInfo.Column("id", "INTEGER", false, 1));
                hashMap.put("content_id", new TableInfo.Column("content_id", "TEXT", false, 0));
                hashMap.put("content_name", new TableInfo.Column("content_name", "TEXT", false, 0));
                hashMap.put("section", new TableInfo.Column("section", "TEXT", false, 0));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", false, 0));
                hashMap.put("page", new TableInfo.Column("page", "INTEGER", true, 0));
                hashMap.put("page_label", new TableInfo.Column("page_label", "TEXT", false, 0));
                hashMap.put("note", new TableInfo.Column("note", "TEXT", false, 0));
                hashMap.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0));
                hashMap.put("presenter", new TableInfo.Column("presenter", "TEXT", false, 0));
                hashMap.put("state", new TableInfo.Column("state", "BLOB", false, 0));
                // The empty sets mean no foreign keys and no indices are expected. Any extra
                // index, missing column or changed type found by read makes equals fail.
                TableInfo expected = new TableInfo("bookmarks", hashMap, new HashSet(0), new HashSet(0));
                TableInfo existing = TableInfo.read(db, "bookmarks");
                if (!expected.equals(existing)) {
                    // Throwing here stops the database from opening, rather than running on a
                    // schema that does not match.
                    throw new IllegalStateException("Migration didn't properly handle bookmarks(com.raltalor.purple.android.app.purple.bookmarks.PurpleBookmark).\n Expected:\n" + expected + "\n Found:\n" + existing);
                }
            }
        }, "6341eb1048198c579d1fcf43db8dd72c");
        // The configured factory builds the real SQLite helper, using the database name and the
        // RoomOpenHelper above as its callback.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());
    }

    @Override
    public void clearAllTables() {
        // Fails when called on the main thread, unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped. The finally block still
            // ends the transaction, so the rows roll back.
            super.beginTransaction();
            db.execSQL("DELETE FROM `bookmarks`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Observers are notified after writes to `bookmarks`, the only table listed.
        return new InvalidationTracker(this, "bookmarks");
    }

    @Override
    public BookmarkDao bookmarkDao() {
        BookmarkDao dao;
        // The field is volatile, so this unlocked read sees a fully built DAO. The check under the
        // lock keeps it to one BookmarkDao2 per database.
        if (this.bookmarkDao != null) {
            return this.bookmarkDao;
        }
        synchronized (this) {
            if (this.bookmarkDao == null) {
                this.bookmarkDao = new BookmarkDao2(this);
            }
            dao = this.bookmarkDao;
        }
        return dao;
    }
}
