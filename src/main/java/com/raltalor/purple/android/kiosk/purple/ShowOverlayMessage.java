/*
 * Supplies the constant debug message for showing the no-connection overlay, passed to the logger
 * as a shared zero-argument message supplier.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowOverlayMessage extends Lambda<String> implements Function0<String> {
    final static ShowOverlayMessage instance = new ShowOverlayMessage();

    private ShowOverlayMessage() {
        super(0);
    }

    @Override
    public String invoke() {
        return "showNoConnectionOverlay";
    }
}
