/*
 * Supplies the fixed debug text logged when a download completes. The single shared instance is
 * passed to the logger, whose call to invoke() returns the string.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DownloadCompleteLogMessage extends Lambda implements Function0 {
    public static final DownloadCompleteLogMessage INSTANCE = new DownloadCompleteLogMessage();

    @Override
    public Object invoke() {
        return message();
    }

    DownloadCompleteLogMessage() {
        super(0);
    }

    public final String message() {
        return "Issue downloaded, trigger refresh of list";
    }
}
