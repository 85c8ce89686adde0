/*
 * Supplies the fixed debug text logged after subscriptions are verified. The one shared instance's
 * invoke() returns it, so the logger can build the message only when needed.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PurchasesRestoredLogMessage extends Lambda implements Function0 {
    public static final PurchasesRestoredLogMessage INSTANCE = new PurchasesRestoredLogMessage();

    @Override
    public Object invoke() {
        return message();
    }

    PurchasesRestoredLogMessage() {
        super(0);
    }

    public final String message() {
        return "Purchases restored, trigger refresh of list";
    }
}
