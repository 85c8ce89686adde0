/*
 * openPage navigates to item without replacing the current screen, with the action bar, the status
 * bar and the animation all turned on.
 */
package com.raltalor.purple.android.app;

public abstract class ToolbarNavigation {

    public static void openPage(ToolbarActivity toolbarActivity, String item) {
        toolbarActivity.navigate(item, false, true, true, true);
    }
}
