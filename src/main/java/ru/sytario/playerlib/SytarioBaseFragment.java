package ru.sytario.playerlib;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.json.JSONException;

import java.util.Observable;
import java.util.Observer;

import ru.sytario.playerlib.constants.AdvertEvents;
import ru.sytario.playerlib.constants.ConfigData;
import ru.sytario.playerlib.constants.PlayerStates;
import ru.sytario.playerlib.constants.VideoEvents;
import ru.sytario.playerlib.data.VastData;
import ru.sytario.playerlib.data.VideoData;
import ru.sytario.playerlib.utils.FrameLoader;
import ru.sytario.playerlib.utils.ImageLoader;
import ru.sytario.playerlib.utils.QualitySetAdapter;
import ru.sytario.playerlib.utils.Utils;

/**
 * The player's screen. A subclass inflates its layout, fills the protected view fields and ends
 * onCreateView with prepareLayout(). A view field left null is skipped everywhere here.
 *
 * It observes the SytarioPlayerController it makes, and also the controller's current VideoData
 * (for the data and its error states, which the controller does not pass on) and the freeze frame
 * loader. Observers may be called on worker threads, so the views change on the UI thread only.
 */
public class SytarioBaseFragment extends Fragment implements Observer {
    /**
     * How often the seek bar, the time label and the advert progress are refreshed while playing.
     */
    private static final long PROGRESS_DELAY = 500;

    protected Activity _parent;
    protected SytarioPlayerController _player;

    protected View _videoLayout;
    protected View _advertLayout;
    protected View _controlsLayout;
    protected View _topControlsLayout;
    protected View _bottomControlsLayout;
    protected View _loadingLayout;

    protected ImageView _imageView;
    protected ImageView _frameView;
    protected TextureView _videoView;
    protected TextureView _advertView;
    protected GridView _qualityView;
    protected WebView _webView;

    protected TextView _timeLabel;
    protected TextView _durationLabel;
    protected TextView _movieNameLabel;
    protected TextView _qualityLabel;
    protected TextView _qualityTxt;

    protected SeekBar _videoSeekBar;
    protected ProgressBar _advertProgress;

    protected ImageButton _prevBtn;
    protected ImageButton _nextBtn;
    protected ImageButton _playBtn;
    protected ImageButton _bigPlayBtn;
    protected ImageButton _pauseBtn;
    protected ImageButton _muteBtn;
    protected ImageButton _unmuteBtn;
    protected ImageButton _qualityBtn;
    protected ImageButton _fullscreenEnterBtn;
    protected ImageButton _fullscreenExitBtn;
    protected Button _closeBtn;
    protected Button _skipBtn;

    /**
     * Layout and text view resource ids of a quality list entry.
     */
    protected int _qItemId;
    protected int _qTextId;

    private Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * The host may set these before the views exist; prepareLayout applies them.
     */
    private boolean _nextEnabled = false;
    private boolean _prevEnabled = false;
    private boolean _seeking = false;
    /**
     * The thumbnail and the freeze frame are shown until the video starts.
     */
    private boolean _showImages = true;
    private double _videoAspect;
    private double _advertAspect;

    public SytarioPlayerController getPlayer() {
        return _player;
    }

    /**
     * Runs last in the subclass's onCreateView, once every view field is set. A controller left
     * from an earlier view of a retained fragment is released first.
     */
    protected void prepareLayout() {
        Bundle args = getArguments();
        String data = args.getString("data");
        // A null string would throw inside ConfigData; null JSON only resets the URLs.
        if (data != null)
            ConfigData.initWithJSONString(data);
        else
            ConfigData.initWithJSON(null);

        if (_player != null) {
            release();
            removeObservers();
        }
        _player = new SytarioPlayerController(_parent);
        _player.addObserver(this);

        show(_qualityView, false);
        show(_webView, false);
        show(_closeBtn, false);
        show(_skipBtn, false);
        show(_advertLayout, false);
        show(_bigPlayBtn, false);
        show(_pauseBtn, false);

        listen(_playBtn);
        listen(_bigPlayBtn);
        listen(_pauseBtn);
        listen(_muteBtn);
        listen(_unmuteBtn);
        listen(_qualityBtn);
        listen(_skipBtn);
        listen(_advertView);
        listen(_closeBtn);
        listen(_prevBtn);
        listen(_nextBtn);
        listen(_fullscreenEnterBtn);
        listen(_fullscreenExitBtn);

        if (_bigPlayBtn != null) {
            // Only changes the look; returning false lets the click through.
            _bigPlayBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            updateBigPlayBtn(true);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            updateBigPlayBtn(false);
                            break;
                    }
                    return false;
                }
            });
        }

        if (_videoSeekBar != null) {
            _videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) setText(_timeLabel, Utils.convertTimeToString(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    _seeking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    _seeking = false;
                    seekTo(seekBar.getProgress());
                }
            });
        }

        if (_qualityView != null) {
            _qualityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chooseQuality(position);
                }
            });
        }

        // Keeps the advert's pages inside the web view.
        if (_webView != null) _webView.setWebViewClient(new WebViewClient());

        // The texture views are fitted again whenever their containers change size, e.g. on a
        // switch to or from full screen.
        watchLayout(_videoView);
        watchLayout(_advertView);

        setNextEnabled(_nextEnabled);
        setPrevEnabled(_prevEnabled);
        setFullscreen(args.getBoolean("fullscreen"));

        // "init" arrives from here and sets the views' first state. The offset is in seconds;
        // setVideoId zeroes it, so it is set afterwards.
        _player.setVideoId(args.getString("id"));
        _player.getVideo().offset = (int) args.getLong("offset");
    }

    public void setNextEnabled(final boolean enabled) {
        _nextEnabled = enabled;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (_nextBtn != null) _nextBtn.setEnabled(enabled);
            }
        });
    }

    public void setPrevEnabled(final boolean enabled) {
        _prevEnabled = enabled;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (_prevBtn != null) _prevBtn.setEnabled(enabled);
            }
        });
    }

    /**
     * Kept in the "fullscreen" argument, so a view made later shows the same buttons.
     */
    public void setFullscreen(final boolean fullscreen) {
        if (getArguments() != null) getArguments().putBoolean("fullscreen", fullscreen);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                show(_fullscreenEnterBtn, !fullscreen);
                show(_fullscreenExitBtn, fullscreen);
            }
        });
    }

    /**
     * Clears the controller: its players, data and timers. Does nothing before the first
     * setVideoId or after an earlier release. The observers stay until removeObservers.
     */
    public void release() {
        stopProgress();
        if (_player != null && _player.getVideo() != null) {
            _player.clear();
        }
    }

    public void removeObservers() {
        if (_player != null) _player.deleteObservers();
    }

    @Override
    public void onDestroyView() {
        stopProgress();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        release();
        removeObservers();
        super.onDestroy();
    }

    /**
     * Called on the big play button's touch; a subclass shows it pressed or not.
     */
    protected void updateBigPlayBtn(boolean active) {
    }

    protected void enterFullscreen() {
    }

    protected void exitFullscreen() {
    }

    protected void playPrev() {
    }

    protected void playNext() {
    }

    /**
     * States come from the controller; the VideoData and the freeze frame loader send theirs
     * through their own dispatchers. The calls that must happen inside the notification run here,
     * the rest on the UI thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data == null || _player == null) return;
        final String state = (String) data;
        final boolean fromController = observable == _player;

        if (fromController) {
            switch (state) {
                case PlayerStates.INIT:
                    // setVideoId makes a new VideoData before this state and loads it after.
                    if (_player.getVideo() != null) _player.getVideo().addObserver(this);
                    break;
                case PlayerStates.VIDEO_PLAYING:
                    // The controller turns hasStarted() true when this notification returns, and
                    // the stat call reads it to tell playback_start from a later video_playing.
                    if (_player.getStatController() != null)
                        _player.getStatController().videoTrack(PlayerStates.VIDEO_PLAYING);
                    break;
                case PlayerStates.ADVERT_PREROLL:
                case PlayerStates.ADVERT_MIDROLL:
                case PlayerStates.ADVERT_POSTROLL:
                case PlayerStates.ADVERT_PAUSEROLL:
                case PlayerStates.ADVERT_PAUSEPOSTROLL:
                    // A mid-roll starts while the video plays: the video holds still under the
                    // advert, and play() resumes it from its offset afterwards. An ended video is
                    // left alone, since the controller takes any report of its end as a new end.
                    if (_player.isAdvPlaying() && isActive(_player.getVideoPlayer()))
                        _player.getVideoPlayer().setPlayWhenReady(false);
                    break;
            }
        }

        final String error = _player.getVideo() != null ? _player.getVideo().error : null;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (_player == null) return;
                if (fromController)
                    onPlayerState(state, error);
                else
                    onDataState(state, error);
            }
        });
    }

    private void onPlayerState(String state, String error) {
        switch (state) {
            case PlayerStates.INIT:
                stopProgress();
                _showImages = true;
                _videoAspect = 0;
                _advertAspect = 0;
                show(_loadingLayout, true);
                show(_advertLayout, false);
                show(_skipBtn, false);
                closeWeb();
                show(_qualityView, false);
                        show(_controlsLayout, true);
                show(_bigPlayBtn, false);
                show(_playBtn, true);
                show(_pauseBtn, false);
                if (_imageView != null) _imageView.setImageDrawable(null);
                if (_frameView != null) _frameView.setImageDrawable(null);
                show(_imageView, true);
                show(_frameView, false);
                setText(_movieNameLabel, "");
                setText(_qualityLabel, "");
                setText(_timeLabel, Utils.convertTimeToString(0));
                setText(_durationLabel, Utils.convertTimeToString(0));
                if (_videoSeekBar != null) {
                    _videoSeekBar.setProgress(0);
                    _videoSeekBar.setMax(0);
                }
                if (_advertProgress != null) _advertProgress.setProgress(0);
                // The new advert player starts at full volume; it follows the video player's.
                if (_player.getVideoPlayer() != null && _player.getAdvPlayer() != null)
                    _player.getAdvPlayer().setVolume(_player.getVideoPlayer().getVolume());
                updateVolumeButtons();
                break;

            case PlayerStates.ADVERT_WAITING:
            case PlayerStates.VIDEO_BUFFERING:
                show(_loadingLayout, true);
                break;

            case PlayerStates.ADVERT_WAITING_PREROLL:
                // Follows the finished thumbnail load.
                show(_loadingLayout, true);
                showImages();
                break;

            case PlayerStates.ADVERT_READY:
            case PlayerStates.VIDEO_READY:
                show(_loadingLayout, false);
                show(_bigPlayBtn, !_player.isAutoplay());
                break;

            case PlayerStates.ADVERT_PREROLL:
            case PlayerStates.ADVERT_MIDROLL:
            case PlayerStates.ADVERT_POSTROLL:
            case PlayerStates.ADVERT_PAUSEROLL:
            case PlayerStates.ADVERT_PAUSEPOSTROLL:
                // pause_post_roll is also set while its advert is only being asked for.
                if (_player.isAdvPlaying())
                    showAdvert();
                else
                    show(_loadingLayout, true);
                break;

            case AdvertEvents.ADVERT_START:
                // The advert player is ready and playing.
                show(_loadingLayout, false);
                show(_advertLayout, true);
                startProgress();
                break;

            case AdvertEvents.ADVERT_ERROR:
                stopProgress();
                show(_advertLayout, false);
                show(_skipBtn, false);
                break;

            case PlayerStates.VIDEO_START:
                _showImages = false;
                show(_advertLayout, false);
                show(_skipBtn, false);
                closeWeb();
                show(_controlsLayout, true);
                show(_bigPlayBtn, false);
                show(_imageView, false);
                show(_frameView, false);
                show(_playBtn, false);
                show(_pauseBtn, true);
                if (_player.getVideoPlayer() != null && _videoView != null)
                    _player.getVideoPlayer().setVideoTextureView(_videoView);
                break;

            case PlayerStates.VIDEO_PLAYING:
                show(_loadingLayout, false);
                show(_bigPlayBtn, false);
                show(_imageView, false);
                show(_frameView, false);
                show(_playBtn, false);
                show(_pauseBtn, true);
                startProgress();
                break;

            case PlayerStates.VIDEO_PAUSED:
                stopProgress();
                show(_loadingLayout, false);
                show(_advertLayout, false);
                show(_controlsLayout, true);
                show(_playBtn, true);
                show(_pauseBtn, false);
                break;

            case PlayerStates.VIDEO_END:
                stopProgress();
                updateVideoProgress();
                show(_playBtn, true);
                show(_pauseBtn, false);
                break;

            case PlayerStates.VIDEO_OVER:
                stopProgress();
                _showImages = true;
                show(_loadingLayout, false);
                show(_advertLayout, false);
                show(_skipBtn, false);
                show(_controlsLayout, true);
                show(_imageView, true);
                show(_playBtn, true);
                show(_pauseBtn, false);
                break;

            case PlayerStates.CHANGE_VIDEO_DIMENSIONS:
                if (_player.getVideo() != null) {
                    _videoAspect = _player.getVideo().getAspect();
                    fit(_videoView, _videoAspect);
                }
                break;

            case PlayerStates.CHANGE_ADVERT_DIMENSIONS:
                if (_player.getAd() != null) {
                    _advertAspect = _player.getAd().getAspect();
                    fit(_advertView, _advertAspect);
                }
                break;

            case VideoEvents.VIDEO_ERROR:
            case VideoEvents.STREAM_NOT_AVAILABLE:
            case VideoEvents.STREAM_IS_FORBIDDEN:
                showError(error);
                break;
        }
    }

    /**
     * From the VideoData: its request, its data, or one of its error states. From the freeze
     * frame loader: change_frame.
     */
    private void onDataState(String state, String error) {
        switch (state) {
            case VideoEvents.REQUEST_VIDEO:
                break;
            case VideoEvents.VIDEO_DATA:
                showVideoData();
                break;
            case PlayerStates.CHANGE_FRAME:
                showFrame();
                break;
            default:
                showError(error);
                break;
        }
    }

    private void showVideoData() {
        VideoData video = _player.getVideo();
        if (video == null || video.getData() == null) return;
        setText(_movieNameLabel, video.getData().optString("title"));
        setText(_durationLabel, Utils.convertTimeToString((int) video.duration));
        if (_videoSeekBar != null) _videoSeekBar.setMax((int) video.duration);
        setText(_qualityLabel, video.getQuality());
        if (_qualityView != null && video.getQualitySet() != null)
            _qualityView.setAdapter(new QualitySetAdapter(_parent, _qItemId, video.getQualitySet()));
    }

    /**
     * The thumbnail is loaded by now. The freeze frame may still be loading, then it comes as
     * change_frame.
     */
    private void showImages() {
        ImageLoader thumbnail = _player.getThumbnailLoader();
        if (thumbnail != null && thumbnail.getImg() != null && _imageView != null) {
            _imageView.setImageBitmap(thumbnail.getImg());
            show(_imageView, _showImages);
        }
        FrameLoader frame = _player.getFrameLoader();
        if (frame != null) {
            if (frame.getStatus() == AsyncTask.Status.FINISHED)
                showFrame();
            else
                frame.addObserver(this);
        }
    }

    private void showFrame() {
        FrameLoader frame = _player.getFrameLoader();
        if (frame == null || frame.getImg() == null || _frameView == null) return;
        _frameView.setImageBitmap(frame.getImg());
        show(_frameView, _showImages);
    }

    private void showAdvert() {
        stopProgress();
        show(_loadingLayout, true);
        show(_controlsLayout, false);
        show(_qualityView, false);
        show(_bigPlayBtn, false);
        show(_skipBtn, false);
        // The thumbnail and the freeze frame would cover the advert.
        show(_imageView, false);
        show(_frameView, false);
        show(_advertLayout, true);
        if (_advertProgress != null) _advertProgress.setProgress(0);
        if (_player.getAdvPlayer() != null && _advertView != null)
            _player.getAdvPlayer().setVideoTextureView(_advertView);
    }

    private void showError(String error) {
        stopProgress();
        show(_loadingLayout, false);
        show(_advertLayout, false);
        show(_skipBtn, false);
        show(_bigPlayBtn, false);
        show(_controlsLayout, true);
        show(_playBtn, true);
        show(_pauseBtn, false);
        if (error != null) setText(_movieNameLabel, error);
    }

    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_player == null) return;
            if (v == _playBtn || v == _bigPlayBtn) {
                if (_player.getVideo() != null) _player.play();
            } else if (v == _pauseBtn) {
                if (_player.getVideo() != null) _player.pauseByUser();
            } else if (v == _muteBtn) {
                setVolume(0);
            } else if (v == _unmuteBtn) {
                setVolume(1);
            } else if (v == _qualityBtn) {
                boolean visible = _qualityView != null && _qualityView.getVisibility() != View.VISIBLE;
                show(_qualityView, visible);
            } else if (v == _skipBtn) {
                skipAdvert();
            } else if (v == _advertView) {
                clickAdvert();
            } else if (v == _closeBtn) {
                closeWeb();
            } else if (v == _prevBtn) {
                playPrev();
            } else if (v == _nextBtn) {
                playNext();
            } else if (v == _fullscreenEnterBtn) {
                enterFullscreen();
            } else if (v == _fullscreenExitBtn) {
                exitFullscreen();
            }
        }
    };

    private void listen(View view) {
        if (view != null) view.setOnClickListener(_onClick);
    }

    private void setVolume(float volume) {
        if (_player.getVideoPlayer() != null) _player.getVideoPlayer().setVolume(volume);
        if (_player.getAdvPlayer() != null) _player.getAdvPlayer().setVolume(volume);
        updateVolumeButtons();
    }

    private void updateVolumeButtons() {
        boolean muted = _player.getVideoPlayer() != null && _player.getVideoPlayer().getVolume() == 0;
        show(_muteBtn, !muted);
        show(_unmuteBtn, muted);
    }

    /**
     * Takes the quality from the video's own set. A prepared video is prepared again from the
     * new URL at the same position; an unprepared one gets the new URL when it starts.
     */
    private void chooseQuality(int index) {
        VideoData video = _player.getVideo();
        SimpleExoPlayer player = _player.getVideoPlayer();
        if (video == null || player == null || video.getQualitySet() == null) return;
        try {
            video.setQuality(video.getQualitySet().get(index));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        setText(_qualityLabel, video.getQuality());
        show(_qualityView, false);
        if (player.getPlaybackState() != Player.STATE_IDLE) {
            long position = player.getCurrentPosition();
            _player.prepareVideo(false, false);
            player.seekTo(position);
        }
    }

    /**
     * The offset is kept in step, since play() seeks to it when the video resumes.
     */
    private void seekTo(int seconds) {
        SimpleExoPlayer player = _player.getVideoPlayer();
        if (player == null || _player.getVideo() == null || _player.isAdvPlaying()) return;
        player.seekTo(seconds * 1000L);
        _player.getVideo().offset = seconds;
        setText(_timeLabel, Utils.convertTimeToString(seconds));
        if (_player.getStatController() != null) _player.getStatController().videoTrack(VideoEvents.SEEK);
    }

    private void skipAdvert() {
        VastData ad = _player.getAd();
        if (ad == null || _player.getAdverts() == null) return;
        show(_skipBtn, false);
        _player.getAdverts().trackEvent(AdvertEvents.ADVERT_SKIP);
        if (_player.getStatController() != null)
            _player.getStatController().advertTrack(AdvertEvents.ADVERT_SKIP, _player.getAdverts(), ad);
        _player.complete();
    }

    private void clickAdvert() {
        VastData ad = _player.getAd();
        if (ad == null || !_player.isAdvPlaying() || _player.getAdverts() == null) return;
        _player.getAdverts().trackEvent(AdvertEvents.ADVERT_CLICK);
        if (_player.getStatController() != null)
            _player.getStatController().advertTrack(AdvertEvents.ADVERT_CLICK, _player.getAdverts(), ad);
        if (ad.clickUrl != null && _webView != null) {
            show(_webView, true);
            show(_closeBtn, true);
            _webView.loadUrl(ad.clickUrl);
        }
    }

    private void closeWeb() {
        if (_webView != null && _webView.getVisibility() == View.VISIBLE) _webView.stopLoading();
        show(_webView, false);
        show(_closeBtn, false);
    }

    private Runnable _progressTask = new Runnable() {
        @Override
        public void run() {
            if (updateProgress()) _handler.postDelayed(this, PROGRESS_DELAY);
        }
    };

    private void startProgress() {
        _handler.removeCallbacks(_progressTask);
        _handler.post(_progressTask);
    }

    private void stopProgress() {
        _handler.removeCallbacks(_progressTask);
    }

    /**
     * Returns false once neither the advert nor the video is playing, which ends the loop.
     */
    private boolean updateProgress() {
        if (_player == null) return false;
        if (_player.isAdvPlaying()) {
            SimpleExoPlayer advert = _player.getAdvPlayer();
            if (!isActive(advert)) return false;
            long position = advert.getCurrentPosition();
            long duration = advert.getDuration();
            if (_advertProgress != null && duration > 0) {
                _advertProgress.setMax((int) duration);
                _advertProgress.setProgress((int) position);
            }
            // The skip time is in whole seconds; 0 means the advert can't be skipped.
            VastData ad = _player.getAd();
            if (ad != null && ad.getSkipTime() > 0 && position / 1000 >= ad.getSkipTime())
                show(_skipBtn, true);
            return true;
        }
        if (!_player.isVideoPlaying() || !isActive(_player.getVideoPlayer())) return false;
        updateVideoProgress();
        return true;
    }

    private boolean isActive(SimpleExoPlayer player) {
        if (player == null || !player.getPlayWhenReady()) return false;
        int state = player.getPlaybackState();
        return state == Player.STATE_READY || state == Player.STATE_BUFFERING;
    }

    private void updateVideoProgress() {
        SimpleExoPlayer player = _player.getVideoPlayer();
        if (player == null || _seeking) return;
        int position = (int) (player.getCurrentPosition() / 1000);
        long duration = player.getDuration();
        if (_videoSeekBar != null) {
            if (duration > 0) _videoSeekBar.setMax((int) (duration / 1000));
            _videoSeekBar.setProgress(position);
        }
        setText(_timeLabel, Utils.convertTimeToString(position));
    }

    private void watchLayout(View view) {
        ViewParent parent = view == null ? null : view.getParent();
        if (!(parent instanceof View)) return;
        ((View) parent).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) return;
                // Resized after this layout pass, not inside it.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fit(_videoView, _videoAspect);
                        fit(_advertView, _advertAspect);
                    }
                });
            }
        });
    }

    /**
     * Sizes the view to its container's width at the given aspect (height over width), or to the
     * container's height when that would be too tall. Unknown aspects and unmeasured containers
     * are skipped.
     */
    private void fit(View view, double aspect) {
        if (view == null || Double.isNaN(aspect) || Double.isInfinite(aspect) || aspect <= 0) return;
        ViewParent parent = view.getParent();
        if (!(parent instanceof View)) return;
        int width = ((View) parent).getWidth();
        int height = ((View) parent).getHeight();
        if (width == 0 || height == 0) return;
        int viewWidth = width;
        int viewHeight = (int) (width * aspect);
        if (viewHeight > height) {
            viewHeight = height;
            viewWidth = (int) (height / aspect);
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null || (params.width == viewWidth && params.height == viewHeight)) return;
        params.width = viewWidth;
        params.height = viewHeight;
        view.setLayoutParams(params);
    }

    private void runOnUi(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper())
            task.run();
        else
            _handler.post(task);
    }

    private static void show(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private static void setText(TextView view, String text) {
        if (view != null) view.setText(text);
    }
}
