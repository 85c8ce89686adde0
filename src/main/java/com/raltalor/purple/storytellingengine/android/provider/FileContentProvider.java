/*
 * Serves bundle files from a folder on disk by joining each URL to the base folder with File.
 * Every method goes through getBasePath, so a subclass that overrides it moves all lookups at
 * once.
 */
package com.raltalor.purple.storytellingengine.android.provider;

import com.raltalor.purple.storytellingengine.android.content.StorytellingContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Content in a folder; URLs are paths relative to it. */
public class FileContentProvider implements StorytellingContent {

    private final File basePath;

    public FileContentProvider(File basePath) {
        this.basePath = basePath;
    }

    /** The folder; subclasses may find it anew on each call. */
    protected File getBasePath() {
        return basePath;
    }

    @Override
    public boolean exists(String url) {
        // isFile is false for directories, so a folder URL does not count as existing here.
        return new File(getBasePath(), url).isFile();
    }

    @Override
    public InputStream openStream(String url) throws IOException {
        return new FileInputStream(new File(getBasePath(), url));
    }

    @Override
    public String resolvePath(String url) throws FileNotFoundException {
        File file = new File(getBasePath(), url);
        // Unlike exists, this accepts directories as well, since it checks exists rather than
        // isFile.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        return file.getAbsolutePath();
    }

    @Override
    public File getRootDirectory() {
        return getBasePath();
    }
}
