package com.raltalor.purple.android.app.purple.status;

import com.google.common.base.Preconditions;

/**
 * Immutable container for an operations result. Instances can be either successful or failed with a
 * related output {@link Exception}.
 */
public class ErrorResult {

    /**
     * Null means success; isSuccess() depends on this, and getError() returns null for successful
     * results.
     */
    private final Exception error;

    /**
     * Get a successful {@link ErrorResult}.
     *
     * @return The result instance.
     */
    public static ErrorResult success() {
        return new ErrorResult(null);
    }

    /**
     * Get a failed {@link ErrorResult}.
     *
     * @param e
     *            The exception.
     *
     * @return The result instance.
     */
    public static ErrorResult failure(final Exception e) {
        final Exception error = Preconditions.checkNotNull(e);
        return new ErrorResult(error);
    }

    private ErrorResult(final Exception e) {
        this.error = e;
    }

    /**
     * @return {@code true} if successful, {@code false} otherwise.
     */
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * @return The failure error.
     */
    public Exception getError() {
        return error;
    }

}
