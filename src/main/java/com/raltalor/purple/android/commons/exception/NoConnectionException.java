package com.raltalor.purple.android.commons.exception;

import java.io.IOException;

/**
 * A request that needs the network was made while offline.
 */
public class NoConnectionException extends IOException {

    public NoConnectionException() {
        super("No network connection");
    }
}
