package com.raltalor.purple.android.kiosk.purple.database;

import android.arch.persistence.room.RoomDatabase;

/**
 * The Room database of the kiosk (kiosk.db). It has no DAOs: all reads and writes go through
 * getOpenHelper() with SQL.
 */
public abstract class KioskDatabase extends RoomDatabase {
}
