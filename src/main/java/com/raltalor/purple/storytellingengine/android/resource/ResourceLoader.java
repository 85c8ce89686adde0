package com.raltalor.purple.storytellingengine.android.resource;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import java.io.IOException;
import java.io.InputStream;

/** Opens the resources pages refer to, such as images. */
public interface ResourceLoader {

    InputStream open(StorytellingContent content, String url) throws IOException;
}
