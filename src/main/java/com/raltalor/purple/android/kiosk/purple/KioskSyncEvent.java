/*
 * Describes one step of a kiosk sync and cannot be changed once built. The factories fill only the
 * fields that fit the state: kiosk only for KIOSK_AVAILABLE, and errorType and exception only for
 * ERROR. Every other field is null, so callers should check getState before reading the other
 * getters.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager.ErrorType;
import com.raltalor.purple.android.kiosk.purple.model.entity.Kiosk;

/**
 * Event which informs listeners about kiosk sync state (started, finished, new kiosk, error)
 */
public class KioskSyncEvent {

    public enum SyncState {
        KIOSK_AVAILABLE,
        ERROR,
        STARTED,
        FINISHED
    }

    private final SyncState state;

    private final ErrorType errorType;

    private final Exception exception;

    private final Kiosk kiosk;

    public static KioskSyncEvent started() {
        return new KioskSyncEvent(SyncState.STARTED);
    }

    public static KioskSyncEvent kioskAvailable(Kiosk kiosk) {
        return new KioskSyncEvent(SyncState.KIOSK_AVAILABLE, kiosk);
    }

    public static KioskSyncEvent finished() {
        return new KioskSyncEvent(SyncState.FINISHED);
    }

    /**
     * The kiosk is left null, and errorType and exception may themselves be null if the caller
     * passes null.
     */
    public static KioskSyncEvent failed(ErrorType errorType, Exception exception) {
        return new KioskSyncEvent(SyncState.ERROR, null, errorType, exception);
    }

    private KioskSyncEvent(SyncState state) {
        this(state, null, null, null);
    }

    private KioskSyncEvent(SyncState state, Kiosk kiosk) {
        this(state, kiosk, null, null);
    }

    /**
     * Every factory reaches this constructor, which stores whatever it is given without checks.
     */
    private KioskSyncEvent(SyncState state, Kiosk kiosk, ErrorType errorType, Exception exception) {
        this.state = state;
        this.kiosk = kiosk;
        this.errorType = errorType;
        this.exception = exception;
    }

    public SyncState getState() {
        return this.state;
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public Exception getException() {
        return this.exception;
    }

    public Kiosk getKiosk() {
        return this.kiosk;
    }
}
