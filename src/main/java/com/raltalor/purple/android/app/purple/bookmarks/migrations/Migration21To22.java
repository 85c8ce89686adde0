/*
 * Rewrites two stored presenter names to their new names in place. Rows with any other presenter
 * keep their value.
 */
package com.raltalor.purple.android.app.purple.bookmarks.migrations;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

public final class Migration21To22 extends Migration {

    public static final Migration21To22 INSTANCE = new Migration21To22();

    private Migration21To22() {
        super(21, 22);
    }

    @Override
    public void migrate(final SupportSQLiteDatabase db) {
        db.execSQL("UPDATE bookmarks SET presenter = 'ChannelContentPresenter' WHERE presenter = 'ChannelPresenter'");
        db.execSQL("UPDATE bookmarks SET presenter = 'KioskContentPresenter' WHERE presenter = 'StorytellingPresenter'");
    }


}
