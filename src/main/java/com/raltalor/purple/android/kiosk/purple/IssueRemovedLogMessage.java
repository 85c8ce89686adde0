/*
 * Builds the debug message logged when an issue becomes unavailable, embedding the content id
 * captured at construction. invoke() returns it so the logger can build it on demand.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class IssueRemovedLogMessage extends Lambda implements Function0 {
    final String contentId;

    @Override
    public Object invoke() {
        return message();
    }

    IssueRemovedLogMessage(String str) {
        super(0);
        this.contentId = str;
    }

    public final String message() {
        return "Issue " + this.contentId + " removed, trigger refresh of list";
    }
}
