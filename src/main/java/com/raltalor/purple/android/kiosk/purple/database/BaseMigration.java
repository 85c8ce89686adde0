/*
 * Supplies a base for Room migrations that carries the start and end schema versions, with schema
 * helpers on one static Companion object. Subclasses use createTables to build the full table set,
 * columns to read which columns a table has, and addColumn to add a column only when that check
 * finds it missing. dropTableStatement only builds SQL text, which the caller must execute.
 * Companion extends KLogging, so the helpers and the shared instance also carry a logger.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;
import android.database.Cursor;

import mu.KLogging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Abstract because subclasses supply Room's migrate step; this class only adds the version range
 * and the shared helpers.
 */
public abstract class BaseMigration extends Migration {

    /**
     * Shared helper instance, since the private constructor keeps other classes from creating
     * their own.
     */
    public static final Companion COMPANION = new Companion();


    /**
     * Passes the version pair unchanged to Room, which picks this migration when upgrading from
     * startVersion to endVersion.
     */
    public BaseMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    /**
     * Stateless apart from the logger inherited from KLogging, so calls from different migrations
     * cannot affect each other through it.
     */
    public static final class Companion extends KLogging {

        private Companion() {
        }

        /**
         * Creates ten tables, publications first and toc_settings last. Every foreign key is ON
         * DELETE CASCADE, so deleting one publication row also removes its issues, subscriptions,
         * properties, thumbnails and toc_settings row, and through the issues their preview
         * issues, assets and content bundles. Because the keys are DEFERRABLE INITIALLY DEFERRED,
         * SQLite checks them at commit when foreign keys are enabled, so a child row may be
         * inserted before its parent in the same transaction.
         */
        public void createTables(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS publications\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    sort_index INTEGER,\n" +
                             "    version INTEGER,\n" +
                             "    current_issue_id TEXT,\n" +
                             "    print_subscription_enabled INTEGER,\n" +
                             "    free_consumable INTEGER,\n" +
                             "    free_consumption_days INTEGER,\n" +
                             "    display_description TEXT,\n" +
                             "    display_name TEXT,\n" +
                             "    name TEXT,\n" +
                             "    locale TEXT,\n" +
                             "    thumbnail_url TEXT\n" +
                             ");");

            // Each issue points to its publication through publication_id, which is the link the
            // cascade above follows.
            database.execSQL("CREATE TABLE IF NOT EXISTS issues\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    external_id TEXT,\n" +
                             "    paid INTEGER,\n" +
                             "    locked INTEGER,\n" +
                             "    publication_id TEXT,\n" +
                             "    sort_index INTEGER,\n" +
                             "    version INTEGER,\n" +
                             "    coming_soon INTEGER,\n" +
                             "    content_length INTEGER,\n" +
                             "    publication_date INTEGER,\n" +
                             "    number_of_pages INTEGER,\n" +
                             "    filtered_by_tags INTEGER,\n" +
                             "    product_id TEXT,\n" +
                             "    display_description TEXT,\n" +
                             "    display_name TEXT,\n" +
                             "    name TEXT,\n" +
                             "    locale TEXT,\n" +
                             "    thumbnail_url TEXT,\n" +
                             "    alias TEXT,\n" +
                             "    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            // Preview issues hang off an issue, so deleting the issue deletes its previews and
            // then, through them, their assets and bundles.
            database.execSQL("CREATE TABLE IF NOT EXISTS preview_issues\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    sort_index INTEGER,\n" +
                             "    version INTEGER,\n" +
                             "    coming_soon INTEGER,\n" +
                             "    content_length INTEGER,\n" +
                             "    publication_date INTEGER,\n" +
                             "    number_of_pages INTEGER,\n" +
                             "    filtered_by_tags INTEGER,\n" +
                             "    product_id TEXT,\n" +
                             "    display_description TEXT,\n" +
                             "    display_name TEXT,\n" +
                             "    name TEXT,\n" +
                             "    locale TEXT,\n" +
                             "    thumbnail_url TEXT,\n" +
                             "    issue_id TEXT,\n" +
                             "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            database.execSQL("CREATE TABLE IF NOT EXISTS subscriptions\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    unlocks_all_content_during_period INTEGER,\n" +
                             "    hidden INTEGER,\n" +
                             "    sort_index INTEGER,\n" +
                             "    period TEXT,\n" +
                             "    publication_id TEXT,\n" +
                             "    product_id TEXT,\n" +
                             "    display_description TEXT,\n" +
                             "    display_name TEXT,\n" +
                             "    name TEXT,\n" +
                             "    locale TEXT,\n" +
                             "    thumbnail_url TEXT,\n" +
                             "    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            // promo_contents declares no foreign keys of its own; it is only a parent for assets
            // and content_bundles.
            database.execSQL("CREATE TABLE promo_contents\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    sort_index INTEGER,\n" +
                             "    version INTEGER,\n" +
                             "    coming_soon INTEGER,\n" +
                             "    content_length INTEGER,\n" +
                             "    publication_date INTEGER,\n" +
                             "    number_of_pages INTEGER,\n" +
                             "    filtered_by_tags INTEGER,\n" +
                             "    product_id TEXT,\n" +
                             "    display_description TEXT,\n" +
                             "    display_name TEXT,\n" +
                             "    name TEXT,\n" +
                             "    locale TEXT,\n" +
                             "    thumbnail_url TEXT\n" +
                             ");");

            // An asset can point to an issue, a preview issue or a promo content, each through its
            // own column. SQLite does not check a NULL key column, so a row may fill any subset of
            // the three, and deleting any parent it names deletes the asset.
            database.execSQL("CREATE TABLE IF NOT EXISTS assets\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    version INTEGER,\n" +
                             "    url TEXT,\n" +
                             "    content_length INTEGER,\n" +
                             "    issue_id TEXT,\n" +
                             "    preview_issue_id TEXT,\n" +
                             "    promo_content_id TEXT,\n" +
                             "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (preview_issue_id) REFERENCES preview_issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (promo_content_id) REFERENCES promo_contents(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            // Same parent columns and cascade rules as assets, plus number_of_pages.
            database.execSQL("CREATE TABLE IF NOT EXISTS content_bundles\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    version INTEGER,\n" +
                             "    url TEXT,\n" +
                             "    content_length INTEGER,\n" +
                             "    issue_id TEXT,\n" +
                             "    preview_issue_id TEXT,\n" +
                             "    promo_content_id TEXT,\n" +
                             "    number_of_pages INTEGER,\n" +
                             "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (preview_issue_id) REFERENCES preview_issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (promo_content_id) REFERENCES promo_contents(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            // Name and value pairs that can attach to an issue, a publication or a subscription
            // through separate key columns.
            database.execSQL("CREATE TABLE IF NOT EXISTS properties\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    name TEXT,\n" +
                             "    value TEXT,\n" +
                             "    issue_id TEXT,\n" +
                             "    publication_id TEXT,\n" +
                             "    subscription_id TEXT,\n" +
                             "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (subscription_id) REFERENCES subscriptions(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            database.execSQL("CREATE TABLE IF NOT EXISTS thumbnails\n" +
                             "(\n" +
                             "    id TEXT PRIMARY KEY,\n" +
                             "    kind TEXT,\n" +
                             "    url TEXT,\n" +
                             "    issue_id TEXT,\n" +
                             "    publication_id TEXT,\n" +
                             "    FOREIGN KEY (issue_id) REFERENCES issues(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED,\n" +
                             "    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");

            // Keyed by publication_id itself, so each publication has at most one settings row.
            database.execSQL("CREATE TABLE IF NOT EXISTS toc_settings\n" +
                             "(\n" +
                             "    publication_id TEXT PRIMARY KEY,\n" +
                             "    page_labels_enabled INTEGER,\n" +
                             "    style TEXT,\n" +
                             "    FOREIGN KEY (publication_id) REFERENCES publications(id) ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED\n" +
                             ");");
        }

        /**
         * The column names of the table, empty if there is no such table.
         */
        public List<String> columns(SupportSQLiteDatabase database, String tableName) {
            final List<String> columns = new ArrayList<>();
            try (Cursor cursor = database.query("PRAGMA table_info(`" + tableName + "`)")) {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
            }
            return columns;
        }

        /**
         * Adds a column given as "name TYPE" unless the table has it already.
         */
        public void addColumn(SupportSQLiteDatabase database, String tableName, String column) {
            // The column name is the text before the first space: for "page_count INTEGER",
            // "page_count" is looked up in the list. A definition with no space makes indexOf
            // return -1 and substring throw StringIndexOutOfBoundsException. List.contains
            // compares names exactly and is case-sensitive, so a repeated call with the same
            // definition adds nothing.
            if (!columns(database, tableName).contains(column.substring(0, column.indexOf(' ')))) {
                // Builds "ALTER TABLE <table> ADD COLUMN <definition>" with Locale.ENGLISH, so the
                // SQL text does not depend on the device locale.
                database.execSQL(String.format(Locale.ENGLISH, "ALTER TABLE %s ADD COLUMN %s", tableName, column));
            }
        }

        /**
         * Returns SQL text only; for "issues" the result is "DROP TABLE IF EXISTS issues", which
         * the caller must pass to execSQL.
         */
        public String dropTableStatement(String tableName) {
            Locale locale = Locale.ENGLISH;
            String format = "DROP TABLE IF EXISTS %s";
            Object[] args = { tableName };
            // Arrays.copyOf passes a same-length copy of the one-element args array as the
            // varargs, so the output equals formatting tableName directly.
            return String.format(locale, format, Arrays.copyOf(args, args.length));
        }
    }
}
