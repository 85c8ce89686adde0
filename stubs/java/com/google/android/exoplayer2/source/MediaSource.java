// Stand-in for ExoPlayer 2.8 (not served here): a source of media; here it only names the URI to play.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    Uri getUri();
}
