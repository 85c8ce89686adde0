package com.raltalor.purple.storytellingengine.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/** Pixel checks on bitmaps. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Whether the rect meets only fully transparent pixels of the bitmap (or lies outside it), so that a
     * touch there passes through the image.
     */
    public static boolean intersects(Bitmap bitmap, Rect rect) {
        Rect box = new Rect(rect);
        if (bitmap == null || !box.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return true;
        }
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
