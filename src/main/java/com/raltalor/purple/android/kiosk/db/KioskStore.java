package com.raltalor.purple.android.kiosk.db;

import android.arch.b.a.b_2;
import android.content.ContentValues;
import android.database.Cursor;

import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;
import com.raltalor.purple.android.kiosk.purple.model.entity.Publication;
import com.raltalor.purple.android.kiosk.purple.model.entity.Subscription;

import io.reactivex.d.h;
import io.reactivex.q;
import io.reactivex.z;

/**
 * Kiosk persistence: loadKiosk yields a single Kiosk, while publications and subscriptions are
 * observed as streams.
 */
public interface KioskStore {

    z<Kiosk> loadKiosk();

    q<Publication> observeItems();

    q<Subscription> observeDetails();

    <T> q<T> query(h<b_2, T> selectUpdateFunction);

    <T> T transact(
            h<b_2, Cursor> selectFunction,
            h<ContentValues, T> updateFunction
    ) throws Exception;

}
