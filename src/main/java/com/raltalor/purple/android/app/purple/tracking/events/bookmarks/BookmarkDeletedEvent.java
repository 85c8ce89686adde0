/*
 * An action event named BOOKMARK_DELETED, built from a LibraryItem. Event parameters are text, so
 * the page is converted with String.valueOf: page 12 is sent as "12".
 */
package com.raltalor.purple.android.app.purple.tracking.events.bookmarks;

import com.raltalor.purple.android.app.store.LibraryItem;
import com.raltalor.purple.android.app.tracking.action.TrackActionEvent;

public class BookmarkDeletedEvent extends TrackActionEvent {

    /**
     * Reports the bookmark's content id, content name and page.
     */
    public BookmarkDeletedEvent(LibraryItem bookmark) {
        super("BOOKMARK_DELETED");
        putParameter("CONTENT_ID", bookmark.getContentId());
        putParameter("CONTENT_NAME", bookmark.getContentName());
        putParameter("PAGE_INDEX", String.valueOf(bookmark.getPage()));
    }
}
