/*
 * Single shared migration from schema 3 to 4 that indexes assets.issue_id. IF NOT EXISTS makes it
 * a no-op when the index is already there.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Version 4 indexes the assets by their issue.
 */
public final class AssetIndexMigration extends BaseMigration {

    public static final AssetIndexMigration INSTANCE = new AssetIndexMigration();

    private AssetIndexMigration() {
        super(3, 4);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        database.execSQL("CREATE INDEX IF NOT EXISTS assets_issue_id_index ON assets (issue_id);");
    }
}
