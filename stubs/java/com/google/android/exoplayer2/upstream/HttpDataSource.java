// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.HttpDataSource (no 2.8-era
// ExoPlayer is served): only its Factory type, named by SytarioPlayerController.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
    }
}
