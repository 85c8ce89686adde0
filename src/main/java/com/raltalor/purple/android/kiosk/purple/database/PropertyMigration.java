/*
 * Upgrades from schema version 8 to 9 by adding publication_id and subscription_id text columns to
 * properties, so a property row can belong to a publication or a subscription.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Version 9 stores properties of publications and subscriptions besides those of issues.
 */
public final class PropertyMigration extends BaseMigration {

    public static final PropertyMigration INSTANCE = new PropertyMigration();

    private PropertyMigration() {
        super(8, 9);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        BaseMigration.COMPANION.addColumn(database, "properties", "publication_id TEXT");
        BaseMigration.COMPANION.addColumn(database, "properties", "subscription_id TEXT");
    }
}
