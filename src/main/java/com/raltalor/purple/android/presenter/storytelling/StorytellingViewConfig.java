/*
 * Holds the display options for one storytelling piece, combining the content's identity from the
 * argument bundle with bookmark and table-of-contents switches from resources. All fields are
 * final and set in the constructor, then read back through getters; isTocButtonEnabled is the only
 * getter that combines two fields.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.google.common.base.Preconditions;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;

public class StorytellingViewConfig {

    private final String pageTitle;

    private final String contentName;

    private final int contentVersion;

    private final String contentAlias;

    private final ContentBundle contentBundle;

    private final boolean bookmarksEnabled;

    private final boolean bookmarkIconEnabled;

    private final boolean bookmarkToggleEnabled;

    private final String bookmarksImageType;

    private final boolean tocEnabled;
    private final boolean disableTocButton;
    private final TocStyle tocStyle;
    private final boolean tocPageLabelsEnabled;

    public StorytellingViewConfig(
            String contentId,
            String contentName,
            int contentVersion,
            String contentAlias,
            ContentBundle contentBundle,
            boolean bookmarksEnabled,
            boolean bookmarkIconEnabled,
            boolean bookmarkToggleEnabled,
            String bookmarksImageType,
            boolean tocEnabled,
            boolean disableTocButton,
            TocStyle tocStyle,
            boolean tocPageLabelsEnabled) {
        // Id, name and bundle must be non-null, otherwise NullPointerException; alias and
        // bookmarksImageType may be null.
        Preconditions.checkNotNull(contentId);
        Preconditions.checkNotNull(contentName);
        Preconditions.checkNotNull(contentBundle);

        // The id is kept in the pageTitle field and returned by getContentId.
        this.pageTitle = contentId;
        this.contentName = contentName;
        this.contentVersion = contentVersion;
        this.contentAlias = contentAlias;
        this.contentBundle = contentBundle;

        this.bookmarksEnabled = bookmarksEnabled;
        this.bookmarkIconEnabled = bookmarkIconEnabled;
        this.bookmarkToggleEnabled = bookmarkToggleEnabled;
        this.bookmarksImageType = bookmarksImageType;
        this.tocEnabled = tocEnabled;
        this.disableTocButton = disableTocButton;
        this.tocStyle = tocStyle;
        this.tocPageLabelsEnabled = tocPageLabelsEnabled;
    }

    public String getContentId() {
        return pageTitle;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentAlias() {
        return this.contentAlias;
    }

    public ContentBundle getContentBundle() {
        return contentBundle;
    }

    public boolean isBookmarksEnabled() {
        return bookmarksEnabled;
    }

    public boolean isBookmarkIconEnabled() {
        return bookmarkIconEnabled;
    }

    public boolean isBookmarkToggleEnabled() {
        return bookmarkToggleEnabled;
    }

    public boolean isTocButtonEnabled() {
        // The button shows only when resources enable the TOC and the bundle did not disable it:
        // tocEnabled true with disableTocButton true gives false.
        return tocEnabled && !disableTocButton;
    }

    public String getBookmarksImageType() {
        return this.bookmarksImageType;
    }

    public TocStyle getTocStyle() {
        return tocStyle;
    }

    public boolean isTocPageLabelsEnabled() {
        return tocPageLabelsEnabled;
    }
}
