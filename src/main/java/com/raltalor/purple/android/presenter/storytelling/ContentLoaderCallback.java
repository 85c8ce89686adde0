/*
 * Callback for a content loader: showProgress while loading, then onContentLoaded with the loaded
 * bundle.
 */
package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.android.commons.bundle.ContentBundle;

public interface ContentLoaderCallback {

    void showProgress();

    void onContentLoaded(ContentBundle bundle);

}
