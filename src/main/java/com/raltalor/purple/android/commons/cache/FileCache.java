/*
 * Serves named files from a directory picked through KioskSettings by key and index, and answers
 * ContentStore lookups, streams, paths and listings. Each name is URL-decoded and resolved under
 * the root directory, which resolveDirectory looks up again on every call. A later setDirIndex
 * therefore redirects all following lookups.
 */
package com.raltalor.purple.android.commons.cache;

import com.raltalor.purple.android.content.ContentStore;
import com.raltalor.purple.android.kiosk.KioskSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple file based cache.
 */
public class FileCache implements ContentStore {

    private static final Logger LOG = LoggerFactory.getLogger(FileCache.class);

    private final KioskSettings directories;
    private final String key;
    /**
     * -1 means the settings choose the index on each lookup; any other value goes to getDirectory
     * unchanged.
     */
    private int dirIndex;

    public FileCache(final KioskSettings directories, final String key, final int dirIndex) {
        this.directories = directories;
        this.key = key;
        this.dirIndex = dirIndex;
    }

    @Override
    public boolean contains(final String name) {
        final File file = fileFor(name);
        return file.exists();
    }

    @Override
    public InputStream openStream(final String name) throws IOException {
        // FileInputStream throws FileNotFoundException if the decoded file is missing; the caller
        // must close the returned stream.
        return new BufferedInputStream(new FileInputStream(fileFor(name)));
    }

    @Override
    public String resolvePath(final String name) throws FileNotFoundException {
        return fileFor(name).getAbsolutePath();
    }

    @Override
    public String[] list(final FilenameFilter filter) {
        final IOFileFilter fileNameFilter = FileFilterUtils
                .asFileFilter(filter);
        // Passing TrueFileFilter as the directory filter makes the listing recurse into every
        // subdirectory, including __cached__.
        final Collection<File> files =
                FileUtils.listFiles(resolveDirectory(), fileNameFilter,
                        TrueFileFilter.INSTANCE
                );

        final List<String> ret = new ArrayList<>(files.size());
        final URI base = resolveDirectory().toURI();

        for (final File file : files) {
            // Paths are made relative to the root URI, e.g. root /data/k/ and file
            // /data/k/img/a.png give img/a.png.
            ret.add(base.relativize(file.toURI()).getPath());
        }

        return ret.toArray(new String[ret.size()]);
    }

    @Override
    public File getCacheDir() {
        // The directory is created on demand, and the mkdirs result is not checked.
        final File dir = new File(resolveDirectory(), "__cached__");
        dir.mkdirs();
        return dir;
    }

    public File getRootDir() {
        return resolveDirectory();
    }

    /**
     * Passing null throws NullPointerException when the Integer is unboxed.
     */
    public void setDirIndex(final Integer dirIndex) {
        this.dirIndex = dirIndex;
    }

    private File fileFor(final String name) {
        // Decoding turns a%20b.png into "a b.png", and a plus sign into a space.
        final String decodedName = decodeName(name);
        return new File(resolveDirectory(), decodedName);
    }

    private File resolveDirectory() {
        if (dirIndex == -1) {
            final int dirIndex = directories.getDirectoryIndex(key);

            return directories.getDirectory(key, dirIndex);
        } else {
            return directories.getDirectory(key, dirIndex);
        }
    }

    private static String decodeName(final String name) {
        try {
            return URLDecoder.decode(name, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported unsupported.
            return URLDecoder.decode(name);
        }
    }

}
