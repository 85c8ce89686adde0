/*
 * Builds the log text for showError lazily, so the error message is read only when the logger
 * evaluates it.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ShowErrorMessage extends Lambda<String> implements Function0<String> {
    final Throwable error;

    public final String buildMessage() {
        return "showError[error=" + error.getMessage() + "]";
    }

    ShowErrorMessage(Throwable error) {
        super(0);
        this.error = error;
    }

    @Override
    public String invoke() {
        return this.buildMessage();
    }
}
