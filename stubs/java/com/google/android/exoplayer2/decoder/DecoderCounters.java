// Stand-in for ExoPlayer 2.8 (not served here): decoder statistics; carries nothing here.
package com.google.android.exoplayer2.decoder;

public final class DecoderCounters {
}
