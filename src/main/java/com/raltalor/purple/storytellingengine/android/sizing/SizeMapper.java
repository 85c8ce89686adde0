package com.raltalor.purple.storytellingengine.android.sizing;

import android.content.Context;

/** Maps a widget's size in page units to pixels within a selected area. */
public interface SizeMapper {

    /** Returns {width, height} in pixels. */
    int[] map(Context context, int width, int height, int referenceWidth, int referenceHeight,
            int selectedWidth, int selectedHeight);
}
