// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSource (no 2.8-era
// ExoPlayer is served). getUri and getDataSourceFactory are the stand-in's own: what
// SimpleExoPlayer fetches and how.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {

    Uri getUri();

    DataSource.Factory getDataSourceFactory();

    /** Only named in MediaSourceEventListener's signatures. */
    final class MediaPeriodId {
    }
}
