/*
 * Moves a version-10 database to 11 in five passes. Each present kiosk table is renamed with an
 * _old suffix, the new tables are created, and the columns both versions share are copied across,
 * skipping rows with a null key. The _old tables are then dropped, children first, and last the
 * indices are created. TABLES drives the rename, copy and drop loops; each of its names must also
 * have a CREATE statement in SCHEMA, because the copy reads the new table's columns.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

/**
 * Rebuilds every kiosk table in the Room schema of version 11 (the one KioskDatabase_Impl
 * validates): NOT NULL keys, plain foreign keys and the indices. The rows are copied over by the
 * columns of the new tables, so legacy columns such as index and pub_date are left behind.
 */
public final class BaseSchemaMigration extends BaseMigration {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final BaseSchemaMigration INSTANCE = new BaseSchemaMigration();

    // Parents come before the tables that refer to them.
    private static final String[] TABLES = {"publications", "issues", "preview_issues", "subscriptions", "promo_contents", "assets", "content_bundles", "properties", "thumbnails", "toc_settings"};

    /**
     * After the renames no table of these names remains, so each statement creates a fresh, empty
     * table with NOT NULL keys.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS `publications` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `id` TEXT NOT NULL, `sort_index` INTEGER, `version` INTEGER, `current_issue_id` TEXT, `print_subscription_enabled` INTEGER, `free_consumable` INTEGER, `free_consumption_days` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, `external_id` TEXT, `paid` INTEGER, `locked` INTEGER, `publication_id` TEXT, `alias` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `preview_issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, `issue_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `subscriptions` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `id` TEXT NOT NULL, `period` TEXT, `unlocks_all_content_during_period` INTEGER, `sort_index` INTEGER, `hidden` INTEGER, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `promo_contents` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `assets` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `content_bundles` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, `number_of_pages` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `properties` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `issue_id` TEXT, `publication_id` TEXT, `subscription_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subscription_id`) REFERENCES `subscriptions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `thumbnails` (`id` TEXT NOT NULL, `kind` TEXT, `url` TEXT, `issue_id` TEXT, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )",
            "CREATE TABLE IF NOT EXISTS `toc_settings` (`publication_id` TEXT NOT NULL, `page_labels_enabled` INTEGER, `style` TEXT, PRIMARY KEY(`publication_id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
    };

    /**
     * These use plain CREATE INDEX without IF NOT EXISTS. A renamed table keeps its indices under
     * their old names, so creating these while the _old tables exist could clash; they run only
     * after the drops.
     */
    private static final String[] INDICES = {
            "CREATE UNIQUE INDEX `index_assets_issue_id_preview_issue_id_promo_content_id` ON `assets` (`issue_id`, `preview_issue_id`, `promo_content_id`)",
            "CREATE  INDEX `index_assets_issue_id` ON `assets` (`issue_id`)",
            "CREATE  INDEX `index_assets_preview_issue_id` ON `assets` (`preview_issue_id`)",
            "CREATE  INDEX `index_assets_promo_content_id` ON `assets` (`promo_content_id`)",
            "CREATE  INDEX `index_issues_publication_id` ON `issues` (`publication_id`)",
            "CREATE UNIQUE INDEX `index_content_bundles_issue_id_preview_issue_id_promo_content_id` ON `content_bundles` (`issue_id`, `preview_issue_id`, `promo_content_id`)",
            "CREATE  INDEX `index_content_bundles_issue_id` ON `content_bundles` (`issue_id`)",
            "CREATE  INDEX `index_content_bundles_preview_issue_id` ON `content_bundles` (`preview_issue_id`)",
            "CREATE  INDEX `index_content_bundles_promo_content_id` ON `content_bundles` (`promo_content_id`)",
            "CREATE  INDEX `index_preview_issues_issue_id` ON `preview_issues` (`issue_id`)",
            "CREATE UNIQUE INDEX `index_properties_issue_id_publication_id_subscription_id` ON `properties` (`issue_id`, `publication_id`, `subscription_id`)",
            "CREATE  INDEX `index_properties_issue_id` ON `properties` (`issue_id`)",
            "CREATE  INDEX `index_properties_publication_id` ON `properties` (`publication_id`)",
            "CREATE  INDEX `index_properties_subscription_id` ON `properties` (`subscription_id`)",
            "CREATE  INDEX `index_subscriptions_publication_id` ON `subscriptions` (`publication_id`)",
            "CREATE UNIQUE INDEX `index_thumbnails_issue_id_publication_id` ON `thumbnails` (`issue_id`, `publication_id`)",
            "CREATE  INDEX `index_thumbnails_issue_id` ON `thumbnails` (`issue_id`)",
            "CREATE  INDEX `index_thumbnails_publication_id` ON `thumbnails` (`publication_id`)"
    };

    private BaseSchemaMigration() {
        // Declares the step from version 10 to version 11.
        super(10, 11);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // All old tables are renamed first, so the new foreign keys point at the new tables.
        for (String table : TABLES) {
            // An empty column list is taken to mean the table is absent, so it is not renamed and
            // gets no _old copy.
            if (!BaseMigration.COMPANION.columns(database, table).isEmpty()) {
                // For publications this runs ALTER TABLE publications RENAME TO publications_old.
                database.execSQL(String.format("ALTER TABLE %1$s RENAME TO %1$s_old", table));
            }
        }
        for (String statement : SCHEMA) {
            database.execSQL(statement);
        }
        for (String table : TABLES) {
            // Only the columns both versions have are copied; a column missing in the old table
            // stays NULL.
            final List<String> columns = BaseMigration.COMPANION.columns(database, table);
            // For a table that had no _old copy, the old column list is empty, so the intersection
            // is empty and the copy is skipped.
            columns.retainAll(BaseMigration.COMPANION.columns(database, table + "_old"));
            if (columns.isEmpty()) {
                continue;
            }
            // toc_settings is the only table keyed by publication_id; every other table uses id.
            // Rows whose key is NULL are left out, because the new key columns are NOT NULL.
            final String key = "toc_settings".equals(table) ? "publication_id" : "id";
            // Example: for toc_settings with shared columns publication_id and style, this builds
            // INSERT INTO toc_settings (publication_id, style) SELECT publication_id, style FROM
            // toc_settings_old WHERE publication_id IS NOT NULL. Copying in TABLES order inserts
            // parent rows before the rows that refer to them.
            database.execSQL(String.format("INSERT INTO %1$s (%2$s) SELECT %2$s FROM %1$s_old WHERE %3$s IS NOT NULL",
                    table, TextUtils.join(", ", columns), key));
        }
        // Walks TABLES backwards, so each child _old table is dropped before the parent _old table
        // it refers to.
        for (int i = TABLES.length - 1; i >= 0; i--) {
            database.execSQL(BaseMigration.COMPANION.dropTableStatement(TABLES[i] + "_old"));
        }
        // Created last, after the _old tables and their indices are gone, so the index names are
        // free.
        for (String statement : INDICES) {
            database.execSQL(statement);
        }
    }
}
