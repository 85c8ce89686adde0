// Stand-in for ExoPlayer 2.8 (not served here): a media timeline; carries nothing here.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
