/*
 * View contract for the kiosk screen: content loader callbacks plus one error display.
 */
package com.raltalor.purple.android.presenter.storytelling.kiosk;

import com.raltalor.purple.android.presenter.storytelling.ContentLoaderCallback;

public interface KioskView extends ContentLoaderCallback {

    void showError();

}
