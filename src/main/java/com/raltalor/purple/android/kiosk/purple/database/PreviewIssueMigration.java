/*
 * Upgrades from schema version 6 to 7 by giving both content_bundles and assets a preview_issue_id
 * text column, so either kind of row can belong to a preview issue.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;

/**
 * Version 7 gives preview issues their own content bundles and assets.
 */
public final class PreviewIssueMigration extends BaseMigration {

    public static final PreviewIssueMigration INSTANCE = new PreviewIssueMigration();

    private PreviewIssueMigration() {
        super(6, 7);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // Both columns go through BaseMigration's addColumn helper.
        BaseMigration.COMPANION.addColumn(database, "content_bundles", "preview_issue_id TEXT");
        BaseMigration.COMPANION.addColumn(database, "assets", "preview_issue_id TEXT");
    }
}
