package com.raltalor.purple.android.content;

/**
 * A download failed; the cause tells why (NotEnoughFreeSpaceException, FileNotFoundException,
 * UnauthorizedException, ForbiddenException or another IOException).
 */
public class DownloadException extends Exception {

    public DownloadException() {
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
