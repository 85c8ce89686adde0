// Stand-in for ExoPlayer 2.8 (not served here): (no such class in ExoPlayer) the shared base of the media source stand-ins.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class UriMediaSource implements MediaSource {
    private final Uri uri;

    protected UriMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
