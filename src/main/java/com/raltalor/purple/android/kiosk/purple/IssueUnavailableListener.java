/*
 * Watches issue state changes, and when an issue turns UNAVAILABLE it logs the content id and
 * emits the shared RefreshEvent through the given Flowable emitter.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStateListener;

import io.reactivex.FlowableEmitter;

import kotlin.jvm.internal.Intrinsics;

final class IssueUnavailableListener implements IssueStateListener {
    final FlowableEmitter emitter;

    IssueUnavailableListener(FlowableEmitter flowableEmitter) {
        this.emitter = flowableEmitter;
    }

    @Override
    public final void onIssueStateChanged(String str, IssueState issueState) {
        Intrinsics.checkParameterIsNotNull(str, "contentId");
        Intrinsics.checkParameterIsNotNull(issueState, "newState");
        // Other states are ignored. Each UNAVAILABLE notification emits one event, even repeated
        // ones for the same content id.
        if (Intrinsics.areEqual(issueState, IssueState.UNAVAILABLE)) {
            KioskFragmentViewModel.Companion.getLogger().debug(new IssueRemovedLogMessage(str));
            this.emitter.onNext(KioskFragmentViewModel.RefreshEvent.INSTANCE);
        }
    }
}
