/*
 * Supplies the constant message logged when a kiosk intent arrives while the fragment is not
 * resumed, as a shared zero-argument message supplier.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NotResumedMessage extends Lambda<String> implements Function0<String> {
    final static NotResumedMessage instance = new NotResumedMessage();

    private NotResumedMessage() {
        super(0);
    }

    @Override
    public String invoke() {
        return "Cannot execute handleKioskIntent when not resumed";
    }
}
