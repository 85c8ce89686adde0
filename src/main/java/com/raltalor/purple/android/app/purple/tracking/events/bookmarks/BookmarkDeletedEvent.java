package com.raltalor.purple.android.app.purple.tracking.events.bookmarks;

import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

public class BookmarkDeletedEvent extends TrackActionEvent {

    /**
     * A bookmark's content id and name are its title and URL as a library item.
     */
    public BookmarkDeletedEvent(LibraryItem bookmark) {
        super("BOOKMARK_DELETED");
        putParameter("CONTENT_ID", bookmark.getTitle());
        putParameter("CONTENT_NAME", bookmark.getUrl());
        putParameter("PAGE_INDEX", String.valueOf(bookmark.getPosition()));
    }
}
