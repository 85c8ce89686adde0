// Stand-in for ExoPlayer 2.8 (not served here): playback speed and pitch; carries nothing here.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
