/*
 * Wraps a PurpleWebView as an RxJava Consumer that runs each received item as a script.
 */
package com.raltalor.purple.android.commons.view.webview;

import io.reactivex.functions.Consumer;

final class ScriptEvaluationConsumer implements Consumer {

    private final PurpleWebView webView;

    private ScriptEvaluationConsumer(PurpleWebView webView) {
        this.webView = webView;
    }

    static Consumer create(PurpleWebView webView) {
        return new ScriptEvaluationConsumer(webView);
    }

    @Override
    public void accept(Object o) {
        // A non-String item fails the cast before any evaluation.
        webView.evaluateJavascript((String) o);
    }

}
