/*
 * Adapts an RxJava Consumer so that each emitted Issue is recorded as deleted on the given
 * KioskSynchronizer.SyncResult.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;
import com.raltalor.purple.android.kiosk.purple.model.entity.Issue;

import io.reactivex.functions.Consumer;

final class IssueConsumer implements Consumer {
    private final KioskSynchronizer.SyncResult target;

    private IssueConsumer(KioskSynchronizer.SyncResult syncResult) {
        this.target = syncResult;
    }

    static Consumer create(KioskSynchronizer.SyncResult syncResult) {
        return new IssueConsumer(syncResult);
    }

    @Override
    public void accept(Object obj) {
        // Every element must be an Issue; any other type fails the cast with ClassCastException.
        this.target.addDeletedIssue((ChannelItem) ((Issue) obj));
    }
}
