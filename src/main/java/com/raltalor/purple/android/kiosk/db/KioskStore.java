/*
 * Storage access for the kiosk: a one-shot load of the Kiosk, streams of stored entities, and
 * generic database access through a reading query function and a transact call that pairs a
 * cursor-producing select with a function applied to ContentValues.
 */
package com.raltalor.purple.android.kiosk.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.ContentValues;
import android.database.Cursor;

import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

public interface KioskStore {

    Single<Kiosk> loadKiosk();

    /**
     * observeItems emits Publication values, while observeDetails emits Subscription values.
     */
    Observable<Publication> observeItems();

    Observable<Subscription> observeDetails();

    <T> Observable<T> query(Function<SupportSQLiteDatabase, T> selectUpdateFunction);

    <T> T transact(
            Function<SupportSQLiteDatabase, Cursor> selectFunction,
            Function<ContentValues, T> updateFunction
    ) throws Exception;

}
