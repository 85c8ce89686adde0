/*
 * Immutable value holding one status outcome: an AppGuardResponseCode, the HTTP code behind it, an
 * optional message and an optional backend config. Instances come only from the static factories,
 * and each factory fixes the pairing of code and HTTP status. The private constructor rules out
 * other combinations.
 */
package com.raltalor.purple.android.app.purple.status;

import com.raltalor.purple.android.app.config.AppConfig;

import java.io.Serializable;

/**
 * Serializable, so a stored AppConfig must be serializable too for the whole result to
 * serialize.
 */
public class AppStatusResult implements Serializable {

    private static final long serialVersionUID = -8180445895631932970L;

    private final AppGuardResponseCode responseCode;

    private final String message;

    private final AppConfig config;

    /**
     * Set to -1 for results not tied to an HTTP response (locale changed, offline); unknownError
     * keeps the real code, e.g. 500.
     */
    private final int httpCode;

    public static AppStatusResult ok(final AppConfig config) {
        return new AppStatusResult(AppGuardResponseCode.OK, 200, null, config);
    }

    public static AppStatusResult forbidden() {
        return new AppStatusResult(AppGuardResponseCode.FORBIDDEN, 403, null, null);
    }

    /**
     * The message holds the update URL, read from the 426 error body or from preferences. It may
     * be null, or empty when taken from the preference default.
     */
    public static AppStatusResult updateRequired(final String message) {
        return new AppStatusResult(AppGuardResponseCode.UPDATE_REQUIRED, 426, message, null);
    }

    public static AppStatusResult unknownError(final int httpCode) {
        return new AppStatusResult(AppGuardResponseCode.UNKNOWN, httpCode, null, null);
    }

    public static AppStatusResult localeChanged() {
        return new AppStatusResult(AppGuardResponseCode.LOCALE_CHANGED, -1, null, null);
    }

    public static AppStatusResult offline() {
        return new AppStatusResult(AppGuardResponseCode.OFFLINE, -1, null, null);
    }

    private AppStatusResult(final AppGuardResponseCode responseCode, final int httpCode, final String message, final AppConfig config) {
        this.responseCode = responseCode;
        this.message = message;
        this.config = config;
        this.httpCode = httpCode;
    }

    public AppGuardResponseCode getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public AppConfig getConfig() {
        return config;
    }
}
