/*
 * Serves storytelling content from the APK's assets by mapping each requested path to
 * basePath/path and opening it through the AssetManager taken from the context at construction.
 */
package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Context;
import android.content.res.AssetManager;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This serves storytelling content from APK assets under basePath. Assets have no file path or
 * directory, so resolvePath and getRootDirectory are unsupported.
 */
public class AssetStreamProvider implements StorytellingContent {

    private final String basePath;

    private final AssetManager assets;

    public AssetStreamProvider(Context context, String basePath) {
        this.basePath = basePath;
        this.assets = context.getAssets();
    }

    @Override
    public boolean exists(String path) {
        // Existence is tested by actually opening the asset; try-with-resources closes the stream
        // at once, and any IOException, such as for a missing asset, reports false.
        try (InputStream stream = assets.open(assetPath(path))) {
            return stream != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public InputStream openStream(String path) throws IOException {
        // The caller owns the returned stream and must close it; a missing asset surfaces as an
        // IOException.
        return assets.open(assetPath(path));
    }

    @Override
    public String resolvePath(String path) throws FileNotFoundException {
        // Throws an unchecked exception, not the declared FileNotFoundException, so callers that
        // catch only the checked type will not intercept it.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public File getRootDirectory() throws IOException {
        throw new UnsupportedOperationException("Not supported");
    }

    private String assetPath(String path) {
        // Joins the two parts with one slash and no normalising: basePath "preview" and path
        // "a/b.json" give "preview/a/b.json".
        return String.format("%s/%s", basePath, path);
    }
}
