// Stand-in for ExoPlayer 2.8 (not served here): the tracks of a source; carries nothing here.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
