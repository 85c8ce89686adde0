/*
 * Picks the source by scheme: http and https URLs are opened over the network with java.net.URL,
 * and everything else, file links included, goes to the bundle's openStream.
 */
package com.raltalor.purple.storytellingengine.android.resource;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;
import com.raltalor.purple.storytellingengine.android.util.LinkResolver;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Web addresses are fetched, everything else is read from the bundle. */
public class DefaultResourceLoader implements ResourceLoader {

    @Override
    public InputStream open(StorytellingContent content, String url) throws IOException {
        return LinkResolver.isWebUrl(url) ? new URL(url).openStream() : content.openStream(url);
    }
}
