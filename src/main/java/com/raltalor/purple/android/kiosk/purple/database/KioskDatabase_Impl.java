/*
 * Defines the SQLite schema of ten related tables and the Room bookkeeping table, and connects it
 * to a Room open helper. On each open, RoomOpenHelper calls the delegate below. A fresh file gets
 * createAllTables and onCreate. A file at an older version gets the configured migrations and then
 * validateMigration, which checks every table's columns, foreign keys and indices. Every open ends
 * in onOpen, which turns foreign key enforcement on and starts change tracking. The table list is
 * repeated in createAllTables, dropAllTables, validateMigration, clearAllTables and
 * createInvalidationTracker, so changing a table means editing each of them together with the
 * identity hash.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room implementation of KioskDatabase that supplies the open helper, the wipe of all tables and
 * the invalidation tracker; the schema version 11 and the identity hash are fixed inside
 * createOpenHelper.
 */
public class KioskDatabase_Impl extends KioskDatabase {
    /**
     * Builds the SupportSQLiteOpenHelper that Room uses for its connections, with a RoomOpenHelper
     * as callback, so the schema version and identity hash are checked whenever the file is
     * opened.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(11) sets the schema version that RoomOpenHelper compares with the file's
        // version to choose between create, migrate and open. The trailing string is the identity
        // hash it compares with the row in room_master_table; at an unchanged version a mismatch
        // makes the open fail. configuration.name is the database file name, and a null name
        // yields an in-memory database.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
            // Creates all tables and indices of the current schema.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                    db.execSQL("CREATE TABLE IF NOT EXISTS `assets` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    // Unique over the three parent ids together. SQLite treats NULLs as distinct
                    // in a unique index, so two assets with issue_id 'a' and NULL in both other
                    // columns are both accepted. A second row is rejected only when all three ids
                    // are non-null and equal to those of an existing row.
                    db.execSQL("CREATE UNIQUE INDEX `index_assets_issue_id_preview_issue_id_promo_content_id` ON `assets` (`issue_id`, `preview_issue_id`, `promo_content_id`)");
                    // Single-column indices serve the child lookups SQLite makes when a parent row
                    // is deleted and cascades, as well as queries filtered by one parent id.
                    db.execSQL("CREATE  INDEX `index_assets_issue_id` ON `assets` (`issue_id`)");
                    db.execSQL("CREATE  INDEX `index_assets_preview_issue_id` ON `assets` (`preview_issue_id`)");
                    db.execSQL("CREATE  INDEX `index_assets_promo_content_id` ON `assets` (`promo_content_id`)");
                    // Issues belong to a publication through publication_id. Deleting the
                    // publication deletes its issues, and each of those deletes cascades on to the
                    // issue's assets, content bundles, preview issues, properties and thumbnails.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, `external_id` TEXT, `paid` INTEGER, `locked` INTEGER, `publication_id` TEXT, `alias` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    // Only index on issues besides the primary key; it keeps the cascade from
                    // publications from scanning the whole table.
                    db.execSQL("CREATE  INDEX `index_issues_publication_id` ON `issues` (`publication_id`)");
                    // content_bundles repeats the assets layout with one extra number_of_pages
                    // column, and has the same three cascading parent links.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `content_bundles` (`version` INTEGER, `url` TEXT, `content_length` INTEGER, `issue_id` TEXT, `preview_issue_id` TEXT, `promo_content_id` TEXT, `id` TEXT NOT NULL, `number_of_pages` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`preview_issue_id`) REFERENCES `preview_issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`promo_content_id`) REFERENCES `promo_contents`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    // Same uniqueness rule as the assets triple index: a row containing any NULL
                    // id never collides.
                    db.execSQL("CREATE UNIQUE INDEX `index_content_bundles_issue_id_preview_issue_id_promo_content_id` ON `content_bundles` (`issue_id`, `preview_issue_id`, `promo_content_id`)");
                    db.execSQL("CREATE  INDEX `index_content_bundles_issue_id` ON `content_bundles` (`issue_id`)");
                    db.execSQL("CREATE  INDEX `index_content_bundles_preview_issue_id` ON `content_bundles` (`preview_issue_id`)");
                    db.execSQL("CREATE  INDEX `index_content_bundles_promo_content_id` ON `content_bundles` (`promo_content_id`)");
                    // Preview issues share the issue descriptive columns and point to one issue.
                    // Because assets and content_bundles also reference preview_issues, one
                    // publication delete can cascade three levels: publication, issue, preview
                    // issue, then that preview's assets and bundles.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `preview_issues` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, `issue_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    db.execSQL("CREATE  INDEX `index_preview_issues_issue_id` ON `preview_issues` (`issue_id`)");
                    // promo_contents has no foreign keys, so its rows remain until they are
                    // deleted directly or by clearAllTables. Deleting one still cascades to the
                    // assets and content_bundles that reference it.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `promo_contents` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `sort_index` INTEGER, `version` INTEGER, `coming_soon` INTEGER, `content_length` INTEGER, `publication_date` INTEGER, `number_of_pages` INTEGER, `filtered_by_tags` INTEGER, `id` TEXT NOT NULL, PRIMARY KEY(`id`))");
                    // Properties are name/value rows that can hang off an issue, a publication or
                    // a subscription, and each of these links cascades on delete.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `properties` (`id` TEXT NOT NULL, `name` TEXT, `value` TEXT, `issue_id` TEXT, `publication_id` TEXT, `subscription_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subscription_id`) REFERENCES `subscriptions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    // Unique over the three owner ids. As with the other composite unique indices,
                    // rows holding a NULL in any of the three never conflict.
                    db.execSQL("CREATE UNIQUE INDEX `index_properties_issue_id_publication_id_subscription_id` ON `properties` (`issue_id`, `publication_id`, `subscription_id`)");
                    db.execSQL("CREATE  INDEX `index_properties_issue_id` ON `properties` (`issue_id`)");
                    db.execSQL("CREATE  INDEX `index_properties_publication_id` ON `properties` (`publication_id`)");
                    db.execSQL("CREATE  INDEX `index_properties_subscription_id` ON `properties` (`subscription_id`)");
                    // publications is a root table with no foreign keys. current_issue_id is a
                    // plain text column, so SQLite neither checks it against issues nor clears it
                    // when that issue is deleted.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `publications` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `id` TEXT NOT NULL, `sort_index` INTEGER, `version` INTEGER, `current_issue_id` TEXT, `print_subscription_enabled` INTEGER, `free_consumable` INTEGER, `free_consumption_days` INTEGER, PRIMARY KEY(`id`))");
                    // Subscriptions belong to a publication and are removed with it; properties
                    // that reference a removed subscription cascade in turn.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`display_description` TEXT, `display_name` TEXT, `name` TEXT, `locale` TEXT, `thumbnail_url` TEXT, `product_id` TEXT, `id` TEXT NOT NULL, `period` TEXT, `unlocks_all_content_during_period` INTEGER, `sort_index` INTEGER, `hidden` INTEGER, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    db.execSQL("CREATE  INDEX `index_subscriptions_publication_id` ON `subscriptions` (`publication_id`)");
                    // Thumbnails may point to an issue, a publication or both, and both links
                    // cascade on delete.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `thumbnails` (`id` TEXT NOT NULL, `kind` TEXT, `url` TEXT, `issue_id` TEXT, `publication_id` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`issue_id`) REFERENCES `issues`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    // Rejects a second thumbnail only when both ids are non-null and equal to an
                    // existing row's pair.
                    db.execSQL("CREATE UNIQUE INDEX `index_thumbnails_issue_id_publication_id` ON `thumbnails` (`issue_id`, `publication_id`)");
                    db.execSQL("CREATE  INDEX `index_thumbnails_issue_id` ON `thumbnails` (`issue_id`)");
                    db.execSQL("CREATE  INDEX `index_thumbnails_publication_id` ON `thumbnails` (`publication_id`)");
                    // publication_id is both the primary key and the foreign key, so each
                    // publication has at most one toc_settings row and loses it when the
                    // publication is deleted.
                    db.execSQL("CREATE TABLE IF NOT EXISTS `toc_settings` (`publication_id` TEXT NOT NULL, `page_labels_enabled` INTEGER, `style` TEXT, PRIMARY KEY(`publication_id`), FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                    // Bookkeeping table read by RoomOpenHelper on every open to compare the stored
                    // identity hash with the expected one.
                    db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                    // The fixed id plus INSERT OR REPLACE keeps this table at one row. The hash
                    // must stay identical to the string passed next to the callback at the end of
                    // createOpenHelper's call; change both together whenever the schema changes.
                    db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"cee5383ea9d31ab54cbe4e9d79e9e4c8\")");
            }

            // Drops all tables of the schema.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                    // Runs when the database has to be rebuilt without a migration path and
                    // destructive fallback is allowed; createAllTables follows it.
                    // room_master_table is not dropped here, and its single row is overwritten by
                    // createAllTables.
                    db.execSQL("DROP TABLE IF EXISTS `assets`");
                    db.execSQL("DROP TABLE IF EXISTS `issues`");
                    db.execSQL("DROP TABLE IF EXISTS `content_bundles`");
                    db.execSQL("DROP TABLE IF EXISTS `preview_issues`");
                    db.execSQL("DROP TABLE IF EXISTS `promo_contents`");
                    db.execSQL("DROP TABLE IF EXISTS `properties`");
                    db.execSQL("DROP TABLE IF EXISTS `publications`");
                    db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
                    db.execSQL("DROP TABLE IF EXISTS `thumbnails`");
                    db.execSQL("DROP TABLE IF EXISTS `toc_settings`");
            }

            // Notifies the registered callbacks.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // mCallbacks can be null, hence the check. Otherwise each callback runs once in
                // list order, after createAllTables has built the schema.
                if (KioskDatabase_Impl.this.mCallbacks != null) {
                    int size = KioskDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        // A callback that throws ends the loop, and the exception propagates out
                        // of the database open.
                        KioskDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Stores the opened database, enables foreign keys and notifies the registered callbacks.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the connection on the database object before the tracker and callbacks
                // below run.
                KioskDatabase_Impl.this.mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up the invalidation tracker on this connection, so that writes to the
                // tables named in createInvalidationTracker can be reported to observers.
                KioskDatabase_Impl.this.internalInitInvalidationTracker(db);
                // Callbacks get onOpen last, when foreign keys are already enforced and tracking
                // is set up.
                if (KioskDatabase_Impl.this.mCallbacks != null) {
                    int size = KioskDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        KioskDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Checks that every table in the database matches the expected schema.
            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Each block builds the expected TableInfo for one table and compares it with what
                // is found in the file; the map capacity is the column count, 7 here. Column takes
                // the name, SQL type, not-null flag and primary key position, where 0 means the
                // column is not part of the key.
                HashMap hashMap = new HashMap(7);
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                hashMap.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
                hashMap.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
                hashMap.put("preview_issue_id", new TableInfo.Column("preview_issue_id", "TEXT", false, 0));
                hashMap.put("promo_content_id", new TableInfo.Column("promo_content_id", "TEXT", false, 0));
                // id is NOT NULL and position 1 of the primary key, matching PRIMARY KEY(`id`) in
                // createAllTables. Changing only one side makes validation fail.
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                // The foreign-key set for assets: one entry per REFERENCES clause in its CREATE
                // TABLE.
                HashSet hashSet = new HashSet(3);
                // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE
                // action, the local columns and the referenced columns. This entry mirrors the
                // issue_id clause: CASCADE on delete, NO ACTION on update.
                hashSet.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet.add(new TableInfo.ForeignKey("preview_issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"preview_issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet.add(new TableInfo.ForeignKey("promo_contents", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"promo_content_id"}), Arrays.asList(new String[]{"id"})));
                // The index set for assets: the unique triple index and three single-column ones.
                HashSet hashSet2 = new HashSet(4);
                // Index takes the name, the unique flag and the column list in order; all three
                // have to agree with the matching CREATE INDEX statement.
                hashSet2.add(new TableInfo.Index("index_assets_issue_id_preview_issue_id_promo_content_id", true, Arrays.asList(new String[]{"issue_id", "preview_issue_id", "promo_content_id"})));
                hashSet2.add(new TableInfo.Index("index_assets_issue_id", false, Arrays.asList(new String[]{"issue_id"})));
                hashSet2.add(new TableInfo.Index("index_assets_preview_issue_id", false, Arrays.asList(new String[]{"preview_issue_id"})));
                hashSet2.add(new TableInfo.Index("index_assets_promo_content_id", false, Arrays.asList(new String[]{"promo_content_id"})));
                // The constructor order is table name, columns, foreign keys, indices. In this
                // first block hashSet holds the foreign keys and hashSet2 the indices; the later
                // blocks reuse both variables with those roles swapped.
                TableInfo expected = new TableInfo("assets", hashMap, hashSet, hashSet2);
                TableInfo found = TableInfo.read(db, "assets");
                // Any difference in columns, foreign keys or indices throws, and the exception
                // aborts the open. This catches a migration that left the table in another shape
                // before any query runs; the message prints both descriptions side by side.
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle assets(com.raltalor.purple.android.kiosk.purple.model.database.Asset).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // issues expects 19 columns. From here on, hashSet2 is the foreign-key set and
                // hashSet the index set, and each is passed in constructor order.
                hashMap = new HashMap(19);
                hashMap.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
                hashMap.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                hashMap.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
                hashMap.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap.put("coming_soon", new TableInfo.Column("coming_soon", "INTEGER", false, 0));
                hashMap.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
                hashMap.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
                hashMap.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
                hashMap.put("filtered_by_tags", new TableInfo.Column("filtered_by_tags", "INTEGER", false, 0));
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("external_id", new TableInfo.Column("external_id", "TEXT", false, 0));
                hashMap.put("paid", new TableInfo.Column("paid", "INTEGER", false, 0));
                hashMap.put("locked", new TableInfo.Column("locked", "INTEGER", false, 0));
                hashMap.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
                hashMap.put("alias", new TableInfo.Column("alias", "TEXT", false, 0));
                hashSet2 = new HashSet(1);
                // The single cascading link from issues to publications, matching the FOREIGN KEY
                // clause of the issues DDL.
                hashSet2.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"publication_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(1);
                hashSet.add(new TableInfo.Index("index_issues_publication_id", false, Arrays.asList(new String[]{"publication_id"})));
                expected = new TableInfo("issues", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "issues");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle issues(com.raltalor.purple.android.kiosk.purple.model.database.Issue).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // content_bundles expects the seven assets columns plus number_of_pages, 8 in all,
                // with the same three foreign keys and four indices under its own index names.
                hashMap = new HashMap(8);
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                hashMap.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
                hashMap.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
                hashMap.put("preview_issue_id", new TableInfo.Column("preview_issue_id", "TEXT", false, 0));
                hashMap.put("promo_content_id", new TableInfo.Column("promo_content_id", "TEXT", false, 0));
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
                hashSet2 = new HashSet(3);
                hashSet2.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet2.add(new TableInfo.ForeignKey("preview_issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"preview_issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet2.add(new TableInfo.ForeignKey("promo_contents", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"promo_content_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(4);
                hashSet.add(new TableInfo.Index("index_content_bundles_issue_id_preview_issue_id_promo_content_id", true, Arrays.asList(new String[]{"issue_id", "preview_issue_id", "promo_content_id"})));
                hashSet.add(new TableInfo.Index("index_content_bundles_issue_id", false, Arrays.asList(new String[]{"issue_id"})));
                hashSet.add(new TableInfo.Index("index_content_bundles_preview_issue_id", false, Arrays.asList(new String[]{"preview_issue_id"})));
                hashSet.add(new TableInfo.Index("index_content_bundles_promo_content_id", false, Arrays.asList(new String[]{"promo_content_id"})));
                expected = new TableInfo("content_bundles", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "content_bundles");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle content_bundles(com.raltalor.purple.android.kiosk.purple.model.database.ContentBundle).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // preview_issues expects the 14 shared descriptive columns plus issue_id, 15 in
                // all.
                hashMap = new HashMap(15);
                hashMap.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
                hashMap.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                hashMap.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
                hashMap.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap.put("coming_soon", new TableInfo.Column("coming_soon", "INTEGER", false, 0));
                hashMap.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
                hashMap.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
                hashMap.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
                hashMap.put("filtered_by_tags", new TableInfo.Column("filtered_by_tags", "INTEGER", false, 0));
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
                hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(1);
                hashSet.add(new TableInfo.Index("index_preview_issues_issue_id", false, Arrays.asList(new String[]{"issue_id"})));
                expected = new TableInfo("preview_issues", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "preview_issues");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle preview_issues(com.raltalor.purple.android.kiosk.purple.model.database.PreviewIssue).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // promo_contents expects no foreign keys and no indices. The empty sets must still
                // equal what the file reports, so an index added in SQL alone would fail this
                // check.
                hashMap = new HashMap(14);
                hashMap.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
                hashMap.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                hashMap.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
                hashMap.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap.put("coming_soon", new TableInfo.Column("coming_soon", "INTEGER", false, 0));
                hashMap.put("content_length", new TableInfo.Column("content_length", "INTEGER", false, 0));
                hashMap.put("publication_date", new TableInfo.Column("publication_date", "INTEGER", false, 0));
                hashMap.put("number_of_pages", new TableInfo.Column("number_of_pages", "INTEGER", false, 0));
                hashMap.put("filtered_by_tags", new TableInfo.Column("filtered_by_tags", "INTEGER", false, 0));
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashSet2 = new HashSet(0);
                hashSet = new HashSet(0);
                expected = new TableInfo("promo_contents", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "promo_contents");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle promo_contents(com.raltalor.purple.android.kiosk.purple.model.database.PromoContent).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // properties expects 6 columns, three cascading foreign keys, the unique triple
                // index and one index per owner id.
                hashMap = new HashMap(6);
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("value", new TableInfo.Column("value", "TEXT", false, 0));
                hashMap.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
                hashMap.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
                hashMap.put("subscription_id", new TableInfo.Column("subscription_id", "TEXT", false, 0));
                hashSet2 = new HashSet(3);
                hashSet2.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet2.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"publication_id"}), Arrays.asList(new String[]{"id"})));
                hashSet2.add(new TableInfo.ForeignKey("subscriptions", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"subscription_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(4);
                hashSet.add(new TableInfo.Index("index_properties_issue_id_publication_id_subscription_id", true, Arrays.asList(new String[]{"issue_id", "publication_id", "subscription_id"})));
                hashSet.add(new TableInfo.Index("index_properties_issue_id", false, Arrays.asList(new String[]{"issue_id"})));
                hashSet.add(new TableInfo.Index("index_properties_publication_id", false, Arrays.asList(new String[]{"publication_id"})));
                hashSet.add(new TableInfo.Index("index_properties_subscription_id", false, Arrays.asList(new String[]{"subscription_id"})));
                expected = new TableInfo("properties", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "properties");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle properties(com.raltalor.purple.android.kiosk.purple.model.database.Property).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // publications also expects empty foreign-key and index sets, which keeps
                // current_issue_id an unconstrained column.
                hashMap = new HashMap(12);
                hashMap.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
                hashMap.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
                hashMap.put("version", new TableInfo.Column("version", "INTEGER", false, 0));
                hashMap.put("current_issue_id", new TableInfo.Column("current_issue_id", "TEXT", false, 0));
                hashMap.put("print_subscription_enabled", new TableInfo.Column("print_subscription_enabled", "INTEGER", false, 0));
                hashMap.put("free_consumable", new TableInfo.Column("free_consumable", "INTEGER", false, 0));
                hashMap.put("free_consumption_days", new TableInfo.Column("free_consumption_days", "INTEGER", false, 0));
                hashSet2 = new HashSet(0);
                hashSet = new HashSet(0);
                expected = new TableInfo("publications", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "publications");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle publications(com.raltalor.purple.android.kiosk.purple.model.database.Publication).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // subscriptions expects 12 columns and one foreign key to publications, backed by
                // index_subscriptions_publication_id.
                hashMap = new HashMap(12);
                hashMap.put("display_description", new TableInfo.Column("display_description", "TEXT", false, 0));
                hashMap.put("display_name", new TableInfo.Column("display_name", "TEXT", false, 0));
                hashMap.put("name", new TableInfo.Column("name", "TEXT", false, 0));
                hashMap.put("locale", new TableInfo.Column("locale", "TEXT", false, 0));
                hashMap.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", false, 0));
                hashMap.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0));
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("period", new TableInfo.Column("period", "TEXT", false, 0));
                hashMap.put("unlocks_all_content_during_period", new TableInfo.Column("unlocks_all_content_during_period", "INTEGER", false, 0));
                hashMap.put("sort_index", new TableInfo.Column("sort_index", "INTEGER", false, 0));
                hashMap.put("hidden", new TableInfo.Column("hidden", "INTEGER", false, 0));
                hashMap.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
                hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"publication_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(1);
                hashSet.add(new TableInfo.Index("index_subscriptions_publication_id", false, Arrays.asList(new String[]{"publication_id"})));
                expected = new TableInfo("subscriptions", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "subscriptions");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle subscriptions(com.raltalor.purple.android.kiosk.purple.model.database.Subscription).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // thumbnails expects 5 columns, two foreign keys and three indices: the unique
                // pair and one index per parent id.
                hashMap = new HashMap(5);
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1));
                hashMap.put("kind", new TableInfo.Column("kind", "TEXT", false, 0));
                hashMap.put("url", new TableInfo.Column("url", "TEXT", false, 0));
                hashMap.put("issue_id", new TableInfo.Column("issue_id", "TEXT", false, 0));
                hashMap.put("publication_id", new TableInfo.Column("publication_id", "TEXT", false, 0));
                hashSet2 = new HashSet(2);
                hashSet2.add(new TableInfo.ForeignKey("issues", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"issue_id"}), Arrays.asList(new String[]{"id"})));
                hashSet2.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"publication_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(3);
                hashSet.add(new TableInfo.Index("index_thumbnails_issue_id_publication_id", true, Arrays.asList(new String[]{"issue_id", "publication_id"})));
                hashSet.add(new TableInfo.Index("index_thumbnails_issue_id", false, Arrays.asList(new String[]{"issue_id"})));
                hashSet.add(new TableInfo.Index("index_thumbnails_publication_id", false, Arrays.asList(new String[]{"publication_id"})));
                expected = new TableInfo("thumbnails", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "thumbnails");
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle thumbnails(com.raltalor.purple.android.kiosk.purple.model.database.Thumbnail).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
                // In toc_settings, publication_id is not null, primary key position 1 and the only
                // foreign key column, and no index is listed.
                hashMap = new HashMap(3);
                hashMap.put("publication_id", new TableInfo.Column("publication_id", "TEXT", true, 1));
                hashMap.put("page_labels_enabled", new TableInfo.Column("page_labels_enabled", "INTEGER", false, 0));
                hashMap.put("style", new TableInfo.Column("style", "TEXT", false, 0));
                hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"publication_id"}), Arrays.asList(new String[]{"id"})));
                hashSet = new HashSet(0);
                expected = new TableInfo("toc_settings", hashMap, hashSet2, hashSet);
                found = TableInfo.read(db, "toc_settings");
                // This is the last check. Returning normally lets RoomOpenHelper store the new
                // identity hash and finish the upgrade.
                if (!expected.equals(found)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Migration didn't properly handle toc_settings(com.raltalor.purple.android.kiosk.purple.model.database.TocSettings).\n Expected:\n");
                    sb.append(expected);
                    sb.append("\n Found:\n");
                    sb.append(found);
                    throw new IllegalStateException(sb.toString());
                }
            }
        }, "cee5383ea9d31ab54cbe4e9d79e9e4c8")).build());
    }

    /**
     * Empties every table listed below but keeps the schema and room_master_table in place.
     */
    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, because the
        // deletes block on disk I/O.
        super.assertNotMainThread();
        // The writable connection opens the database first if needed, which runs the onOpen steps
        // above.
        SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All deletes run in one transaction: either every table ends up empty, or a failure
            // rolls them all back.
            super.beginTransaction();
            db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            // With foreign keys on, deleting parent rows also cascades into child tables, so some
            // later DELETEs may find their table already empty. The loop still clears every table,
            // including roots such as publications and promo_contents.
            for (String table : new String[]{"assets", "issues", "content_bundles", "preview_issues", "promo_contents", "properties", "publications", "subscriptions", "thumbnails", "toc_settings"}) {
                // Table names come only from the fixed array above; backticks quote them as
                // identifiers.
                db.execSQL("DELETE FROM `" + table + "`");
            }
            // Marks the transaction for commit; if any DELETE throws, this step is skipped.
            super.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing only if it was marked successful. Room's
            // endTransaction also lets the invalidation tracker pick up the cleared tables.
            super.endTransaction();
        }
    }

    /**
     * Registers the tables that observers can watch. A table left out here would never invalidate
     * the queries that read it.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names must equal the CREATE TABLE names exactly, because the tracker's per-table
        // bookkeeping is keyed by them.
        return new InvalidationTracker(this, "assets", "issues", "content_bundles", "preview_issues", "promo_contents", "properties", "publications", "subscriptions", "thumbnails", "toc_settings");
    }
}
