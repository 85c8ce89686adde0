/*
 * Menu host that keeps a role list and registers itself as a filter handler with the app menu
 * manager at construction. Setting new roles replaces the list and refreshes the menu so the
 * filter runs again.
 */
package com.raltalor.purple.android.app.purple;

import android.text.TextUtils;

import com.raltalor.purple.android.app.MenuContentHost;
import com.raltalor.purple.android.app.menu.AppMenuEntry;
import com.raltalor.purple.android.app.menu.AppMenuManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the roles of the signed-in user and hides the app menu entries whose access role is not
 * among them.
 */
final class ServiceModule implements MenuContentHost {

    private final AppMenuManager appMenuManager;

    private volatile List<String> menuItems = Collections.emptyList();

    ServiceModule(AppMenuManager appMenuManager) {
        this.appMenuManager = appMenuManager;
        appMenuManager.addFilterHandler(this);
    }

    @Override
    public void setMenuItems(List<String> items) {
        // A copy is stored in a volatile field, so later changes to the caller's list don't affect
        // filtering, and readers see a whole list.
        menuItems = new ArrayList<>(items);
        appMenuManager.refreshAppMenu();
    }

    @Override
    public boolean filterAppMenuEntry(AppMenuEntry appMenuEntry) {
        final String access = appMenuEntry.getAccess();
        // Entries with null or empty access are never filtered. For example, access "premium" with
        // roles ["basic"] returns true, and with ["premium"] returns false.
        return !TextUtils.isEmpty(access) && !menuItems.contains(access);
    }
}
