package com.raltalor.purple.android.app.menu;

import org.simpleframework.xml.Root;

/** The search field of the menu. */
@Root(name = "search", strict = false)
public class SearchNavigationItem extends NavigationItem {
}
