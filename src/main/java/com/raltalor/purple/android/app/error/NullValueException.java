package com.raltalor.purple.android.app.error;

/**
 * Extends NullPointerException, so existing catch blocks for NullPointerException also catch this
 * type.
 */
public class NullValueException extends NullPointerException {

    /**
     * Create a new {@link NullValueException}.
     */
    public NullValueException() {
    }

    /**
     * Create a new {@link NullValueException} with a {@code message}.
     *
     * @param message the message that will be provided if exception is thrown
     */
    public NullValueException(final String message) {
        super(message);
    }
}
