/*
 * Room migration from schema 11 to 12 that adds a text column to the bookmarks table; rows that
 * already exist get NULL in it, since the statement gives no default.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migration;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

/**
 * Version 12 (DATABASE_VERSION_PAGE_LABEL) adds the page label of each bookmark.
 */
public final class Migration11To12 extends Migration {

    /**
     * The only instance; the private constructor fixes the versions at 11 and 12.
     */
    public static final Migration11To12 INSTANCE = new Migration11To12();

    private Migration11To12() {
        super(11, 12);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE bookmarks ADD COLUMN page_label VARCHAR;");
    }
}
