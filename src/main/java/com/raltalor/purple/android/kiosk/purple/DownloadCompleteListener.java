/*
 * Turns content-package state changes into list refresh signals. When a package reaches
 * DOWNLOAD_COMPLETE, it logs a debug message and pushes the shared RefreshEvent into the Flowable
 * emitter it was built with.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.content.ContentManagerListenerAdapter;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;

import io.reactivex.FlowableEmitter;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadCompleteListener extends ContentManagerListenerAdapter {
    /**
     * Receives one RefreshEvent for each transition into DOWNLOAD_COMPLETE reported to this
     * listener.
     */
    final FlowableEmitter emitter;

    DownloadCompleteListener(FlowableEmitter flowableEmitter) {
        this.emitter = flowableEmitter;
    }

    @Override
    public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState contentPackageState, ContentPackageState contentPackageState2, Object obj) {
        Intrinsics.checkParameterIsNotNull(contentPackage, "contentPackage");
        Intrinsics.checkParameterIsNotNull(contentPackageState, "oldState");
        Intrinsics.checkParameterIsNotNull(contentPackageState2, "newState");
        // Only the new state is tested, so a move from any old state into DOWNLOAD_COMPLETE
        // triggers a refresh, and every other transition is ignored.
        if (Intrinsics.areEqual(contentPackageState2, ContentPackageState.DOWNLOAD_COMPLETE)) {
            KioskFragmentViewModel.Companion.getLogger().debug(DownloadCompleteLogMessage.INSTANCE);
            this.emitter.onNext(KioskFragmentViewModel.RefreshEvent.INSTANCE);
        }
    }
}
