/*
 * Untyped RxJava consumer that casts each emitted item to ContentBundle and hands it to the
 * channel article view's onContentLoaded. IssueContentPresenter subscribes it to its bundle loads.
 */
package com.raltalor.purple.android.presenter.storytelling.channels;

import com.raltalor.purple.android.commons.bundle.ContentBundle;

import io.reactivex.functions.Consumer;

final class ContentBundleConsumer implements Consumer {

    private final ChannelArticleView view;

    private ContentBundleConsumer(final ChannelArticleView view) {
        this.view = view;
    }

    static Consumer create(final ChannelArticleView view) {
        return new ContentBundleConsumer(view);
    }

    @Override
    public void accept(final Object bundle) {
        // Any item that is not a ContentBundle throws ClassCastException here.
        view.onContentLoaded((ContentBundle) bundle);
    }
}
