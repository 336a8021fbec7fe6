// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.ExoPlayerFactory (no 2.8-era
// ExoPlayer is served): the overload SytarioPlayerController calls.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer();
    }
}
