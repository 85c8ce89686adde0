// Stand-in for ExoPlayer 2.8 (not served here): the ExoPlayer interface with its (deprecated) event listener.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }
}
