// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.mediacodec.MediaCodecUtil (no 2.8-era
// ExoPlayer is served): only its exception type, which onPlayerError tests a cause against.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
