// Stand-in for ExoPlayer 2.8 (not served here): the error a player reports.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
