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
     * The order is presenter with nulls last, then content name, then page. Tied bookmarks need
     * non-null content name and page, or a NullPointerException is thrown.
     */
    public int compare(Bookmark bookmark, Bookmark bookmark2) {
        int compareContentNames = compareContentNames(bookmark, bookmark2);
        if (compareContentNames == 0) {
            compareContentNames = bookmark.getContentName().compareTo(bookmark2.getContentName());
            if (compareContentNames == 0) {
                return compareNamesThenPages(bookmark, bookmark2);
            }
        }
        return compareContentNames;
    }

    // Bookmarks without a presenter sort last
    private int compareContentNames(Bookmark bookmark, Bookmark bookmark2) {
        String fileName = bookmark.getPresenter();
        String fileName2 = bookmark2.getPresenter();
        if (fileName == null && fileName2 != null) {
            return 1;
        }
        if (fileName != null && fileName2 == null) {
            return -1;
        }
        // Both names are null here, so they count as equal and the content name decides.
        if (fileName == null) {
            return 0;
        }
        return bookmark.getPresenter().compareTo(bookmark2.getPresenter());
    }

    private int compareNamesThenPages(Bookmark bookmark, Bookmark bookmark2) {
        Integer position = bookmark.getPage();
        Integer position2 = bookmark2.getPage();
        int compareTo = bookmark.getContentName().toLowerCase(Locale.ENGLISH).compareTo(bookmark2.getContentName().toLowerCase(Locale.ENGLISH));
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
