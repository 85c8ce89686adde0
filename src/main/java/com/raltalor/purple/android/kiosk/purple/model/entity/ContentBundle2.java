package com.raltalor.purple.android.kiosk.purple.model.entity;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.ValueParser;

/**
 * The content bundle of an issue, a preview issue or a promo content (table content_bundles): an
 * asset with a page count.
 */
public class ContentBundle2 extends Asset {

    private int numberOfPages;

    public ContentBundle2() {
    }

    public ContentBundle2(ContentValues values) {
        super(values);
        numberOfPages = ValueParser.getInt(values, "number_of_pages", 0);
    }

    @Override
    public void toContentValues(ContentValues cv) {
        super.toContentValues(cv);
        cv.put("number_of_pages", numberOfPages);
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }
}
