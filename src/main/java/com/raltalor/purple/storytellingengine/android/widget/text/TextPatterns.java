package com.raltalor.purple.storytellingengine.android.widget.text;

/** Regular expressions for text frame markup. */
public final class TextPatterns {

    /** Characters dropped before conversion: carriage returns, zero-width spaces and byte order marks. */
    public static final String IGNORED_CHARACTERS = "[\\r\\u200B\\uFEFF]";

    private TextPatterns() {
    }
}
