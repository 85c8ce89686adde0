package com.raltalor.purple.storytellingengine.android.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** The files of a content bundle, addressed by their bundle-relative URL. */
public interface StorytellingContent {

    boolean exists(String url);

    InputStream openStream(String url) throws IOException;

    String resolvePath(String url) throws FileNotFoundException;

    File getRootDirectory() throws IOException;
}
