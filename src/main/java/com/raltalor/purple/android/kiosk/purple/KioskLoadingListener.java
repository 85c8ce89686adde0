/*
 * Reports kiosk sync progress as a Boolean loading flag on an Observable emitter: true when a sync
 * starts, and false when it finishes or fails. Category selection, kiosk unavailability and kiosk
 * updates emit nothing.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

import io.reactivex.ObservableEmitter;

import kotlin.jvm.internal.Intrinsics;

public final class KioskLoadingListener implements KioskManager.KioskListener {
    final ObservableEmitter emitter;

    @Override
    public void onCategorySelectionNeeded() {
    }

    @Override
    public void onKioskNotAvailable() {
    }

    KioskLoadingListener(ObservableEmitter sVar) {
        this.emitter = sVar;
    }

    @Override
    public void onKioskSyncStarted() {
        this.emitter.onNext(Boolean.valueOf(true));
    }

    @Override
    public void onKioskSyncFinished() {
        this.emitter.onNext(Boolean.valueOf(false));
    }

    @Override
    public void onKioskSyncError(KioskManager.ErrorType errorType, Exception exception, Kiosk kiosk) {
        // Throws if errorType or error is null, before false is emitted. The kiosk argument is
        // neither checked nor used.
        Intrinsics.checkParameterIsNotNull(errorType, "errorType");
        Intrinsics.checkParameterIsNotNull(exception, "error");
        // A failed sync still emits false, so subscribers see loading end after an error just as
        // after success.
        this.emitter.onNext(Boolean.valueOf(false));
    }

    @Override
    public void onKioskUpdated(Kiosk kiosk) {
        Intrinsics.checkParameterIsNotNull(kiosk, "kiosk");
    }
}
