/*
 * Turns an image URL into a TiledBitmapDrawable by decoding it twice: first for its bounds only,
 * then with a power-of-two sample size chosen so the decoded image stays at least the requested
 * size. Streams come from the config's resource loader over the config's content, so web and
 * bundle URLs take the same path. Decoded drawables are kept in a small LRU cache keyed by URL and
 * requested size, but only while the config has caching enabled.
 */
package com.raltalor.purple.storytellingengine.android.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.raltalor.purple.storytellingengine.android.StorytellingConfig;
import com.raltalor.purple.storytellingengine.android.widget.image.TiledBitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/** Decodes images of the bundle or the web, sampled down to the size they are shown at. */
public class BitmapLoader {

    private final Resources resources;
    private final StorytellingConfig config;
    /**
     * LruCache counts each entry as size 1 by default, so this holds at most 16 drawables.
     */
    private final LruCache<String, Drawable> cache = new LruCache<>(16);

    public BitmapLoader(Resources resources, StorytellingConfig config) {
        this.resources = resources;
        this.config = config;
    }

    public Drawable loadDrawable(String url) {
        return loadScaledDrawable(url, 0, 0);
    }

    /** The image decoded at the smallest power-of-two sampling that keeps it at least width x height; 0 keeps it whole. */
    public Drawable loadScaledDrawable(String url, int width, int height) {
        // The size is part of the key, so the same image asked for at two sizes is decoded and
        // cached twice, e.g. as "a.png@200x100" and "a.png@0x0".
        String key = url + '@' + width + 'x' + height;
        Drawable cached = config.isCachingEnabled() ? cache.get(key) : null;
        if (cached != null) {
            return cached;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(url)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // Example: a 1600x1200 image asked for at 300x200 gives 800>=300 and 600>=200, so
            // sample 2; then 400>=300 and 300>=200, so sample 4; then 200<300 stops, decoding
            // 400x300. With width or height 0 the loop never runs and the image stays whole.
            int sample = 1;
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                    && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap;
            // The bounds pass consumed the first stream, so the real decode opens a fresh one.
            try (InputStream in = open(url)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // decodeStream gives null when the data is not a decodable image, and nothing is
            // cached in that case.
            if (bitmap == null) {
                return null;
            }
            Drawable drawable = new TiledBitmapDrawable(resources, bitmap);
            if (config.isCachingEnabled()) {
                cache.put(key, drawable);
            }
            return drawable;
        } catch (IOException e) {
            // I/O failures become unchecked, so callers declare nothing but must expect this
            // exception.
            throw new IllegalStateException("Could not load image " + url, e);
        }
    }

    private InputStream open(String url) throws IOException {
        return config.getResourceLoader().open(config.getContent(), url);
    }
}
