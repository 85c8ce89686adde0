package com.raltalor.purple.android.commons.launcher;

import android.view.MenuItem;

public final class MenuItemUtils {

    private MenuItemUtils() {
    }

    /**
     * A null item, as before the menu is created, is skipped.
     */
    public static void setVisible(MenuItem menuItem, boolean visible) {
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }
}
