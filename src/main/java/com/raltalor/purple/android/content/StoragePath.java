package com.raltalor.purple.android.content;

import java.io.File;
import java.io.Serializable;

/**
 * A storage that holds content packages: the app's internal storage or an external one.
 */
public class StoragePath implements Serializable {

    public enum Type {
        INTERNAL,
        EXTERNAL
    }

    private final Type type;
    private final File file;

    public StoragePath(Type type, File file) {
        this.type = type;
        this.file = file;
    }

    public Type getType() {
        return type;
    }

    public File getFile() {
        return file;
    }

    /** The id is the path, so either one names the storage in the settings. */
    public String getId() {
        return getPath();
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public long getTotalSpace() {
        return file.getTotalSpace();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoragePath && ((StoragePath) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return type + ":" + getPath();
    }
}
