package com.raltalor.purple.storytellingengine.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

/** Pixel checks on bitmaps and video frames. */
public final class ImageUtils {

    /** A frame of a video file or URL near the given time, picked with a MediaMetadataRetriever option. */
    public static Bitmap loadVideoFrame(String uri, int option, long timeUs) throws java.io.IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (LinkResolver.isLocalFile(uri)) {
                retriever.setDataSource(LinkResolver.getAbsolutePath(uri));
            } else {
                retriever.setDataSource(uri, new java.util.HashMap<String, String>());
            }
            return retriever.getFrameAtTime(timeUs, option);
        } finally {
            retriever.release();
        }
    }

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
