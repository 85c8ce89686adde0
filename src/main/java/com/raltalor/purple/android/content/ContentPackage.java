/*
 * Holds the fixed description of one package version and carries it across Android components as a
 * Parcelable. Identity is id plus version only, so instances that differ in url, size or flags are
 * equal and hash alike.
 */
package com.raltalor.purple.android.content;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloadable content bundle: id and version name it, url is where it is fetched from.
 */
public class ContentPackage implements Parcelable {

    private final String id;
    private final int version;
    private final String url;
    private final long size;
    private final boolean hidden;
    private final boolean bundled;

    public ContentPackage(String id, int version, String url, long size, boolean hidden, boolean bundled) {
        this.id = id;
        this.version = version;
        this.url = url;
        this.size = size;
        this.hidden = hidden;
        this.bundled = bundled;
    }

    public String getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isBundled() {
        return bundled;
    }

    @Override
    public boolean equals(Object o) {
        // Example: ("maps", 3, urlA, …) equals ("maps", 3, urlB, …), so a set or map keeps just
        // one of them.
        return o instanceof ContentPackage && ((ContentPackage) o).id.equals(id) && ((ContentPackage) o).version == version;
    }

    @Override
    public int hashCode() {
        // Like equals, reads only id and version. Example: an id with hashCode 97 and version 2
        // gives 97 * 31 + 2 = 3009.
        return id.hashCode() * 31 + version;
    }

    @Override
    public String toString() {
        return "ContentPackage{id=" + id + ", version=" + version + ", url=" + url + ", size=" + size + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(version);
        dest.writeString(url);
        dest.writeLong(size);
        // Booleans travel as ints 1 or 0 and are read back with != 0.
        dest.writeInt(hidden ? 1 : 0);
        dest.writeInt(bundled ? 1 : 0);
    }

    public static final Creator<ContentPackage> CREATOR = new Creator<ContentPackage>() {
        @Override
        public ContentPackage createFromParcel(Parcel in) {
            // Arguments are read in the order writeToParcel wrote them, and Java evaluates them
            // left to right, so reordering either side mixes up the fields.
            return new ContentPackage(in.readString(), in.readInt(), in.readString(), in.readLong(), in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public ContentPackage[] newArray(int size) {
            return new ContentPackage[size];
        }
    };
}
