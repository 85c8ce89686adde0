// Stand-in for ExoPlayer 2.8 (not served here): the container format extractors; carries nothing here.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
