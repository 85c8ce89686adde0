/*
 * Fills the selected width and scales the height by the same factor; e.g. 400x300 into a width of
 * 800 gives 800x600. A non-positive width returns the selected area unchanged.
 */
package com.raltalor.purple.storytellingengine.android.sizing;

import android.content.Context;

/** The widget's aspect ratio at the full selected width. */
public class FillToWidthSizeMapper implements SizeMapper {

    @Override
    public int[] map(Context context, int width, int height, int referenceWidth, int referenceHeight,
            int selectedWidth, int selectedHeight) {
        if (width <= 0) {
            return new int[]{selectedWidth, selectedHeight};
        }
        return new int[]{selectedWidth, Math.round(height * (float) selectedWidth / width)};
    }
}
