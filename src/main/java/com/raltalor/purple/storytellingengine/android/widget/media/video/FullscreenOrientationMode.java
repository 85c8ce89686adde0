package com.raltalor.purple.storytellingengine.android.widget.media.video;

/** The orientation full-screen video is shown in; MATCH_APP keeps the app's. */
public enum FullscreenOrientationMode { PORTRAIT, LANDSCAPE, DYNAMIC, MATCH_APP }
