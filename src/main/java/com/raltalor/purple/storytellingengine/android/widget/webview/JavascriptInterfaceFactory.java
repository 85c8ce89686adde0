package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.webkit.WebView;

/** Makes the object a web view exposes to its page under a JavaScript name. */
public interface JavascriptInterfaceFactory {

    Object create(WebView webView);
}
