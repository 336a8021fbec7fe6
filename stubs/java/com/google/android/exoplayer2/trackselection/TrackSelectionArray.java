// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.trackselection.TrackSelectionArray
// (no 2.8-era ExoPlayer is served): only named in a listener signature.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
