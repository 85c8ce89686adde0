/*
 * Holds the pages of a bundle as a list and finds one by id, alias, stored pageIndex or targetUrl.
 * Each lookup scans from the start and returns the first match, so with duplicate keys the earlier
 * page wins, and a null key or an empty list gives null. The setter swaps null for an empty list,
 * so the loops never meet a null list from it. The object parcels as its id followed by a typed
 * list of Content.
 */
package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import de.artifacts.purplekit.PKObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a content bundle in page order, with their lookups; a lookup that finds nothing
 * returns null.
 */
public class Index extends PKObject implements Parcelable {

    private List<Content> contents = new ArrayList<>();

    public Index() {
    }

    protected Index(final Parcel in) {
        setId(in.readString());
        contents = in.createTypedArrayList(Content.CREATOR);
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(final List<Content> contents) {
        this.contents = contents != null ? contents : new ArrayList<Content>();
    }

    public Content findContentById(final String id) {
        for (final Content content : contents) {
            // The null check sits inside the loop, so a null id still scans every page before
            // returning null.
            if (id != null && id.equals(content.getId())) {
                return content;
            }
        }
        return null;
    }

    public Content findContentByAlias(final String alias) {
        for (final Content content : contents) {
            if (alias != null && alias.equals(content.getAlias())) {
                return content;
            }
        }
        return null;
    }

    public Content findContentByPageIndex(final int pageIndex) {
        for (final Content content : contents) {
            // Compares the stored pageIndex, not the list position: a page stored with pageIndex 3
            // at position 0 is found by 3, not by 0.
            if (content.getPageIndex() == pageIndex) {
                return content;
            }
        }
        return null;
    }

    public Content findContentByTargetUrl(final String targetUrl) {
        for (final Content content : contents) {
            if (targetUrl != null && targetUrl.equals(content.getTargetUrl())) {
                return content;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(getId());
        // Written without class names, so the Parcel constructor must read it back with
        // Content.CREATOR.
        dest.writeTypedList(contents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Index> CREATOR = new Creator<Index>() {
        @Override
        public Index createFromParcel(final Parcel in) {
            return new Index(in);
        }

        @Override
        public Index[] newArray(final int size) {
            return new Index[size];
        }
    };
}
