// Stand-in for ExoPlayer 2.8 (not served here): the bandwidth meter; carries nothing here.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
