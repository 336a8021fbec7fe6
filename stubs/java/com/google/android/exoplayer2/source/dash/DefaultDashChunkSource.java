// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.dash.DefaultDashChunkSource (no
// 2.8-era ExoPlayer is served): its Factory, built and handed on; this player loads no segments.
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {

        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }
}
