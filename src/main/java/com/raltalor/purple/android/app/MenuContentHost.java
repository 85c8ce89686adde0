/*
 * Takes the menu's item strings and, as an AppMenuManager.FilterHandler, filter calls;
 * MenuItemsListener receives changed item lists.
 */
package com.raltalor.purple.android.app;

import com.raltalor.purple.android.app.menu.AppMenuManager;

import java.util.List;

public interface MenuContentHost extends AppMenuManager.FilterHandler {

    void setMenuItems(List<String> items);

    interface MenuItemsListener {

        void onItemsChanged(List<String> items);
    }
}
