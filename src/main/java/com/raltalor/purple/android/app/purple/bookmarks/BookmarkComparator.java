package com.raltalor.purple.android.app.purple.bookmarks;

import com.raltalor.purple.android.app.purple.bookmarks.Bookmark;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Locale;

public class BookmarkComparator implements Serializable, Comparator {
    public static final BookmarkComparator INSTANCE = new BookmarkComparator();
    private static final long serialVersionUID = -136436752496511185L;

    private BookmarkComparator() {
    }

    /**
     * The order is file name with nulls last, then URL, then position. Tied bookmarks need
     * non-null URL and position, or a NullPointerException is thrown.
     */
    public int compare(Bookmark bookmark, Bookmark bookmark2) {
        int compareContentNames = compareContentNames(bookmark, bookmark2);
        if (compareContentNames == 0) {
            compareContentNames = bookmark.getUrl().compareTo(bookmark2.getUrl());
            if (compareContentNames == 0) {
                return compareNamesThenPages(bookmark, bookmark2);
            }
        }
        return compareContentNames;
    }

    // Bookmarks without a content name sort last
    private int compareContentNames(Bookmark bookmark, Bookmark bookmark2) {
        String fileName = bookmark.getFileName();
        String fileName2 = bookmark2.getFileName();
        if (fileName == null && fileName2 != null) {
            return 1;
        }
        if (fileName != null && fileName2 == null) {
            return -1;
        }
        // Both names are null here, so they count as equal and the URL decides.
        if (fileName == null) {
            return 0;
        }
        return bookmark.getFileName().compareTo(bookmark2.getFileName());
    }

    private int compareNamesThenPages(Bookmark bookmark, Bookmark bookmark2) {
        Integer position = bookmark.getPosition();
        Integer position2 = bookmark2.getPosition();
        int compareTo = bookmark.getUrl().toLowerCase(Locale.ENGLISH).compareTo(bookmark2.getUrl().toLowerCase(Locale.ENGLISH));
        if (compareTo == 0) {
            return position.compareTo(position2);
        }
        return compareTo;
    }

    /**
     * This raw-type entry point casts, so a non-Bookmark argument throws ClassCastException.
     */
    @Override
    public int compare(Object obj, Object obj2) {
        return compare((Bookmark) obj, (Bookmark) obj2);
    }
}
