package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.presenter.storytelling.ContentLoaderCallback;

/**
 * The view of {@link IssueContentPresenter}: download progress, the article, and its error states.
 */
public interface ChannelArticleView extends ContentLoaderCallback {

    /** The local files are gone; the kiosk is refreshed. */
    void showLoadError();

    void showError();

    void showNotEnoughSpace();

    void showNoConnection();

    /** A newer version than the local one is available. */
    void showOutdatedIssue();

    void showPaidArticleError();

    void setProgress(boolean indeterminate, int progress);

    void dismissSnackbar();

    void closeActivity();
}
