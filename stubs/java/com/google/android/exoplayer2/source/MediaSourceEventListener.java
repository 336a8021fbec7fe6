// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.source.MediaSourceEventListener (no
// 2.8-era ExoPlayer is served): the methods SytarioPlayerController's listener overrides. Nothing
// here calls them (the controller never registers it).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSourceEventListener {

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
            boolean wasCanceled);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
            MediaLoadData mediaLoadData);

    /**
     * Empty in this stub, while ExoPlayer's LoadEventInfo carries fields such as dataSpec and
     * bytesLoaded.
     */
    final class LoadEventInfo {
    }

    /**
     * Empty in this stub, while ExoPlayer's MediaLoadData carries dataType, trackType and
     * trackFormat.
     */
    final class MediaLoadData {
    }
}
