/*
 * Keeps the display settings in volatile fields: app code writes them through the setters and the
 * page reads them through the JavascriptInterface getters, which WebView calls on its own bridge
 * thread.
 */
package com.raltalor.purple.android.commons.view.webview;

import android.webkit.JavascriptInterface;

/**
 * The _appBrowser bridge: tells the page how the browser around it is shown.
 */
public class AndroidContentManager {

    /**
     * Until set: embedded, with no title bar, no controls and no status bar.
     */
    private volatile DisplayMode displayMode = DisplayMode.EMBEDDED;

    private volatile boolean titleBar;

    private volatile boolean controls;

    private volatile boolean statusBar;

    @JavascriptInterface
    public String getDisplayMode() {
        // The page receives the enum name, "EMBEDDED" or "MODAL", which DisplayMode.parse reads
        // back ignoring case.
        return displayMode.name();
    }

    @JavascriptInterface
    public boolean hasTitleBar() {
        return titleBar;
    }

    @JavascriptInterface
    public boolean hasControls() {
        return controls;
    }

    @JavascriptInterface
    public boolean hasStatusBar() {
        return statusBar;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }

    public void setControls(boolean controls) {
        this.controls = controls;
    }

    public void setStatusBar(boolean statusBar) {
        this.statusBar = statusBar;
    }
}
