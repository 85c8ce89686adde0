package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Version 8 stores whether a subscription is hidden and whether it unlocks all content of its period.
 */
public final class SubscriptionMigration extends BaseMigration {

    public static final SubscriptionMigration INSTANCE = new SubscriptionMigration();

    private SubscriptionMigration() {
        super(7, 8);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        BaseMigration.COMPANION.addColumn(database, "subscriptions", "unlocks_all_content_during_period INTEGER");
        BaseMigration.COMPANION.addColumn(database, "subscriptions", "hidden INTEGER");
    }
}
