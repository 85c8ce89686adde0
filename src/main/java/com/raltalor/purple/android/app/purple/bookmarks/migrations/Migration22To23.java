/*
 * Moves the bookmarks table to the layout given below. The old table is renamed to
 * bookmarks_preroom and left in place. A new table is created, and the plain columns are copied in
 * one INSERT. presenter and state are then filled per row by matching ids.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migrations;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import kotlin.text.StringsKt;

/**
 * Migrates the bookmarks table to the Room schema by:
 * - Renaming the existing table
 * - Creating the new table and copying over data from the old table.
 */
public final class Migration22To23 extends Migration {

    public static final Migration22To23 INSTANCE = new Migration22To23();

    private Migration22To23() {
        super(22, 23);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_preroom;");
        // The rename above frees the name, so IF NOT EXISTS always creates this table here.
        // Because page is NOT NULL, the copy fails if any old row has a null page.
        db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`content_id` TEXT, " +
                "`content_name` TEXT, " +
                "`section` TEXT, " +
                "`title` TEXT, " +
                "`page` INTEGER NOT NULL, " +
                "`page_label` TEXT, " +
                "`note` TEXT, " +
                "`thumbnail_path` TEXT, " +
                "`presenter` TEXT, " +
                "`state` BLOB)");
        // presenter and state are copied by the UPDATE below.
        db.execSQL(StringsKt.trimIndent("\n            " +
                "INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`)\n            " +
                "SELECT `id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`\n            " +
                "FROM bookmarks_preroom;\n        "));
        // Each subquery picks the old row with the same id. That match always exists, because
        // every new row was copied from bookmarks_preroom with its id.
        db.execSQL("UPDATE bookmarks SET presenter = (SELECT presenter FROM bookmarks_preroom WHERE bookmarks_preroom.id = bookmarks.id), "
                + "state = (SELECT state FROM bookmarks_preroom WHERE bookmarks_preroom.id = bookmarks.id)");
    }


}
