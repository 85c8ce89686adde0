/*
 * Holds the header, entries and footer as passed. The fields are final, so a changed menu is a new
 * object built by copy.
 */
package com.raltalor.purple.android.app.menu;

import java.util.List;

/** The app menu: optional header and footer around the entries. */
public class AppMenu {

    private final NavigationNodes navigationHeader;
    private final List<AppMenuEntry> entries;
    private final NavigationNodes navigationFooter;

    public AppMenu(NavigationNodes navigationHeader, List<AppMenuEntry> entries, NavigationNodes navigationFooter) {
        this.navigationHeader = navigationHeader;
        this.entries = entries;
        this.navigationFooter = navigationFooter;
    }

    public NavigationNodes getNavigationHeader() { return navigationHeader; }

    public List<AppMenuEntry> getEntries() { return entries; }

    public NavigationNodes getNavigationFooter() { return navigationFooter; }

    /**
     * Ignores this menu's values and returns a new one from the three arguments; pass the current
     * getters for the parts that stay the same.
     */
    public AppMenu copy(NavigationNodes navigationHeader, List<AppMenuEntry> entries, NavigationNodes navigationFooter) {
        return new AppMenu(navigationHeader, entries, navigationFooter);
    }
}
