package com.raltalor.purple.android.app;

/**
 * An activity that shows the app menu.
 */
public interface AppMenuActivity {

    void hideAppMenu();
}
