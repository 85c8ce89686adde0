package com.raltalor.purple.android.presenter.storytelling;

/**
 * Whether the storytelling presenter shows kiosk issues or channel articles.
 */
public enum PresenterMode {
    KIOSK,
    CHANNEL
}
