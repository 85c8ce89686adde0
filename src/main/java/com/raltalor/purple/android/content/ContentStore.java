/*
 * Declares read access to one package's files by relative name: a membership test, a stream, a
 * filesystem path and a filtered listing, plus the package's cache and root directories.
 */
package com.raltalor.purple.android.content;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

/**
 * The files of one content package, addressed by relative name.
 */
public interface ContentStore {

    boolean contains(String name);

    InputStream openStream(String name) throws IOException;

    String resolvePath(String name) throws FileNotFoundException;

    String[] list(FilenameFilter filter);

    File getCacheDir();

    File getRootDir();
}
