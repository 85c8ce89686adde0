/*
 * Creates the content_bundles table when upgrading the schema from version 2 to 3, so each bundle
 * row points at its issue by issue_id.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Version 3 keeps the content bundles of an issue in their own table.
 */
public final class ContentBundleMigration extends BaseMigration {

    /**
     * The single shared instance; the private constructor below means no other instance can be
     * made.
     */
    public static final ContentBundleMigration INSTANCE = new ContentBundleMigration();

    private ContentBundleMigration() {
        super(2, 3);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // IF NOT EXISTS lets the step run against a database that already has the table. When
        // SQLite enforces foreign keys, ON DELETE CASCADE removes an issue's bundles together with
        // the issue row. DEFERRABLE INITIALLY DEFERRED checks the issue reference only at commit,
        // so a transaction may insert bundles before their issue.
        database.execSQL("CREATE TABLE IF NOT EXISTS content_bundles\n" +
                "(\n" +
                "    id TEXT PRIMARY KEY,\n" +
                "    version INTEGER,\n" +
                "    url TEXT,\n" +
                "    content_length INTEGER,\n" +
                "    issue_id TEXT,\n" +
                "    number_of_pages INTEGER,\n" +
                "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                ");");
    }
}
