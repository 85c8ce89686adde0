package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * This Migration adds a publication_date INTEGER column to the tables issues, preview_issues and promo_contents
 * and fills it with the pub_date converted to milliseconds.
 */
public final class PubDateLongMigration extends BaseMigration {
    public static final PubDateLongMigration INSTANCE = new PubDateLongMigration();

    private PubDateLongMigration() {
        // Upgrades schema version 4 to 5. The new column is NULL until the update below fills it.
        super(4, 5);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // add long publication_date field
        String addPubDate = "ALTER TABLE %s ADD COLUMN %s INTEGER;";

        database.execSQL(String.format(addPubDate, "issues", "publication_date"));
        database.execSQL(String.format(addPubDate, "preview_issues", "publication_date"));
        database.execSQL(String.format(addPubDate, "promo_contents", "publication_date"));

        // migrate values
        String migrate = "UPDATE %1$s SET publication_date = (SELECT strftime('%%s', pub_date)*1000 FROM %1$s AS i WHERE %1$s.id = i.id)";

        database.execSQL(String.format(migrate, "issues"));
        database.execSQL(String.format(migrate, "preview_issues"));
        database.execSQL(String.format(migrate, "promo_contents"));
    }
}
