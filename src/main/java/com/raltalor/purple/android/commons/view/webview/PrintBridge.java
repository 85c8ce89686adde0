/*
 * Lets page JavaScript print the web view this bridge is attached to. It builds a print adapter
 * from the view and passes it to the system print manager with default attributes.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class PrintBridge {

    private final WebView webView;

    public PrintBridge(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void printWebView() {
        // JavaScript interface calls arrive off the UI thread, so the view work is posted to the
        // view's own thread.
        webView.post(() -> {
            PrintManager printManager = (PrintManager) com.google.common.base.Preconditions.checkNotNull(webView.getContext().getSystemService(Context.PRINT_SERVICE));
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(webView.getTitle(), printAdapter, new PrintAttributes.Builder().build());
        });
    }
}
