package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

/**
 * A row of a kiosk table, written through ContentValues.
 */
public abstract class BaseRecord {

    /**
     * Clears the values first: the synchronizer reuses one ContentValues for every row it writes.
     */
    public void toContentValues(ContentValues cv) {
        cv.clear();
    }
}
