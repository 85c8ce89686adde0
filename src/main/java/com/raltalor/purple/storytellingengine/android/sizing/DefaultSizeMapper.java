package com.raltalor.purple.storytellingengine.android.sizing;

import android.content.Context;

/** Scales the widget as the page is scaled into the selected area: by its share of the page width. */
public class DefaultSizeMapper implements SizeMapper {

    @Override
    public int[] map(Context context, int width, int height, int referenceWidth, int referenceHeight,
            int selectedWidth, int selectedHeight) {
        float scale = referenceWidth > 0 ? (float) selectedWidth / referenceWidth : 1f;
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }
}
