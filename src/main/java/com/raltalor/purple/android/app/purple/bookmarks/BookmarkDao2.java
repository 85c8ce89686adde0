/*
 * Maps Bookmark objects to and from rows of the bookmarks table through one shared RoomDatabase.
 * Each write method opens a transaction, runs one of the three statement adapters built in the
 * constructor, marks success and ends the transaction, so an adapter that throws leaves nothing
 * committed. Each read method acquires a RoomSQLiteQuery, binds its arguments once, and wraps a
 * Callable in a Flowable that reruns the query whenever the bookmarks table changes. The three
 * list queries turn each cursor row into a Bookmark with the same column-by-column code, and each
 * Callable returns its query to Room's pool in finalize().
 */
package com.raltalor.purple.android.app.purple.bookmarks;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style DAO for the `bookmarks` table. Writes go through the three adapters built in the
 * constructor. Reads hand a Callable to RxRoom.createFlowable together with the table name.
 */
public class BookmarkDao2 implements BookmarkDao {
    /**
     * Used by every adapter and every Callable, so reads and writes go through the same handle;
     * RxRoom watches writes on this database to know when to rerun a query.
     */
    private final RoomDatabase database;
    /**
     * Supplies only the INSERT text and the binding of one Bookmark; Room's base class prepares
     * and runs the statement. Used only by insert().
     */
    private final EntityInsertionAdapter<Bookmark> insertAdapter;
    /**
     * Binds just the id; used only by delete(), whose return value is the row count this adapter's
     * handle() reports.
     */
    private final EntityDeletionOrUpdateAdapter<Bookmark> deleteAdapter;
    /**
     * Binds all eleven columns and then the id again for the WHERE clause; used only by update().
     */
    private final EntityDeletionOrUpdateAdapter<Bookmark> updateAdapter;
    /**
     * The three adapters are anonymous subclasses that only provide SQL text and parameter
     * binding, and all are created against the same database passed in here.
     */
    public BookmarkDao2(final RoomDatabase database) {
        this.database = database;
        // Placeholder numbers follow the column list in the SQL text: 1 is `id`, 2 `content_id`, 3
        // `content_name`, 4 `section`, 5 `title`, 6 `page`, 7 `page_label`, 8 `note`, 9
        // `thumbnail_path`, 10 `presenter`, 11 `state`. Adding, removing or reordering a column
        // means renumbering every call in bind().
        this.insertAdapter = new EntityInsertionAdapter<Bookmark>(database) {
            @Override
            public String createQuery() { return "INSERT OR ABORT INTO `bookmarks`(`id`,`content_id`,`content_name`,`section`,`title`,`page`,`page_label`,`note`,`thumbnail_path`,`presenter`,`state`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"; }
            @Override
            public void bind(SupportSQLiteStatement stmt, Bookmark value) {
                // Every nullable getter binds NULL for a null value and its value otherwise,
                // always with the same index.
                if (value.getBookmarkId() == null) {
                    stmt.bindNull(1);
                } else {
                    // getBookmarkId() is a boxed Long, so the null check must come first; passing
                    // a null straight to bindLong would throw a NullPointerException while
                    // unboxing.
                    stmt.bindLong(1, value.getBookmarkId());
                }
                if (value.getContentId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContentId());
                }
                if (value.getContentName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContentName());
                }
                if (value.getSection() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSection());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTitle());
                }
                // getPage() has no null branch, so `page` always receives this value.
                stmt.bindLong(6, value.getPage());
                if (value.getPageLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPageLabel());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getNote());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getThumbnailPath());
                }
                if (value.getPresenter() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPresenter());
                }
                if (value.getState() == null) {
                    stmt.bindNull(11);
                } else {
                    // state holds raw bytes, stored as a BLOB and read back with getBlob() by the
                    // list queries.
                    stmt.bindBlob(11, value.getState());
                }
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
            @Override
            public String createQuery() { return "DELETE FROM `bookmarks` WHERE `id` = ?"; }
            @Override
            public void bind(SupportSQLiteStatement stmt, Bookmark value) {
                if (value.getBookmarkId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getBookmarkId());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
            @Override
            public String createQuery() { return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`content_id` = ?,`content_name` = ?,`section` = ?,`title` = ?,`page` = ?,`page_label` = ?,`note` = ?,`thumbnail_path` = ?,`presenter` = ?,`state` = ? WHERE `id` = ?"; }
            @Override
            public void bind(SupportSQLiteStatement stmt, Bookmark value) {
                if (value.getBookmarkId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getBookmarkId());
                }
                if (value.getContentId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getContentId());
                }
                if (value.getContentName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContentName());
                }
                if (value.getSection() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSection());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTitle());
                }
                stmt.bindLong(6, value.getPage());
                if (value.getPageLabel() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getPageLabel());
                }
                if (value.getNote() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getNote());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getThumbnailPath());
                }
                if (value.getPresenter() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPresenter());
                }
                if (value.getState() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindBlob(11, value.getState());
                }
                // WHERE clause parameter
                if (value.getBookmarkId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getBookmarkId());
                }
            }
        };
    }

    /**
     * Inserts one bookmark in its own transaction. Nothing is returned, so the row id SQLite
     * stores is not reported back to the caller.
     */
    @Override
    public void insert(Bookmark entity){
        // beginTransaction() runs before the try, so if it throws, nothing else runs. The commit mark is reached only
        // when the adapter call returns normally. endTransaction() in finally runs on both paths.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed as reported by the adapter, for example 0 when no row has
     * the bookmark's id.
     */
    @Override
    public int delete(Bookmark entity) {
        // Starts at 0 and holds whatever the adapter call returns. If that call throws, nothing is
        // returned and the exception propagates after endTransaction().
        int total = 0;
        this.database.beginTransaction();
        try {
            // handle() binds the id, runs the DELETE and returns its changed-row count; adding
            // onto 0 yields exactly that count for a single entity.
            total += this.deleteAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return total;
    }

    /**
     * Overwrites the stored row whose id equals the entity's id with all of the entity's fields.
     * The changed-row count from handle() is not passed on, so a bookmark with no matching row
     * changes nothing and the caller is not told.
     */
    @Override
    public void update(Bookmark entity) {
        this.database.beginTransaction();
        try {
            this.updateAdapter.handle(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Emits the number of rows whose id is not NULL, and emits again after each write that touches
     * the bookmarks table.
     */
    @Override
    public Flowable<Long> count() {
        // Acquired with 0 arguments once per count() call; the same query object serves every
        // rerun of the Callable below.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT count(id) FROM bookmarks", 0);
        // The table-name array tells RxRoom which table's changes trigger a new run; it has to
        // name every table the SQL reads.
        return RxRoom.createFlowable(this.database, new String[]{"bookmarks"}, new Callable<Long>() {
            public Long readCount() throws Exception {
                Cursor thisCursor = database.query(sql);
                try {
                    Long result;
                    // An aggregate with no GROUP BY yields exactly one row, and count() is never
                    // NULL, so in practice this returns a number, for example 0 for an empty
                    // table. The null branches only guard against an empty cursor or a NULL cell.
                    if (thisCursor.moveToFirst()) {
                        if (thisCursor.isNull(0)) {
                            result = null;
                        } else {
                            result = thisCursor.getLong(0);
                        }
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    thisCursor.close();
                }
            }
            // The pooled query goes back to Room only when this Callable is garbage-collected, so
            // it stays bound and usable for every rerun while the Flowable holds the Callable.
            @Override protected void finalize() {
                sql.release();
            }
            // RxRoom calls this for the first emission and after each change to bookmarks; it
            // simply delegates to readCount().
            @Override public Long call() throws Exception {
                return readCount();
            }
        });
    }

    /**
     * Emits every stored bookmark in the order SQLite returns them, since there is no ORDER BY,
     * and emits the whole list again after each change to the table.
     */
    @Override
    public Flowable<List<Bookmark>> getBookmarks() {
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks", 0);
        return RxRoom.createFlowable(this.database, new String[]{"bookmarks"}, new Callable<List<Bookmark>>() {
            @Override
            public List<Bookmark> call() throws Exception {
                return readBookmarks();
            }
            // Each column index is looked up by name once, before the loop, so the mapping does
            // not depend on the table's column order. getColumnIndexOrThrow throws
            // IllegalArgumentException if a named column is absent from the result.
            public  List<Bookmark> readBookmarks() throws Exception {
                Cursor thisCursor = database.query(sql);
                try {
                    int idIndex = thisCursor.getColumnIndexOrThrow("id");
                    int contentIdIndex = thisCursor.getColumnIndexOrThrow("content_id");
                    int contentNameIndex = thisCursor.getColumnIndexOrThrow("content_name");
                    int sectionIndex = thisCursor.getColumnIndexOrThrow("section");
                    int titleIndex = thisCursor.getColumnIndexOrThrow("title");
                    int pageIndex = thisCursor.getColumnIndexOrThrow("page");
                    int pageLabelIndex = thisCursor.getColumnIndexOrThrow("page_label");
                    int noteIndex = thisCursor.getColumnIndexOrThrow("note");
                    int thumbnailPathIndex = thisCursor.getColumnIndexOrThrow("thumbnail_path");
                    int presenterIndex = thisCursor.getColumnIndexOrThrow("presenter");
                    int stateIndex = thisCursor.getColumnIndexOrThrow("state");
                    // Presized to the row count so adding rows does not grow the array. With an
                    // empty table the loop body never runs and an empty list is returned, never
                    // null.
                    List<Bookmark> _result = new ArrayList<>(thisCursor.getCount());
                    // The cursor starts before the first row, so the first moveToNext() lands on
                    // row 0 and the loop ends after the last row.
                    while (thisCursor.moveToNext()) {
                        Bookmark each = new Bookmark();
                        Long bookmarkId;
                        // id goes through isNull() so that a NULL id stays null instead of turning
                        // into 0, which the cursor's getLong() gives for NULL.
                        if (thisCursor.isNull(idIndex)) {
                            bookmarkId = null;
                        } else {
                            bookmarkId = thisCursor.getLong(idIndex);
                        }
                        each.setBookmarkId(bookmarkId);
                        // getString() and getBlob() already return null for NULL cells, so these
                        // fields need no isNull() check.
                        each.setContentId(thisCursor.getString(contentIdIndex));
                        each.setContentName(thisCursor.getString(contentNameIndex));
                        each.setSection(thisCursor.getString(sectionIndex));
                        each.setTitle(thisCursor.getString(titleIndex));
                        // page is read with getInt() and no null check, so a NULL page arrives as
                        // 0, which the list then shows as page 1.
                        each.setPage(thisCursor.getInt(pageIndex));
                        each.setPageLabel(thisCursor.getString(pageLabelIndex));
                        each.setNote(thisCursor.getString(noteIndex));
                        each.setThumbnailPath(thisCursor.getString(thumbnailPathIndex));
                        each.setPresenter(thisCursor.getString(presenterIndex));
                        each.setState(thisCursor.getBlob(stateIndex));
                        _result.add(each);
                    }
                    return _result;
                } finally {
                    thisCursor.close();
                }
            }
            @Override protected void finalize() {
                sql.release();
            }
        });
    }

    /**
     * Emits the bookmarks whose content_id equals either argument, so one call finds rows stored
     * under either identifier. Because the two tests are joined with OR, a row that equals both
     * arguments still appears once.
     */
    @Override
    public Flowable<List<Bookmark>> getBookmarksForContent(String contentId, String contentName) {
        // Arguments are bound here, once, before the Flowable is built. Every rerun reuses these
        // bindings, so other values need another call to this method. Besides the equality test, a
        // row is kept only if its content_id does not match the NOT LIKE pattern.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE content_id NOT LIKE '\\%/\\%' AND (content_id = ? OR content_id = ?)", 2);
        // A null argument binds SQL NULL, and content_id = NULL is never true, so that alternative
        // matches nothing. With both arguments null the list is always empty.
        if (contentId == null) {
            sql.bindNull(1);
        } else {
            sql.bindString(1, contentId);
        }
        if (contentName == null) {
            sql.bindNull(2);
        } else {
            sql.bindString(2, contentName);
        }
        return RxRoom.createFlowable(this.database, new String[]{"bookmarks"}, new Callable<List<Bookmark>>() {
            // Same row mapping as in getBookmarks(). A change to the Bookmark columns has to be
            // made in all three copies and in both bind() methods that write columns.
            public  List<Bookmark> readBookmarks() throws Exception {
                Cursor thisCursor = database.query(sql);
                try {
                    int idIndex = thisCursor.getColumnIndexOrThrow("id");
                    int contentIdIndex = thisCursor.getColumnIndexOrThrow("content_id");
                    int contentNameIndex = thisCursor.getColumnIndexOrThrow("content_name");
                    int sectionIndex = thisCursor.getColumnIndexOrThrow("section");
                    int titleIndex = thisCursor.getColumnIndexOrThrow("title");
                    int pageIndex = thisCursor.getColumnIndexOrThrow("page");
                    int pageLabelIndex = thisCursor.getColumnIndexOrThrow("page_label");
                    int noteIndex = thisCursor.getColumnIndexOrThrow("note");
                    int thumbnailPathIndex = thisCursor.getColumnIndexOrThrow("thumbnail_path");
                    int presenterIndex = thisCursor.getColumnIndexOrThrow("presenter");
                    int stateIndex = thisCursor.getColumnIndexOrThrow("state");
                    List<Bookmark> _result = new ArrayList<>(thisCursor.getCount());
                    while (thisCursor.moveToNext()) {
                        Bookmark each = new Bookmark();
                        Long bookmarkId;
                        if (thisCursor.isNull(idIndex)) {
                            bookmarkId = null;
                        } else {
                            bookmarkId = thisCursor.getLong(idIndex);
                        }
                        each.setBookmarkId(bookmarkId);
                        each.setContentId(thisCursor.getString(contentIdIndex));
                        each.setContentName(thisCursor.getString(contentNameIndex));
                        each.setSection(thisCursor.getString(sectionIndex));
                        each.setTitle(thisCursor.getString(titleIndex));
                        each.setPage(thisCursor.getInt(pageIndex));
                        each.setPageLabel(thisCursor.getString(pageLabelIndex));
                        each.setNote(thisCursor.getString(noteIndex));
                        each.setThumbnailPath(thisCursor.getString(thumbnailPathIndex));
                        each.setPresenter(thisCursor.getString(presenterIndex));
                        each.setState(thisCursor.getBlob(stateIndex));
                        _result.add(each);
                    }
                    return _result;
                } finally {
                    thisCursor.close();
                }
            }
            @Override protected void finalize() {
                sql.release();
            }
            // Invoked by RxRoom for the first emission and again on each change to bookmarks,
            // always with the bindings set when the Flowable was built.
            @Override public List<Bookmark> call() throws Exception {
                return readBookmarks();
            }
        });
    }

    /**
     * Narrows getBookmarksForContent() to rows whose stored page equals page. More than one
     * bookmark can sit on the same page, so the result is still a list.
     */
    @Override
    public Flowable<List<Bookmark>> getBookmarksForContentPage(String contentId, String contentName, int page) {
        // Three placeholders: 1 and 2 for the two content identifiers and 3 for page. The count
        // passed to acquire() must match the number of question marks.
        final RoomSQLiteQuery sql = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE content_id NOT LIKE '\\%/\\%' AND (content_id = ? OR content_id = ?) AND page = ?", 3);
        if (contentId == null) {
            sql.bindNull(1);
        } else {
            sql.bindString(1, contentId);
        }
        if (contentName == null) {
            sql.bindNull(2);
        } else {
            sql.bindString(2, contentName);
        }
        // page is compared with the stored value written from getPage(). The list shows that
        // value plus 1, so the entry displayed as page 5 is found with page 4.
        sql.bindLong(3, page);
        return RxRoom.createFlowable(this.database, new String[]{"bookmarks"}, new Callable<List<Bookmark>>() {
            // Returns an empty list, not null, when no bookmark matches the content and page.
            public  List<Bookmark> readBookmarks() throws Exception {
                Cursor thisCursor = database.query(sql);
                try {
                    int idIndex = thisCursor.getColumnIndexOrThrow("id");
                    int contentIdIndex = thisCursor.getColumnIndexOrThrow("content_id");
                    int contentNameIndex = thisCursor.getColumnIndexOrThrow("content_name");
                    int sectionIndex = thisCursor.getColumnIndexOrThrow("section");
                    int titleIndex = thisCursor.getColumnIndexOrThrow("title");
                    int pageIndex = thisCursor.getColumnIndexOrThrow("page");
                    int pageLabelIndex = thisCursor.getColumnIndexOrThrow("page_label");
                    int noteIndex = thisCursor.getColumnIndexOrThrow("note");
                    int thumbnailPathIndex = thisCursor.getColumnIndexOrThrow("thumbnail_path");
                    int presenterIndex = thisCursor.getColumnIndexOrThrow("presenter");
                    int stateIndex = thisCursor.getColumnIndexOrThrow("state");
                    List<Bookmark> _result = new ArrayList<>(thisCursor.getCount());
                    while (thisCursor.moveToNext()) {
                        Bookmark each = new Bookmark();
                        Long bookmarkId;
                        if (thisCursor.isNull(idIndex)) {
                            bookmarkId = null;
                        } else {
                            bookmarkId = thisCursor.getLong(idIndex);
                        }
                        each.setBookmarkId(bookmarkId);
                        each.setContentId(thisCursor.getString(contentIdIndex));
                        each.setContentName(thisCursor.getString(contentNameIndex));
                        each.setSection(thisCursor.getString(sectionIndex));
                        each.setTitle(thisCursor.getString(titleIndex));
                        each.setPage(thisCursor.getInt(pageIndex));
                        each.setPageLabel(thisCursor.getString(pageLabelIndex));
                        each.setNote(thisCursor.getString(noteIndex));
                        each.setThumbnailPath(thisCursor.getString(thumbnailPathIndex));
                        each.setPresenter(thisCursor.getString(presenterIndex));
                        each.setState(thisCursor.getBlob(stateIndex));
                        _result.add(each);
                    }
                    return _result;
                } finally {
                    thisCursor.close();
                }
            }
            @Override protected void finalize() {
                sql.release();
            }
            // Reruns the mapping with the content identifiers and page fixed when
            // getBookmarksForContentPage() was called.
            @Override public List<Bookmark> call() throws Exception {
                return readBookmarks();
            }
        });
    }

}
