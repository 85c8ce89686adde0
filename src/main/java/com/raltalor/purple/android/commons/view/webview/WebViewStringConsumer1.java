/*
 * Rx consumer that casts each emitted value to String and evaluates it as JavaScript in the given
 * PurpleWebView; non-string items fail the cast.
 */
package com.raltalor.purple.android.commons.view.webview;

import io.reactivex.functions.Consumer;

final class WebViewStringConsumer1 implements Consumer {

    private final PurpleWebView webView;

    private WebViewStringConsumer1(PurpleWebView webView) {
        this.webView = webView;
    }

    static Consumer of(PurpleWebView webView) {
        return new WebViewStringConsumer1(webView);
    }

    @Override
    public void accept(Object o) {
        webView.evaluateJavascript((String) o);
    }
}
