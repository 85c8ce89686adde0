/*
 * Builds the log text reporting that the publication with the captured id could not be selected.
 * invoke() returns it so the logger can produce it lazily.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PublicationSelectionErrorLogMessage extends Lambda implements Function0 {
    final String publicationId;

    @Override
    public Object invoke() {
        return message();
    }

    PublicationSelectionErrorLogMessage(String str) {
        super(0);
        this.publicationId = str;
    }

    public final String message() {
        return "Could not select publication with id " + this.publicationId;
    }
}
