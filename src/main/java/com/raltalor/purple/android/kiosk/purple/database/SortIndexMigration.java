/*
 * Adds an INTEGER sort_index column to issues, preview_issues, promo_contents, subscriptions and
 * publications, then copies each row's existing index value into it. All five ALTER statements run
 * before any UPDATE, because the copy needs the new column to exist; apart from the new column,
 * rows keep their data.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * This Migration just adds the sort_index column to all relevant tables and copies the value from the index column
 */
public final class SortIndexMigration extends BaseMigration {
    public static final SortIndexMigration INSTANCE = new SortIndexMigration();

    private SortIndexMigration() {
        super(5, 6);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // add sort_index fields
        String addIndex = "ALTER TABLE %s ADD COLUMN %s INTEGER;";

        database.execSQL(String.format(addIndex, "issues", "sort_index"));
        database.execSQL(String.format(addIndex, "preview_issues", "sort_index"));
        database.execSQL(String.format(addIndex, "promo_contents", "sort_index"));
        database.execSQL(String.format(addIndex, "subscriptions", "sort_index"));
        database.execSQL(String.format(addIndex, "publications", "sort_index"));

        // migrate values
        String migrate = "UPDATE %s SET %s = `index`";

        database.execSQL(String.format(migrate, "issues", "sort_index"));
        database.execSQL(String.format(migrate, "preview_issues", "sort_index"));
        database.execSQL(String.format(migrate, "promo_contents", "sort_index"));
        database.execSQL(String.format(migrate, "subscriptions", "sort_index"));
        database.execSQL(String.format(migrate, "publications", "sort_index"));
    }
}
