package com.raltalor.purple.android.presenter.storytelling;

import android.net.Uri;

import com.raltalor.purple.android.commons.bundle.Content;
import com.raltalor.purple.android.commons.bundle.ContentBundle;
import com.raltalor.purple.android.presenter.storytelling.toc.TocOptions;
import com.raltalor.purple.storytellingengine.android.PageState;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;

/**
 * UI component of the {@code StorytellingPresenter}.
 */
public interface StorytellingView2 {

    /**
     * Show the given content
     *
     * @param content which will be shown in the UI component
     */
    void showContent(final Content content);

    /**
     * Show the given content and jump to the given target
     *
     * @param content    target content which will be shown
     * @param jumpTarget target which will be jumped to after content has been shown
     */
    void showContentAt(final Content content, final JumpTarget jumpTarget);

    /**
     * Show the given ContentBundle
     *
     * @param contentBundle ContentBundle to be shown
     */
    void showContentBundle(final ContentBundle contentBundle);

    /**
     * Show the given ToC configuration
     *
     * @param tocViewOptions ToC configuration
     */
    void showViewConfig(final TocOptions tocViewOptions);

    /**
     * Used to present the URL of a web action whose target is external.
     */
    void showMessage(final String message);

    /**
     * Jump to the element with the given identifier on the current page using the given alignment
     *
     * @param range                  identifier of the target element
     * @param jumpToElementAlignment alignment of the target element
     */
    void jumpToFragment(final String range, final JumpToElementAlignment jumpToElementAlignment);

    /**
     * Share the given text and url
     *
     * @param htmlBody text to share
     * @param url      url to share
     */
    void shareContent(final String htmlBody, final String url);

    /**
     * Open the given web URL in the view component
     *
     * @param url                  which will be opened
     * @param isInternal           if the url will be opened internally or externally
     * @param shouldShowToolbar    if the toolbar is shown
     * @param shouldShowNavigation if the navigation is shown
     * @param shouldShowFullscreen if the fullscreen option is shown
     * @param isModal              if the url will be opened modally
     */
    void openWebUrl(final String url, final boolean isInternal, final boolean shouldShowToolbar, final boolean shouldShowNavigation, final boolean shouldShowFullscreen, final boolean isModal);

    /**
     * Set the check mark state of the bookmark icon
     *
     * @param checked state of the icon
     */
    void setBookmarkChecked(final boolean checked);

    /**
     * Returns true when the view opened the URI itself. On false, the presenter passes the URL to
     * the action URL manager.
     */
    boolean tryOpenUri(final Uri uri, final boolean animate, final boolean isModal);

    void openExternalFile(final String path);

    void showTableOfContents();

    /**
     * May return null. The presenter then skips bookmarking and jump tracking falls back to no
     * content.
     */
    Content getCurrentContent();

    void showLoadError();

    /**
     * Combined with the bookmark toggle setting to decide whether the repository is queried.
     */
    boolean isBookmarked();

    void showBookmarkAdd();

    void showBookmarkRemove();

    /**
     * Its state bytes are stored as bookmark data and compared to spot duplicates. Reading them
     * may throw IOException.
     */
    PageState getPageState();

    void showNavigation();
}
