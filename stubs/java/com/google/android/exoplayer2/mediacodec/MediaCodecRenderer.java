// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.mediacodec.MediaCodecRenderer (no
// 2.8-era ExoPlayer is served): only its decoder exception, which onPlayerError inspects. This
// player decodes nothing, so nothing raises it.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer {

    private MediaCodecRenderer() {
    }

    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String message, Throwable cause, String mimeType,
                boolean secureDecoderRequired, String decoderName) {
            super(message, cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
