// Stand-in for ExoPlayer 2.8 (not served here): an HTTP data source and its factory.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
    }
}
