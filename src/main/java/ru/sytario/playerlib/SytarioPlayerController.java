/*
 * Drives one video and its VAST adverts on two ExoPlayer instances, and sends each of its state
 * changes to Observable listeners as a string. setVideoId starts a chain of events that arrive in
 * update. The video data request's "video_data" event starts the advert request. "data" or
 * "data_error" starts the thumbnail and frame loads, and the thumbnail's arrival asks the pre-roll
 * slot for an advert. Each advert is parsed by a VastParser whose events return to update, and the
 * shared _state string decides what follows when an advert ends or a slot runs dry. One Timer at a
 * time, held in _timer, follows either the video position each second or the advert's quartiles
 * every 100 ms, and events go to StatController and the metrics library.
 */
package ru.sytario.playerlib;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.yandex.metrica.YandexMetrica;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import ru.sytario.playerlib.constants.ConfigData;
import ru.sytario.playerlib.data.AdvertData;
import ru.sytario.playerlib.data.VastData;
import ru.sytario.playerlib.data.VastParser;
import ru.sytario.playerlib.data.VideoData;
import ru.sytario.playerlib.utils.FrameLoader;
import ru.sytario.playerlib.utils.ImageLoader;

/**
 * Both Observable and Observer: it listens to the data objects, image loaders and VAST parsers it
 * creates, and passes its own states to outside observers. Every notification it receives must
 * carry a String argument.
 */
public class SytarioPlayerController extends Observable implements Observer {
    /**
     * Set in prepare before the data source factories are built, because the HTTP factory reads
     * it.
     */
    protected String _userAgent;
    /**
     * Reloaded from ConfigData on each prepare. play() sets it to true in the ready state, and the
     * playlist steps set it to false. While it is true, a ready advert or the video starts without
     * a further play() call.
     */
    private boolean _autoplay = false;
    /**
     * Becomes true the first time the video reaches READY with play-when-ready on; only clear()
     * resets it.
     */
    private boolean _started = false;
    private VideoData _video;
    /**
     * Supplies the next advert for a slot; replaced on each setVideoId.
     */
    private AdvertData _adverts;
    /**
     * The advert currently being parsed or played. It is null between adverts, and update ignores
     * advert events while it is null.
     */
    private VastData _ad;
    /**
     * Both players are rebuilt by each setVideoId through prepare, and both are null after
     * clear().
     */
    private SimpleExoPlayer _videoPlayer;
    private SimpleExoPlayer _advPlayer;
    private String _advApiUrl;
    private MediaSourceEventListener _msListener;
    private DataSource.Factory _ds;
    /**
     * The one repeating timer in use, either the video position timer or the advert quartile
     * timer. Each start goes through releaseTimer first, so the two never run together.
     */
    private Timer _timer;
    private boolean _videoPlaying;
    private boolean _advPlaying;
    private FrameLoader _fl;
    private ImageLoader _tl;
    private StatController _statController;
    private String _videoId;
    private String _videoApiUrl;
    /**
     * Video ids in order. setVideoId inserts an id it does not contain at the front.
     */
    private ArrayList<String> _playlist = new ArrayList<>();
    private int _playlistIndex;
    /**
     * The state string that complete, play and getAdvertData branch on. It is mostly changed
     * through setState, which notifies observers. getAdvertData writes it directly in two places
     * so that play() sees the new value without an extra notification.
     */
    private String _state;
    private Activity _app;
    /**
     * Created with the Looper of the constructing thread, so the controller must be built on a
     * thread that has one. onVideoTimer posts to it from its timer thread.
     */
    private Handler _handler = new Handler();
    /**
     * The last whole second of the playing ad that its timer has handled.
     */
    private int _advertSecond;

    /**
     * Only stores the activity. Players and data appear on the first setVideoId, so most methods
     * need that call first.
     */
    public SytarioPlayerController(Activity app) {
        _app = app;
    }

    public boolean isAdvPlaying() {
        return _advPlaying;
    }

    public boolean isVideoPlaying() {
        return _videoPlaying;
    }

    public VideoData getVideo() {
        return _video;
    }

    public FrameLoader getFrameLoader() {
        return _fl;
    }

    public ImageLoader getThumbnailLoader() {
        return _tl;
    }

    public AdvertData getAdverts() {
        return _adverts;
    }

    public SimpleExoPlayer getAdvPlayer() {
        return _advPlayer;
    }

    public SimpleExoPlayer getVideoPlayer() {
        return _videoPlayer;
    }

    public StatController getStatController() {
        return _statController;
    }

    /**
     * The default factory serves local URIs itself and passes network URIs to the HTTP factory;
     * both share the bandwidth meter.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidth) {
        return new DefaultDataSourceFactory(_app.getApplication(), bandwidth, buildHttpDataSourceFactory(bandwidth));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidth) {
        return new DefaultHttpDataSourceFactory(_userAgent, bandwidth);
    }

    /**
     * Builds a new video player and a new advert player that share one track selector and
     * bandwidth meter, attaches their listeners, and rebuilds _ds. It is called only from
     * setVideoId, after the old players are released.
     */
    private void prepare() {
        DefaultBandwidthMeter bandwidth = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory trackSelection = new AdaptiveTrackSelection.Factory(bandwidth);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelection);
        // Must come before buildDataSourceFactory below, which reads _userAgent.
        _userAgent = Util.getUserAgent(_app.getApplication(), "SytarioPlayer");

        _autoplay = ConfigData.isAutoplay();
        _videoPlayer = ExoPlayerFactory.newSimpleInstance(_app, trackSelector);
        _videoPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                // setChanged must come before notifyObservers, or Observable sends nothing. The
                // size is stored first so that observers read the new width and height through
                // getVideo().
                setChanged();
                if (_video != null) {
                    _video.width = width;
                    _video.height = height;
                }
                notifyObservers("change_video_dimensions");
            }
        });
        _videoPlayer.addListener(new Player.EventListener() {


            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                Log.v("onTracksChanged", trackGroups.toString());
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                String msg = (isLoading) ? "true" : "false";
                Log.v("onLoadingChanged", msg);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Log.i("onPlayerStateChanged", "state " + playbackState);
                // READY alone is not enough, because a paused player also sits in READY.
                // video_playing is set only while play-when-ready is on.
                if (playbackState == Player.STATE_READY && _videoPlayer.getPlayWhenReady()) {
                    setState("video_playing");
                    _started = true;
                } else if (playbackState == Player.STATE_BUFFERING) {
                    setState("video_fuffering");
                } else if (playbackState == Player.STATE_ENDED && _videoPlayer.getCurrentPosition() > _videoPlayer.getDuration() - 1000L) {
                    Log.i("onPlayerStateChanged", "STATE_ENDED " + playbackState);
                    setState("video_end");
                    Map<String, Object> eventAttributes = new HashMap<>();
                    eventAttributes.put("Play", "end");
                    eventAttributes.put("id", _videoId);
                    YandexMetrica.reportEvent("Video", eventAttributes);
                    // The position timer stops so that no mid-roll is requested after the end.
                    // complete() then sees video_end, stops the advert player and asks the
                    // post_roll slot.
                    releaseTimer();
                    _statController.videoTrack("video_end");
                    complete();
                }
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Every error stops the position timer and is reported with its type. Renderer
                // errors and other types set the error text at once. Source errors are checked in
                // the background by checkStreamError. Whatever the type, the state ends at
                // video_end here, so for source errors observers see video_end before the stream
                // state that the thread sets later.
                releaseTimer();
                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("Play", "error");
                eventAttributes.put("id", _videoId);
                eventAttributes.put("type", error.type);
                YandexMetrica.reportEvent("Video", eventAttributes);

                if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    // The error text is stored on the video before video_error is set, so
                    // observers that read getVideo() find it.
                    _video.error = "\u0412\u0438\u0434\u0435\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0434\u043b\u044f \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430";
                    setState("video_error");
                    Exception cause = error.getRendererException();
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                                (MediaCodecRenderer.DecoderInitializationException) cause;
                        if (decoderInitializationException.decoderName == null) {
                            if (!(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
                                if (decoderInitializationException.secureDecoderRequired) {
                                    String errorString = "error_no_secure_decoder "
                                            + decoderInitializationException.mimeType;
                                } else {
                                    String errorString = "error_no_decoder "
                                            + decoderInitializationException.mimeType;
                                }
                            }
                        } else {
                            String errorString = "error_instantiating_decoder "
                                    + decoderInitializationException.decoderName;
                        }
                    }
                } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    checkStreamError();
                } else {
                    _video.error = "\u0412\u0438\u0434\u0435\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0434\u043b\u044f \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430";
                    setState("video_error");
                }
                setState("video_end");
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });

        _advPlayer = ExoPlayerFactory.newSimpleInstance(_app, trackSelector);
        _advPlayer.addVideoListener(new VideoListener() {
            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {
                setChanged();
                if (_ad != null) {
                    _ad.width = width;
                    _ad.height = height;
                }
                notifyObservers("change_advert_dimensions");
            }
        });
        _advPlayer.addListener(new Player.EventListener() {

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Events are ignored while play-when-ready is off; playAdvert always turns it on.
                if (!_advPlayer.getPlayWhenReady()) {
                    return;
                }

                switch (playbackState) {
                    case Player.STATE_IDLE:
                        break;
                    case Player.STATE_BUFFERING:
                        setChanged();
                        notifyObservers("waiting");
                        // Watchdog: if the ad is still at position 0 and not READY 5000 ms after
                        // buffering starts, it is abandoned and the next one is requested. This
                        // Timer is separate from _timer, so releaseTimer does not cancel it; it ends
                        // after its one run. Once the ad it watches is over, or clear() or
                        // setVideoId has released the player, it does nothing.
                        final SimpleExoPlayer advPlayer = _advPlayer;
                        final VastData ad = _ad;
                        final Timer watchdog = new Timer();
                        watchdog.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                watchdog.cancel();
                                if (advPlayer == _advPlayer && ad == _ad && advPlayer.getCurrentPosition() == 0 && advPlayer.getPlaybackState() != Player.STATE_READY) {
                                    releaseTimer();
                                    complete();
                                }
                            }
                        }, 5000);
                        break;
                    case Player.STATE_READY:
                        setChanged();
                        notifyObservers("start");

                        // Runs on every entry into READY; the ad's start is reported on its
                        // first only, not again after a rebuffer.
                        if (!_ad.hasStarted) {
                            _adverts.trackEvent("impression");
                            _adverts.trackEvent("start");
                            _adverts.trackEvent("creative_view");

                            _statController.advertTrack("start", _adverts, _ad);
                        }
                        _ad.hasStarted = true;

                        break;
                    case Player.STATE_ENDED:
                        // The advert's completion is tracked and its quartile timer stopped. The
                        // same slot, taken from the advert's type, is then asked for its next
                        // advert. getAdvertData replaces _ad, and when the slot is empty it moves
                        // on according to _state.
                        _adverts.trackEvent("complete");
                        _statController.advertTrack("complete", _adverts, _ad);
                        releaseTimer();
                        getAdvertData(_ad == null ? "" : _ad.getType());
                        break;
                }
            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Unlike the video error handler, this one asks for the next advert of the same
                // slot at once, before the error type is inspected.
                releaseTimer();

                _adverts.trackEvent("error");
                // Observers hear of the error, but the state stays the ad's slot, so the slot goes
                // on to its next ad or to the video.
                setChanged();
                notifyObservers("error");

                getAdvertData(_ad == null ? "" : _ad.getType());

                if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    Exception cause = error.getRendererException();
                    if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                        // Special case for decoder initialization failures.
                        MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                                (MediaCodecRenderer.DecoderInitializationException) cause;
                        if (decoderInitializationException.decoderName == null) {
                            if (!(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
                                if (decoderInitializationException.secureDecoderRequired) {
                                    String errorString = "error_no_secure_decoder "
                                            + decoderInitializationException.mimeType;
                                } else {
                                    String errorString = "error_no_decoder "
                                            + decoderInitializationException.mimeType;
                                }
                            }
                        } else {
                            String errorString = "error_instantiating_decoder "
                                    + decoderInitializationException.decoderName;
                        }
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }
        });

        // _ds is shared by the progressive video source, the DASH chunks and the advert source. It
        // is rebuilt with each prepare.
        _ds = buildDataSourceFactory(bandwidth);

        _msListener = new MediaSourceEventListener() {
            @Override
            public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

            }

            @Override
            public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

            }

            @Override
            public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {

            }

            @Override
            public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

            }

            @Override
            public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }
        };

    }

    /**
     * Requests the video URL again on a new thread to tell a forbidden stream from an unavailable
     * one. A 403 response gives stream_is_forbidden and its message. Any other response code, or
     * an I/O failure, gives stream_not_available. video_end is set last in every case, and all
     * these states, with their observer notifications, happen on this worker thread.
     */
    private void checkStreamError() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(_video.getVideoURL());

                    // Open a connection on the URL
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    // Now it's "open", we can set the request method, headers etc.
                    connection.setRequestMethod("GET");

                    // This line makes the request
                    connection.connect();

                    if (connection == null || connection.getResponseCode() != 403) {
                        _video.error = "\u0412\u0438\u0434\u0435\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0434\u043b\u044f \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430";
                        setState("stream_not_available");
                    } else {
                        _video.error = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0434\u043e\u0441\u0442\u0443\u043f\u0430 \u043a \u0432\u0438\u0434\u0435\u043e";
                        setState("stream_is_forbidden");
                    }
                    connection.disconnect();
                } catch (ProtocolException e) {
                    _video.error = "\u0412\u0438\u0434\u0435\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0434\u043b\u044f \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430";
                    setState("stream_not_available");
                } catch (IOException e) {
                    _video.error = "\u0412\u0438\u0434\u0435\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e \u0434\u043b\u044f \u043f\u0440\u043e\u0441\u043c\u043e\u0442\u0440\u0430";
                    setState("stream_not_available");
                } finally {
                    setState("video_end");
                }
            }
        }).start();
    }

    public boolean hasStarted() {
        return _started;
    }

    public boolean isAutoplay() {
        return _autoplay;
    }

    /**
     * Precondition: setVideoId has run and clear() has not run since, because every field is used
     * without a null check. It releases both players and drops the data. _state, _videoId and the
     * playlist are kept, and only a later setVideoId creates new players.
     */
    public void clear() {
        releaseTimer();
        _adverts.clear();
        _video.clear();
        _ad = null;
        _adverts = null;
        _video = null;
        _autoplay = false;
        _videoPlayer.release();
        _videoPlayer = null;
        _advPlayer.release();
        _advPlayer = null;
        _statController.clear();
        _statController = null;
        _fl = null;
        _tl = null;
        _started = false;
    }

    /**
     * Does nothing when no timer is set. Cancelling stops all future runs of the scheduled task,
     * but a run already in progress may finish.
     */
    private void releaseTimer() {
        if (_timer != null) {
            _timer.cancel();
            _timer.purge();
            _timer = null;
        }
    }

    public int getIndex() {
        return _playlistIndex;
    }

    public VastData getAd() {
        return _ad;
    }

    public String getVideoId() {
        return _videoId;
    }

    /**
     * Loads a video. It tears down the previous video's adverts, timer and players, rebuilds them
     * through prepare, keeps the old volume, and starts the video data request whose events drive
     * update. prepare must run before setVolume and before anything uses the new players. The new
     * VideoData and AdvertData get their observer before their requests start.
     */
    public void setVideoId(String id) {
        _videoId = id;
        if (_video != null) _video.clear();
        if (_adverts != null) _adverts.clear();
        _ad = null;
        _fl = null;
        _tl = null;
        releaseTimer();
        // Defaults to 1 when there was no player yet, so the first video plays at full volume.
        float vol = 1;
        if (_videoPlayer != null) {
            vol = _videoPlayer.getVolume();
            _videoPlayer.release();
        }
        if (_advPlayer != null) {
            _advPlayer.release();
        }
        prepare();
        _videoPlayer.setVolume(vol);

        _video = new VideoData();
        _video.addObserver(this);
        _adverts = new AdvertData(_video);
        _adverts.addObserver(this);
        _statController = new StatController(this);

        // A known id only moves the index to it. A new id is inserted at position 0, and the index
        // is left unchanged.
        if (_playlist != null) {
            if (_playlist.contains(id)) {
                _playlistIndex = _playlist.indexOf(id);
            } else {
                _playlist.add(0, id);
            }
        }

        _videoPlaying = false;
        _advPlaying = false;
        _video.offset = 0;
        setState("init");
        // Placeholders are filled by plain text replacement, so the id goes into the URL exactly
        // as given.
        _videoApiUrl = ConfigData.getVideoUrl().replace("{id}", id).replace("{pid}", ConfigData.getPartner());
        _video.execute(_videoApiUrl);
    }

    public ArrayList<String> getPlaylist() {
        return _playlist;
    }

    public void setPlaylist(ArrayList<String> playlist) {
        _playlist = playlist;
    }

    public String getState() {
        return _state;
    }

    /**
     * Observers receive the state string as the argument. States set here can come from timer or
     * worker threads as well as the main thread.
     */
    public void setState(String state) {
        _state = state;
        setChanged();
        notifyObservers(state);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A non-String argument throws ClassCastException here, and a null one makes the switch
        // throw NullPointerException.
        String event = (String) data;
        switch (event) {
            case "video_data":
                // The advert request needs _videoId and the partner, ref, version and type values,
                // so it starts only once the video data has arrived.
                _advApiUrl = ConfigData.getAdUrl().replace("{id}", _videoId)
                        .replace("{pid}", ConfigData.getPartner())
                        .replace("{ref}", ConfigData.getRef())
                        .replace("{version}", ConfigData.VERSION)
                        .replace("{pl_type}", ConfigData.TYPE);

                _adverts.execute(_advApiUrl);
                break;
            case "data":
            case "data_error":
                // The thumbnail and frame loads start together. Only the thumbnail's completion
                // moves on, through change_thumbnail; the frame's change_frame event falls to
                // default.
                _tl = new ImageLoader();
                _tl.addObserver(this);
                _tl.execute(_video.getThumbnailURL(), "change_thumbnail");

                _fl = new FrameLoader();
                _fl.addObserver(this);
                _fl.execute(_video.getFrameURL(), "change_frame");
                break;
            case "change_thumbnail":
                // Stops listening to the thumbnail loader, then asks the pre-roll slot for its
                // first advert.
                if (_tl != null) _tl.removeObserver(this);
                setState("waiting_pre_roll");
                getAdvertData("pre_roll");
                break;
            // A parser whose advert setVideoId or clear() has dropped (_ad is null) is not heard.
            case "on_vast_load":
            case "request":
                if (_ad == null) break;
                _statController.advertTrack(event, _adverts, _ad);
                break;
            case "vast_ready":
                if (_ad == null) break;
                // An advert with media turns the pre-roll wait into ready, and it starts at once
                // only with autoplay. Otherwise play() starts it from the ready state.
                if (_ad.hasMedia) {
                    if (_state == "waiting_pre_roll") {
                        setState("ready");
                    }
                    if (_autoplay) playAdvert();
                    break;
                }
                // no media in the VAST: handled like an empty advert
            case "vast_empty":
            case "vast_error":
            case "error":
                // Any advert failure tracks an error, and complete() asks the slot matching _state
                // for its next advert.
                if (_ad == null) break;
                _statController.advertTrack("error", _adverts, _ad);
                complete();
                break;
            default:
                break;

        }
    }

    /**
     * Ends the current advert: it drops _ad, stops the advert player and asks for the next advert
     * of the slot that matches _state. States not listed, such as ready or video_playing, request
     * nothing. Example: in mid_roll it calls getAdvertData("mid_roll"), and when that slot is
     * empty getAdvertData resumes the video.
     */
    public void complete() {
        _ad = null;
        closeAd();
        switch (_state) {
            case "init":
            case "waiting_pre_roll":
            case "pre_roll":
                getAdvertData("pre_roll");
                break;
            case "pause_roll":
                getAdvertData("pause_roll");
                break;
            case "pause_post_roll":
                getAdvertData("pause_post_roll");
                break;
            case "mid_roll":
                getAdvertData("mid_roll");
                break;
            case "video_end":
            case "post_roll":
                getAdvertData("post_roll");
                break;
        }
    }

    /**
     * Acts on _state; states not listed do nothing. In ready it plays the waiting advert if that
     * advert has a media URL, and otherwise falls through to start the video. In video_paused it
     * first asks the pause_post_roll slot, so the video resumes only after that slot has played or
     * turned out empty.
     */
    public void play() {
        switch (_state) {
            case "ready":
                _autoplay = true;
                if (_ad != null && _ad.mediaUrl != null) {
                    playAdvert();
                    break;
                }
            case "video_ready":
            case "finished":
                setState("video_start");
                _videoPlaying = true;
                _advPlaying = false;

                Map<String, Object> eventAttributes = new HashMap<>();
                eventAttributes.put("Play", "start");
                eventAttributes.put("id", _videoId);
                YandexMetrica.reportEvent("Video", eventAttributes);

                // The source is prepared only while the player is idle. Later resumes reuse the
                // loaded source and only seek.
                if (_videoPlayer.getPlaybackState() == Player.STATE_IDLE) {
                    prepareVideo(true, true);
                }

                // offset holds whole seconds, written by onVideoTimer. For example, an offset of
                // 42 seeks to 42000 ms.
                if (_video.offset >= 0) {
                    _videoPlayer.seekTo(_video.offset * 1000);
                }
                _videoPlayer.setPlayWhenReady(true);

                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        SytarioPlayerController.this.onVideoTimer();
                    }
                };
                // Any earlier timer, such as an advert's, is cancelled before this one starts. The
                // first tick comes after one second.
                releaseTimer();
                _timer = new Timer();
                _timer.schedule(timerTask, 1000, 1000);

                if (_videoPlayer.getPlaybackState() == Player.STATE_READY) {
                    setState("video_playing");
                }
                break;
            case "video_paused":
                setState("pause_post_roll");
                _statController.videoTrack("resume_by_user");
                getAdvertData("pause_post_roll");
        }
    }

    /**
     * Quality AUTO picks a DASH source: its manifest is fetched without the bandwidth meter, and
     * its chunks use _ds. Any other quality uses a progressive extractor source. The two flags are
     * passed on only for DASH; the progressive path uses the defaults of prepare.
     */
    public void prepareVideo(boolean resetPositionAndState, boolean timelineChange) {
        MediaSource mediaSource;
        Uri url = Uri.parse(_video.getVideoURL());
        if (_video.getQuality() == "AUTO") {
            mediaSource = new DashMediaSource.Factory(
                    new DefaultDashChunkSource.Factory(_ds),
                    buildDataSourceFactory(null))
                    .createMediaSource(url);
            _videoPlayer.prepare(mediaSource, resetPositionAndState, timelineChange);
        } else {
            mediaSource = new ExtractorMediaSource.Factory(_ds)
                    .createMediaSource(url);
            _videoPlayer.prepare(mediaSource);
        }
    }

    /**
     * Only moves the index and returns the id, or returns null at the end of the list; loading the
     * video is left to the caller. Example: with three ids and index 1 it returns the third id and
     * the index becomes 2, and a further call returns null.
     */
    public String playNextVideo() {
        if (_playlistIndex < _playlist.size() - 1) {
            _autoplay = false;
            return _playlist.get(++_playlistIndex);
        }
        return null;
    }

    /**
     * Mirror of playNextVideo: at index 0 it returns null and leaves the index unchanged.
     */
    public String playPrevVideo() {
        if (_playlistIndex > 0) {
            _autoplay = false;
            return _playlist.get(--_playlistIndex);
        }
        return null;
    }

    /**
     * Needs _ad set and its mediaUrl filled by the parser. The state becomes the advert's type,
     * which names its slot, so complete() and the advert listener later continue with that slot.
     * The 100 ms quartile timer replaces whatever timer was running.
     */
    public void playAdvert() {
        _videoPlaying = false;
        _advPlaying = true;

        MediaSource vs = new ExtractorMediaSource(Uri.parse(_ad.mediaUrl), _ds, new DefaultExtractorsFactory(), _handler, null);
        _advPlayer.prepare(vs);
        _advPlayer.setPlayWhenReady(true);

        setState(_ad.getType());

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SytarioPlayerController.this.onAdvertTimer();
            }
        };
        releaseTimer();
        // A slot's ad is played again at its next turn, and starts anew.
        _ad.hasStarted = false;
        _advertSecond = 0;
        _timer = new Timer();
        _timer.schedule(timerTask, 100, 100);
    }

    /**
     * Runs every second on the Timer thread and stores the whole-second position as _video.offset,
     * which play() seeks to on resume.
     */
    private void onVideoTimer() {
        int currentTime = (int) _videoPlayer.getCurrentPosition() / 1000;
        _video.offset = currentTime;
        // A mid-roll is requested at each positive multiple of the timeout. For example, with a
        // timeout of 300, requests happen at 300 and 600 seconds. The timeout must not be zero, or
        // the modulo throws ArithmeticException on the timer thread.
        // The request runs on the main thread, as the player's other events do.
        if (currentTime > 0 && currentTime % ConfigData.getMidrollTimeout() == 0) {
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    getAdvertData("mid_roll");
                }
            });
        }
    }

    /**
     * Quartiles are matched on whole seconds using integer division. For a 30 s ad, events fire at
     * 7, 15 and 22 s, once each: a second already seen is skipped. Second 0 is skipped, so ads
     * under 4 s never report the first quartile.
     */
    private void onAdvertTimer() {
        int currentTime = (int) _advPlayer.getCurrentPosition() / 1000;
        int duration = (int) _advPlayer.getDuration() / 1000;

        if (currentTime != 0 && currentTime != _advertSecond) {
            _advertSecond = currentTime;
            if (currentTime == (int) Math.floor(duration / 4)) {
                _adverts.trackEvent("first_quartile");
                _statController.advertTrack("first_quartile", _adverts, _ad);
            } else if (currentTime == (int) Math.floor(duration / 2)) {
                _adverts.trackEvent("midpoint");
                _statController.advertTrack("midpoint", _adverts, _ad);
            } else if (currentTime == (int) Math.floor((duration * 3) / 4)) {
                _adverts.trackEvent("third_quartile");
                _statController.advertTrack("third_quartile", _adverts, _ad);
            }
        }
    }

    /**
     * A user pause sets video_paused, so the next play() goes through the pause_post_roll slot
     * first. A plain pause() leaves _state as it is.
     */
    public void pauseByUser() {
        pause();
        setState("video_paused");
        _statController.videoTrack("pause_by_user");
    }

    /**
     * Stops playback and the position timer, so offset keeps the last second that was recorded.
     * _state is not changed here.
     */
    public void pause() {
        _videoPlaying = false;
        _videoPlayer.setPlayWhenReady(false);
        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("Play", "pause");
        eventAttributes.put("id", _videoId);
        YandexMetrica.reportEvent("Video", eventAttributes);
        releaseTimer();
    }

    /**
     * Stops the advert player and detaches its surface; the player stays usable for the next
     * prepare.
     */
    private void closeAd() {
        _advPlayer.stop();
        _advPlayer.clearVideoSurface();
    }

    /**
     * Takes the next advert of the slot. If there is one, a new VastParser parses it, and its
     * events return to update, which plays or skips the advert. If there is none, the slot is done
     * and _state decides what follows. init gives video_ready, waiting_pre_roll gives ready (or
     * the video with autoplay), an exhausted pre-, mid- or pause-post-roll resumes the video,
     * pause_roll settles into video_paused, and the end states give video_over.
     */
    public void getAdvertData(String slot) {
        _ad = _adverts.getNextAdvert(slot);
        setChanged();
        // Observers hear waiting even when the slot turns out to be empty.
        notifyObservers("waiting");
        if (_ad != null) {
            VastParser p = new VastParser();
            p.addObserver(this);
            p.execute(_ad);
            _statController.setAdvert(_ad);
        } else {
            if (_advPlaying) {
                _advPlayer.clearVideoSurface();
            }
            switch (_state) {
                case "init":
                    setState("video_ready");
                    if (_autoplay) {
                        play();
                    }
                    break;
                case "waiting_pre_roll":
                    if (_autoplay) {
                        // Written directly so that play() takes its video_ready branch; observers
                        // next hear video_start.
                        _state = "video_ready";
                        play();
                        break;
                    }
                    setState("ready");
                    break;
                case "pre_roll":
                case "pause_post_roll":
                case "mid_roll":
                    // No break: finished is written without a notification, and play() below then
                    // starts the video from its finished branch.
                    _state = "finished";
                // When the state is video_paused, play() moves to pause_post_roll and asks that
                // slot for an advert.
                case "video_paused":
                    play();
                    break;
                case "pause_roll":
                    setState("video_paused");
                    break;
                case "video_end":
                case "post_roll":
                    setState("video_over");
                    break;
            }

        }
    }

}
