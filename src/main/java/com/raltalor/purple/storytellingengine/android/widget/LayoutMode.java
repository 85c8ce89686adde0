package com.raltalor.purple.storytellingengine.android.widget;

/** ABSOLUTE places a widget at its model bounds; MATCH_PARENT fills its container. */
public enum LayoutMode { ABSOLUTE, MATCH_PARENT }
