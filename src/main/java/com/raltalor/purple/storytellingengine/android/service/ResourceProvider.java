/*
 * Looks up fonts and images inside the bundle for text. Fonts are loaded from a resolved file path
 * and memoised per name, including the misses. Images are decoded anew on each call.
 */
package com.raltalor.purple.storytellingengine.android.service;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.BitmapFactory;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** Fonts and images of the bundle, for text. Fonts are "fonts/NAME.ttf" or "fonts/NAME.otf". */
public class ResourceProvider {

    private final Resources resources;
    private final StorytellingContent content;
    private final Map<String, Typeface> fonts = new HashMap<>();

    public ResourceProvider(Resources resources, StorytellingContent content) {
        this.resources = resources;
        this.content = content;
    }

    /** The bundle's font of that name, or null. */
    public synchronized Typeface getFont(String name) {
        // containsKey rather than a null check on get, so a cached miss (null) is returned without
        // searching the bundle again.
        if (fonts.containsKey(name)) {
            return fonts.get(name);
        }
        Typeface typeface = null;
        // .ttf is tried before .otf, and once one has loaded the null check skips the later
        // extension.
        for (String extension : new String[]{".ttf", ".otf"}) {
            String path = "fonts/" + name + extension;
            if (typeface == null && content != null && content.exists(path)) {
                try {
                    typeface = Typeface.createFromFile(new File(content.resolvePath(path)));
                } catch (IOException | RuntimeException e) {
                    typeface = null;
                }
            }
        }
        fonts.put(name, typeface);
        return typeface;
    }

    /** The bundle's image at that path, or null. */
    public Drawable getImage(String path) {
        if (content == null || !content.exists(path)) {
            return null;
        }
        try (InputStream in = content.openStream(path)) {
            BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
            // Bounds are set to the image's intrinsic size, so the drawable has a size as soon as
            // it is returned.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        } catch (IOException e) {
            // A read failure yields null, just like a missing file.
            return null;
        }
    }
}
