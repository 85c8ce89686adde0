/*
 * Checks that Room can open kiosk databases written by older schema versions. createOldDatabase
 * builds kiosk.db with the plain SQLite helper at a chosen version and lets a Schema callback
 * create its tables and rows. openKiosk then opens the same file through Room with the full
 * migration list, which runs the migrations leading from that version to the current one. Each
 * test reads the result back with single-value queries.
 */
package com.raltalor.purple.android.kiosk.purple.database;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KioskMigrationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void version4KioskKeepsItsRowsInRoomSchema() throws Exception {
        // Version 4 tables still use `index` and a text pub_date; one publication is inserted with
        // one issue and one thumbnail of that issue.
        createOldDatabase(4, db -> {
            for (String table : new String[]{"publications (id TEXT PRIMARY KEY, `index` INTEGER, name TEXT)",
                    "issues (id TEXT PRIMARY KEY, publication_id TEXT, `index` INTEGER, pub_date TEXT, alias TEXT)",
                    "preview_issues (id TEXT PRIMARY KEY, issue_id TEXT, `index` INTEGER, pub_date TEXT)",
                    "promo_contents (id TEXT PRIMARY KEY, `index` INTEGER, pub_date TEXT)",
                    "subscriptions (id TEXT PRIMARY KEY, publication_id TEXT, `index` INTEGER)",
                    "assets (id TEXT PRIMARY KEY, issue_id TEXT)", "content_bundles (id TEXT PRIMARY KEY, issue_id TEXT)",
                    "properties (id TEXT PRIMARY KEY, name TEXT, value TEXT, issue_id TEXT)",
                    "thumbnails (id TEXT PRIMARY KEY, kind TEXT, url TEXT, issue_id TEXT)"}) {
                db.execSQL("CREATE TABLE " + table);
            }
            db.execSQL("INSERT INTO publications VALUES ('pub', 3, 'Magazine')");
            db.execSQL("INSERT INTO issues VALUES ('issue', 'pub', 2, '2019-05-01 08:00:00', 'first')");
            db.execSQL("INSERT INTO thumbnails VALUES ('thumb', 'cover', 'http://x/t.png', 'issue')");
        });
        SupportSQLiteDatabase db = openKiosk();

        // The migrated issue keeps its alias, its `index` moves to sort_index, and the text
        // pub_date becomes epoch milliseconds in publication_date, read as UTC, so 08:00:00 on
        // that day gives 1556697600000.
        assertEquals("first 2 1556697600000", string(db, "SELECT alias || ' ' || sort_index || ' ' || publication_date FROM issues WHERE publication_id = 'pub'"));
        assertEquals("3", string(db, "SELECT sort_index FROM publications"));
        assertEquals("http://x/t.png", string(db, "SELECT url FROM thumbnails WHERE issue_id = 'issue'"));
        // the Room schema cascades: deleting the publication removes its issue and the thumbnail
        db.execSQL("DELETE FROM publications WHERE id = 'pub'");
        assertEquals("0", string(db, "SELECT count(*) FROM issues"));
        assertEquals("0", string(db, "SELECT count(*) FROM thumbnails"));
        db.close();
    }

    @Test
    public void version1KioskIsRecreated() throws Exception {
        // Version 1 has only a bare issues table with no rows, so this checks that opening through
        // Room succeeds and leaves an issues table that can be queried.
        createOldDatabase(1, db -> db.execSQL("CREATE TABLE issues (id TEXT, pub_date TEXT)"));
        SupportSQLiteDatabase db = openKiosk();
        assertEquals("0", string(db, "SELECT count(*) FROM issues"));
        db.close();
    }

    private interface Schema {
        void create(SupportSQLiteDatabase db);
    }

    /**
     * The helper runs onCreate because the file is new, stamping it with the given version, and
     * onUpgrade is empty since nothing is upgraded here. Closing the helper releases the file
     * before Room opens it.
     */
    private void createOldDatabase(int version, Schema schema) {
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(context).name("kiosk.db").callback(new SupportSQLiteOpenHelper.Callback(version) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        schema.create(db);
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
        // Opening the database for writing is the step that actually creates the file and runs
        // onCreate.
        helper.getWritableDatabase();
        helper.close();
    }

    private SupportSQLiteDatabase openKiosk() {
        // Room picks migrations from this list by their start and end versions, so the order of
        // the list does not set the order in which they run; main-thread queries are allowed
        // because the tests run queries directly without switching threads.
        return Room.databaseBuilder(context, KioskDatabase.class, "kiosk.db")
                .addMigrations(RecreateSchemaMigration.INSTANCE, ContentBundleMigration.INSTANCE, AssetIndexMigration.INSTANCE,
                        PubDateLongMigration.INSTANCE, SortIndexMigration.INSTANCE, PreviewIssueMigration.INSTANCE,
                        SubscriptionMigration.INSTANCE, PropertyMigration.INSTANCE, ThumbnailDisplayDataMigration.INSTANCE,
                        BaseSchemaMigration.INSTANCE)
                .allowMainThreadQueries().build().getOpenHelper().getWritableDatabase();
    }

    /**
     * Returns column 0 of the first row as text; the query must return at least one row, and the
     * cursor is closed on return.
     */
    private static String string(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
