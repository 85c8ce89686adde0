package com.raltalor.purple.android.app.config;

/**
 * Release mode of the app, read from the string resource "mode".
 */
public enum ReleaseMode {
    RELEASE,
    TEST
}
