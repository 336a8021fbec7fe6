// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
// (no 2.8-era ExoPlayer is served): SimpleExoPlayer reads the MP4 header itself.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}
