/*
 * Single callback for reacting to a web view being closed.
 */
package com.raltalor.purple.android.commons.view.webview;

public interface WebViewCloseListener {
    void onClose();
}
