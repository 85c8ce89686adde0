/*
 * Wraps a PurpleWebView in a Runnable whose run calls onClose, so the close can be handed to a
 * scheduler.
 */
package com.raltalor.purple.android.commons.view.webview;

final class CloseViewRunnable implements Runnable {

    private final PurpleWebView webView;

    private CloseViewRunnable(PurpleWebView webView) {
        this.webView = webView;
    }

    static Runnable of(PurpleWebView webView) {
        return new CloseViewRunnable(webView);
    }

    @Override
    public void run() {
        webView.onClose();
    }
}
