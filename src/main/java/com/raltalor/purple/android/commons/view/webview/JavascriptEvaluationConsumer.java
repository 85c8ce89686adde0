/*
 * Adapts a PurpleWebView to an RxJava Consumer so that stream items are evaluated as scripts.
 */
package com.raltalor.purple.android.commons.view.webview;

import io.reactivex.functions.Consumer;

final class JavascriptEvaluationConsumer implements Consumer {

    private final PurpleWebView webView;

    private JavascriptEvaluationConsumer(PurpleWebView webView) {
        this.webView = webView;
    }

    static Consumer create(PurpleWebView webView) {
        return new JavascriptEvaluationConsumer(webView);
    }

    @Override
    public void accept(Object o) {
        // Items must be Strings; anything else fails the cast.
        webView.evaluateJavascript((String) o);
    }

}
