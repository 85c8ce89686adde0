/*
 * Checked exception that carries an integer error code and a message. The fields have Gson
 * serialized names, so a JSON error body with "errorCode" and "errorMessage" keys can be read into
 * it. describe(Context) turns the code into a localized string resource.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.app.purple.AppResources;

public class EntitlementException extends Exception {

    private static final long serialVersionUID = -83378676346268299L;

    @SerializedName(ErrorCode.SERIALIZED_NAME)
    private final Integer errorCode;

    @SerializedName(ErrorMessage.SERIALIZED_NAME)
    private final String errorMessage;

    /**
     * The no-argument form uses the generic ERROR code and an empty message, so describe() falls
     * back to the unknown-error string.
     */
    public EntitlementException() {
        errorCode = ErrorCode.ERROR;
        errorMessage = "";
    }

    /**
     * The message is stored both as the Throwable detail message and in errorMessage, so
     * getMessage() and getErrorMessage() return the same text.
     */
    public EntitlementException(final Integer errorCode, final String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorMessage = message;
    }

    public EntitlementException(final Integer errorCode, final String detailMessage,
            final Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
        this.errorMessage = detailMessage;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String describe(Context context) {
        // The switch unboxes the Integer code, so a null errorCode given to a constructor makes
        // this line throw a NullPointerException.
        switch (getErrorCode()) {
            case ErrorCode.ERROR:
                // Only for the generic ERROR code is a non-empty server message shown as it is.
                // For example, code 1 with "Quota reached" returns that text, and code 1 with ""
                // returns the unknown-error string.
                return TextUtils.isEmpty(errorMessage) ? context
                    .getString(AppResources.string.entitlement_error_unknown)
                    : errorMessage;
            case ErrorCode.SYSTEM_ERROR:
                return context.getString(AppResources.string.entitlement_error_system);
            case ErrorCode.WRONG_PASSWORD:
                return context.getString(AppResources.string.entitlement_error_wrong_password);
            case ErrorCode.PARAMETER_ERROR:
                return context.getString(AppResources.string.entitlement_error_parameter);
            case ErrorCode.AUTHENTICATION_ERROR:
                return context.getString(AppResources.string.entitlement_error_authentication_error);
            case ErrorCode.USER_DEACTIVATED:
                return context.getString(AppResources.string.entitlement_error_user_deactivated);
            case ErrorCode.INSTALLATION_LIMIT_EXCEEDED:
                return context.getString(AppResources.string.entitlement_error_installation_limit_exceeded);
            case ErrorCode.WRONG_CREDENTIALS:
                return context.getString(AppResources.string.entitlement_error_wrong_credentials);
            // Any code outside 1 to 8, such as 0 or 9, is shown as the unknown-error string.
            default:
                return context.getString(AppResources.string.entitlement_error_unknown);
        }
    }

    /**
     * Numeric error codes used by describe(). They are private, so callers compare getErrorCode()
     * against raw numbers.
     */
    private abstract static class ErrorCode {
        private static final String SERIALIZED_NAME = "errorCode";

        private static final int ERROR = 1;
        private static final int WRONG_CREDENTIALS = 2;
        private static final int USER_DEACTIVATED = 3;
        private static final int AUTHENTICATION_ERROR = 4;
        private static final int WRONG_PASSWORD = 5;
        private static final int INSTALLATION_LIMIT_EXCEEDED = 6;
        private static final int SYSTEM_ERROR = 7;
        private static final int PARAMETER_ERROR = 8;
    }

    private abstract static class ErrorMessage {
        /**
         * JSON key that maps to errorMessage.
         */
        private static final String SERIALIZED_NAME = "errorMessage";
    }
}
