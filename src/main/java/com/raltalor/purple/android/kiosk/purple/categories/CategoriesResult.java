package com.raltalor.purple.android.kiosk.purple.categories;

/**
 * The loaded categories, or null with the error that stopped loading (none if the file is absent).
 */
public final class CategoriesResult {

    private final Categories categories;

    private final Throwable error;

    public CategoriesResult(final Categories categories, final Throwable error) {
        this.categories = categories;
        this.error = error;
    }

    public Categories getCategories() {
        return categories;
    }

    public Throwable getError() {
        return error;
    }
}
