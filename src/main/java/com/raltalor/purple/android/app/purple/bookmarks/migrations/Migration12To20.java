/*
 * Rebuilds the bookmarks and states tables for the step from schema 12 to 20. Each old table is
 * renamed with an _old suffix, a table with the new column names is created, and the rows are
 * copied across with their ids kept. The old tables are left in place. Foreign keys are switched
 * off for the copy, and the finally block switches them back on whether or not the copy succeeds.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migrations;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.SQLException;

/**
 * Migrates the bookmark database from schema version 12 to 20.
 */
public final class Migration12To20 extends Migration {

    public static final Migration12To20 INSTANCE = new Migration12To20();

    private Migration12To20() {
        super(12, 20);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        // Turn off foreign_keys, Step 1: Rename the existing table
        try {
            db.execSQL("PRAGMA foreign_keys=OFF;");
            db.execSQL("ALTER TABLE bookmarks RENAME TO bookmarks_old;");



            db.execSQL("CREATE TABLE `bookmarks` (`content_id` VARCHAR , `content_name` VARCHAR , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `note` VARCHAR , `page` INTEGER , `page_label` VARCHAR , `presenter` VARCHAR , `section` VARCHAR , `thumbnail_path` VARCHAR , `title` VARCHAR );");
            // Old title goes to section, old subtitle to title, issueId and issueName to
            // content_id and content_name, and thumbnail to thumbnail_path. presenter gets no
            // value and stays null.
            db.execSQL("INSERT INTO bookmarks(`id`, `content_id`, `content_name`, `section`, `title`, `page`, `page_label`, `note`, `thumbnail_path`) SELECT `bookmarkId`, `issueId`, `issueName`, `title`, `subtitle`, `page`, `page_label`, `note`, `thumbnail` FROM bookmarks_old;");


            db.execSQL("ALTER TABLE states RENAME TO states_old;");
            db.execSQL("CREATE TABLE `states` (`bookmark_id` bookmark_id INTEGER NOT NULL REFERENCES bookmarks(id) ON DELETE CASCADE , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `state_name` VARCHAR NOT NULL , `state_value` VARCHAR NOT NULL );");
            // Copying the old bookmarkId into bookmark_id keeps each state linked to its bookmark,
            // because the bookmark ids were preserved above.
            db.execSQL("INSERT INTO states(`id`, `state_name`, `state_value`, `bookmark_id`) SELECT `stateId`, `state_name`, `state_value`, `bookmarkId` FROM states_old;");

        } catch (final SQLException e) {
            // Rethrows as unchecked because migrate declares no checked exceptions.
            throw new RuntimeException(e);
        } finally {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }


}
