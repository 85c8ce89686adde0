/*
 * Drops each kiosk table listed below and then rebuilds the schema through the shared createTables
 * helper, so stored data is discarded rather than converted. The private constructor leaves
 * INSTANCE as the only object of this class.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * This migration drops all kiosk tables and creates them again.
 */
public final class RecreateSchemaMigration extends BaseMigration {

    public static final RecreateSchemaMigration INSTANCE = new RecreateSchemaMigration();

    private RecreateSchemaMigration() {
        super(1, 10);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // Tables go from the most dependent to the least, for example thumbnails before issues and
        // publications, which its foreign keys point to, so no referenced table is removed while a
        // table pointing at it still exists.
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("thumbnails"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("properties"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("content_bundles"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("assets"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("promo_contents"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("subscriptions"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("preview_issues"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("issues"));
        database.execSQL(BaseMigration.COMPANION.dropTableStatement("publications"));

        // This runs only after every drop, so each table name is free again when the schema is
        // recreated.
        BaseMigration.COMPANION.createTables(database);
    }
}
