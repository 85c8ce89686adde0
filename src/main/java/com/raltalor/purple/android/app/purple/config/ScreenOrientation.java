package com.raltalor.purple.android.app.purple.config;

/**
 * Orientation named by the app_orientation_* resources; AUTO leaves it to the user.
 */
public enum ScreenOrientation {
    AUTO, LANDSCAPE, PORTRAIT
}
