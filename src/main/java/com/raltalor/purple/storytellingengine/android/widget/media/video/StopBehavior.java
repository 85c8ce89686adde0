package com.raltalor.purple.storytellingengine.android.widget.media.video;

/** What full-screen playback does when the video ends. */
public enum StopBehavior { STAY_FULLSCREEN, LEAVE_FULLSCREEN }
