package com.raltalor.purple.storytellingengine.android.widget.popup;

/** How a popup shows its content full screen: not at all, fitted inside the screen, or filling its width. */
public enum FullscreenMode { OFF, FILL_INSIDE, FILL_TO_WIDTH }
