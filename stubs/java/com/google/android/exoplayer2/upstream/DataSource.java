// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.upstream.DataSource (no 2.8-era
// ExoPlayer is served). Its Factory here has one method of the stand-in's own, open(Uri), which
// SimpleExoPlayer uses to fetch the media.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    interface Factory {
        /** Opens the uri for reading; an HTTP status of 400 or more is an IOException. */
        InputStream open(Uri uri) throws IOException;
    }
}
