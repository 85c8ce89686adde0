/*
 * Contract for turning a font name into a Typeface or a local File, for downloading a font as an
 * Observable of its File, and for reporting start or failure to the FontListener that was set.
 */
package com.raltalor.purple.android.app;

import android.graphics.Typeface;

import java.io.File;

import io.reactivex.Observable;

public interface FontLoader {
    Typeface loadTypeface(String fontName);

    void setFontListener(FontListener fontListener);

    Observable<File> downloadFont(String fontName);

    File getFontFile(String fontName);

    interface FontListener {
        void onResult(boolean downloadStarted);

        void onError(Exception exception);
    }
}
