package com.raltalor.purple.android.commons.view.webview;

/**
 * How a web page is shown: inside the app's screens, or modal over them.
 */
public enum DisplayMode {
    EMBEDDED,
    MODAL;

    /**
     * Case is ignored; null or an unknown value gives EMBEDDED.
     */
    public static DisplayMode parse(String value) {
        for (DisplayMode mode : values()) {
            if (mode.name().equalsIgnoreCase(value)) {
                return mode;
            }
        }
        return EMBEDDED;
    }
}
