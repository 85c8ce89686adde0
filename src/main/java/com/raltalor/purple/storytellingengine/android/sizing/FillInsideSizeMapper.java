package com.raltalor.purple.storytellingengine.android.sizing;

import android.content.Context;

/** The largest size of the widget's aspect ratio that fits inside the selected area. */
public class FillInsideSizeMapper implements SizeMapper {

    @Override
    public int[] map(Context context, int width, int height, int referenceWidth, int referenceHeight,
            int selectedWidth, int selectedHeight) {
        if (width <= 0 || height <= 0) {
            return new int[]{selectedWidth, selectedHeight};
        }
        float scale = Math.min((float) selectedWidth / width, (float) selectedHeight / height);
        return new int[]{Math.round(width * scale), Math.round(height * scale)};
    }
}
