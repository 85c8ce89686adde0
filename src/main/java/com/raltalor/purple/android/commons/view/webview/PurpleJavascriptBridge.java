/*
 * Gives page JavaScript a way to close the hosting PurpleWebView on the Android main thread, and a
 * source of random UUID strings to use as callback ids.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

import java.util.UUID;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PurpleJavascriptBridge {

    private static final Logger logger = LoggerFactory.getLogger(PurpleJavascriptBridge.class);

    private final PurpleWebView webView;

    public PurpleJavascriptBridge(PurpleWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void closeView() {
        // Bridge calls arrive on a background thread, so onClose is scheduled on the main thread.
        AndroidSchedulers.mainThread().scheduleDirect(CloseViewRunnable.of(webView));
    }

    @JavascriptInterface
    public String generateCallbackId() {
        return UUID.randomUUID().toString();
    }
}
