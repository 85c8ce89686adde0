package com.raltalor.purple.android.content;

import java.io.IOException;

/** The server answered a download with 401. */
public class UnauthorizedException extends IOException {

    public UnauthorizedException(String url) {
        super(url);
    }
}
