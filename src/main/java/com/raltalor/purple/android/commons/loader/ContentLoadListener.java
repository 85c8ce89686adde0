package com.raltalor.purple.android.commons.loader;

/**
 * Receives the result of a content load on the main thread.
 */
public interface ContentLoadListener<T> {

    void onContentLoaded(T content);

    void showLoadFailure(Exception exception);
}
