package com.raltalor.purple.android.app.menu;

/** An item of the menu header or footer. */
public abstract class NavigationItem {
}
