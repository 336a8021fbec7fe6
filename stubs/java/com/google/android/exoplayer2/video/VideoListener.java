// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.video.VideoListener (no 2.8-era
// ExoPlayer is served). SimpleExoPlayer calls onVideoSizeChanged with the frame size it read from
// the media header; it renders nothing, so it never calls onRenderedFirstFrame.
package com.google.android.exoplayer2.video;

public interface VideoListener {

    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
            float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }
}
