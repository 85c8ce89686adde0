package com.raltalor.purple.android.app;

/**
 * Animation used when a screen is opened or closed.
 */
public enum TransitionType {
    NONE,
    FADE
}
