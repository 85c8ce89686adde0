package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.status.AppStatusResult;

/**
 * Errors that stop the app start.
 */
public final class AppErrors {

    private AppErrors() {
    }

    /**
     * The backend status could not be confirmed (offline, unknown answer, locale change).
     */
    public static class StatusException extends Exception {

        private final AppStatusResult statusResult;

        public StatusException(AppStatusResult statusResult) {
            super("App status " + statusResult.getResponseCode());
            this.statusResult = statusResult;
        }

        public AppStatusResult getStatusResult() {
            return statusResult;
        }
    }
}
