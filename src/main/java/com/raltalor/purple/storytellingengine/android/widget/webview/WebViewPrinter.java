/*
 * Bridge that lets page JavaScript print the web view. printWebView first marks the
 * StorytellingWebView to prevent unloading, then on API 19 and up posts a task to the view that
 * creates a print document adapter and hands it to the system PrintManager, using the page title
 * as job name and default print attributes. Below API 19 only the unload flag is set.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.common.base.Preconditions;

/**
 * The JavaScript interface that allows printing of the WebView within the WebKit.
 *
 */
public class WebViewPrinter {

    /**
     * The WebView associated with the interface.
     */
    private final WebView webView;

    /**
     * Receives the unload flag when printing starts.
     */
    private final StorytellingWebView storytellingWebView;

    /**
     * Instantiates a new WebViewPrinter.
     *
     * @param webView the associated WebView
     */
    public WebViewPrinter(final WebView webView,
            final StorytellingWebView storytellingWebView) {
        this.webView = webView;
        this.storytellingWebView = storytellingWebView;
    }

    /**
     * Prints the {@link android.webkit.WebView}.
     */
    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    public void printWebView() {
        storytellingWebView.setPreventUnload(true);

        if (Build.VERSION.SDK_INT >= 19) {
            // JavascriptInterface methods run off the UI thread, and WebView calls must be made on
            // it, hence the post.
            webView.post(() -> {
                // Throws if the context returns no print service.
                PrintManager printManager = (PrintManager) Preconditions.checkNotNull(webView.getContext()
                        .getSystemService(Context.PRINT_SERVICE));

                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
                printManager.print(webView.getTitle(), printAdapter, new PrintAttributes
                        .Builder().build());
            });
        }
    }
}
