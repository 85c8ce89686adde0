/*
 * Adapts a SyncResult to an RxJava Consumer so that it can serve as the onNext handler of a
 * blocking subscription; as a raw Consumer, it receives items as Object.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.purple.model.entity.ChannelItem;

import io.reactivex.functions.Consumer;

/**
 * Records each received item as deleted in a SyncResult.
 */
final class SyncResultCollector implements Consumer {

    private final KioskSynchronizer.SyncResult result;

    private SyncResultCollector(final KioskSynchronizer.SyncResult result) {
        this.result = result;
    }

    static Consumer of(final KioskSynchronizer.SyncResult result) {
        return new SyncResultCollector(result);
    }

    @Override
    public void accept(final Object issue) {
        // A non-ChannelItem item throws ClassCastException, and nothing is recorded.
        result.addDeletedIssue((ChannelItem) issue);
    }
}
