/*
 * Adapts a ContentStore to the engine's StorytellingContent interface by forwarding each call,
 * letting the engine read content from the store.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.util.UrlUtils;
import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContentSourceAdapter implements StorytellingContent {

    private final ContentStore contentStore;

    public ContentSourceAdapter(ContentStore contentStore) {
        this.contentStore = contentStore;
    }

    @Override
    public boolean exists(String url) {
        return contentStore.contains(url);
    }

    @Override
    public InputStream openStream(String url) throws IOException {
        // Only openStream normalizes the URL before the lookup; exists and resolvePath forward the
        // URL as given.
        return contentStore.openStream(UrlUtils.normalizeUrl(url));
    }

    @Override
    public String resolvePath(String url) throws FileNotFoundException {
        return contentStore.resolvePath(url);
    }

    @Override
    public File getRootDirectory() throws IOException {
        return contentStore.getRootDir();
    }

}
