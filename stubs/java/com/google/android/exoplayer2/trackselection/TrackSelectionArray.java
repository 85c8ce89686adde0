// Stand-in for ExoPlayer 2.8 (not served here): the selected tracks; carries nothing here.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
