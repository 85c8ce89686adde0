package com.raltalor.purple.android.app.error;

/**
 * The code and message from the service are kept in their own fields and are not passed to the
 * Exception superclass. getMessage() therefore returns null; read getErrorMessage() instead.
 */
public class ServiceException extends Exception {

    private final String errorCode;

    private final String errorMessage;

    private final boolean retryable;

    /**
     * Creates a new {@link ServiceException} with {@code errorCode} and {@code errorMessage}.
     *
     * @param errorCode the error code from the service
     * @param errorMessage the message from the service describing the error
     */
    public ServiceException(final String errorCode, final String errorMessage) {
        // Errors created without an explicit flag are never retryable.
        this(errorCode, errorMessage, false);
    }

    /**
     * Creates a new {@link ServiceException} with {@code errorCode}, {@code errorMessage} and {@code retryable}.
     *
     * @param errorCode the error code from the service
     * @param errorMessage the message from the service describing the error
     * @param retryable if the error is retryable or not
     */
    public ServiceException(final String errorCode, final String errorMessage, final boolean retryable) {
        super();
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.retryable = retryable;
    }

    /**
     * Returns the error code from the service.
     *
     * @return error code
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the message from the service describing the error.
     *
     * @return error message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns if the error is retryable.
     *
     * @return {@code true} if retryable, else {@code false}
     */
    public boolean isRetryable() {
        return retryable;
    }
}
