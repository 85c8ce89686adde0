package com.raltalor.purple.android.content;

/**
 * A downloaded bundle could not be extracted; the cause tells why.
 */
public class ExtractionException extends Exception {

    public ExtractionException(Throwable cause) {
        super(cause);
    }
}
