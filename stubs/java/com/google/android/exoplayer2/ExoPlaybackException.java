// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlaybackException (no 2.8-era
// ExoPlayer is served): the error type and cause SytarioPlayerController's onPlayerError reads.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {

    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    /** A failed fetch or an unreadable media header (the only kind this stand-in raises). */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public Exception getRendererException() {
        if (type != TYPE_RENDERER) throw new IllegalStateException("not a renderer error");
        return (Exception) getCause();
    }
}
