// Stand-in for ExoPlayer 2.8 (not served here): a DASH media source.
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.UriMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Keeps only the URI; ExoPlayer loads the manifest and chunks through the factories.
 */
public final class DashMediaSource extends UriMediaSource {
    public DashMediaSource(Uri uri, DataSource.Factory manifestDataSourceFactory, DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
        super(uri);
    }
}
