package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * This migration drops all kiosk tables and creates them again.
 */
public final class RecreateSchemaMigration extends BaseMigration {

    public static final RecreateSchemaMigration INSTANCE = new RecreateSchemaMigration();

    private RecreateSchemaMigration() {
        // Goes from version 1 straight to 10. All stored kiosk data is discarded.
        super(1, 10);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // Tables that hold references are dropped before the tables they refer to. publications is
        // dropped last.
        database.execSQL(BaseMigration.COMPANION.dropTable("thumbnails"));
        database.execSQL(BaseMigration.COMPANION.dropTable("properties"));
        database.execSQL(BaseMigration.COMPANION.dropTable("content_bundles"));
        database.execSQL(BaseMigration.COMPANION.dropTable("assets"));
        database.execSQL(BaseMigration.COMPANION.dropTable("promo_contents"));
        database.execSQL(BaseMigration.COMPANION.dropTable("subscriptions"));
        database.execSQL(BaseMigration.COMPANION.dropTable("preview_issues"));
        database.execSQL(BaseMigration.COMPANION.dropTable("issues"));
        database.execSQL(BaseMigration.COMPANION.dropTable("publications"));

        // Recreates every kiosk table empty, in the current schema.
        BaseMigration.COMPANION.createTables(database);
    }
}
