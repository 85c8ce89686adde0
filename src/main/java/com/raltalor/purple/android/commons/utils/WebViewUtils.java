package com.raltalor.purple.android.commons.utils;

import android.webkit.WebView;

public final class WebViewUtils {

    private WebViewUtils() {
    }

    /**
     * Runs the script in the page; must be called on the main thread.
     */
    public static void evaluateJavascript(WebView webView, String script) {
        webView.evaluateJavascript(script, null);
    }
}
