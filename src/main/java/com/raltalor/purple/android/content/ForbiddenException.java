package com.raltalor.purple.android.content;

import java.io.IOException;

/** The server answered a download with 403. */
public class ForbiddenException extends IOException {

    public ForbiddenException(String url) {
        super(url);
    }
}
