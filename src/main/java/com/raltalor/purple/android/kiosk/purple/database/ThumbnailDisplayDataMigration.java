/*
 * Rebuilds the thumbnails table so that it gains a publication_id column and foreign keys to both
 * issues and publications, while keeping id, kind, url and issue_id for every existing row. The
 * steps are: turn foreign-key checks off, rename the old table aside, create the new table, copy
 * the rows, drop the old copy, and turn the checks back on whether or not an earlier step failed.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.SQLException;

/**
 * Recreates table 'thumbnails' with its new columns and copies id, kind, url and issue_id from the old table.
 */
public final class ThumbnailDisplayDataMigration extends BaseMigration {
    public static final ThumbnailDisplayDataMigration INSTANCE = new ThumbnailDisplayDataMigration();

    private ThumbnailDisplayDataMigration() {
        super(9, 10);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        try {
            database.execSQL("PRAGMA foreign_keys=OFF;");

            // Renaming first frees the thumbnails name for the new table, while the old rows stay
            // readable for the copy.
            database.execSQL(String.format("ALTER TABLE %s RENAME TO %s;", "thumbnails", "thumbnails_old"));
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS thumbnails\n" +
                            "(\n" +
                            "    id TEXT PRIMARY KEY,\n" +
                            "    kind TEXT,\n" +
                            "    url TEXT,\n" +
                            "    issue_id TEXT,\n" +
                            "    publication_id TEXT,\n" +
                            "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                            "    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                            ");");

            // publication_id is not in the column list, so every copied row gets NULL there.
            database.execSQL("INSERT INTO thumbnails(`id`, `kind`, `url`, `issue_id`) " +
                    "SELECT `id`, `kind`, `url`, `issue_id` FROM thumbnails_old;");
            database.execSQL(BaseMigration.COMPANION.dropTableStatement("thumbnails_old"));
        } catch (SQLException e) {
            // A failing statement is logged and then rethrown as an unchecked exception, so the
            // migration itself still fails.
            BaseMigration.COMPANION.getLogger().warn("Error: {}", e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            // Runs after success and failure alike, so foreign-key checks are not left off once
            // this method ends.
            database.execSQL("PRAGMA foreign_keys=ON;");
        }
    }
}
