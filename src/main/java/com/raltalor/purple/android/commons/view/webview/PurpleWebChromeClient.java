/*
 * Passes each overridden WebChromeClient callback on to the delegate given to setDelegate.
 * Callbacks without a result do nothing while there is no delegate, and those returning a boolean
 * fall back to the superclass, whose result tells WebView whether the event was handled.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Forwards the callbacks to an optional delegate; without one the WebChromeClient defaults apply.
 */
public class PurpleWebChromeClient extends WebChromeClient {

    private final WebView webView;

    /**
     * Null until setDelegate is called; setting null again turns forwarding off.
     */
    private WebChromeClient delegate;

    public PurpleWebChromeClient(WebView webView) {
        this.webView = webView;
    }

    /**
     * Replaces any earlier delegate; each callback reads the field when it runs, so the change
     * applies from the next event.
     */
    public void setDelegate(WebChromeClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (delegate != null) {
            delegate.onReceivedIcon(view, icon);
        }
    }

    /**
     * Without a delegate the request is dropped and the callback is never called.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (delegate != null) {
            delegate.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        if (delegate != null) {
            delegate.onHideCustomView();
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The superclass returns false, which leaves the WebView to show its own alert.
        return delegate != null ? delegate.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // As with alerts, false from the superclass leaves the confirm to the WebView.
        return delegate != null ? delegate.onJsConfirm(view, url, message, result) : super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // The same fallback applies to prompts: false lets the WebView handle it.
        return delegate != null ? delegate.onJsPrompt(view, url, message, defaultValue, result)
                : super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // The superclass returns false, so the message is not marked as handled.
        return delegate != null ? delegate.onConsoleMessage(consoleMessage) : super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onCloseWindow(WebView window) {
        if (delegate != null) {
            delegate.onCloseWindow(window);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The superclass returns false, so no new window is opened unless a delegate handles
        // resultMsg.
        return delegate != null ? delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                : super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
}
