/*
 * Supplies the concrete layout for SytarioBaseFragment: onCreateView inflates fragment_sytario,
 * fills the inherited view fields and then calls prepareLayout, which relies on them being set.
 * Previous, next and fullscreen requests from the base class go to the host through
 * SytarioFragmentListener, which onAttach takes from the attached activity. The instance is
 * retained across configuration changes, so the same object is reattached to each new activity.
 */
package ru.sytario.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.sytario.playerlib.SytarioBaseFragment;

public class SytarioFragment extends SytarioBaseFragment {

    /**
     * Host callbacks. This stays null until onAttach, so the forwarding overrides below throw
     * NullPointerException if they are invoked before attachment.
     */
    private SytarioFragmentListener _listener;

    /**
     * Root view returned from onCreateView; every child view is looked up in it.
     */
    private View _main;

    /**
     * Packs the launch values into the arguments Bundle under "id", "data", "offset" and
     * "fullscreen". putLong and putBoolean unbox offset and fullscreen, so passing null for either
     * throws NullPointerException.
     */
    public static SytarioFragment newInstance(
            String id,
            String data,
            Long offset,
            Boolean fullscreen
    ) {
        SytarioFragment fragment = new SytarioFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("data", data);
        args.putLong("offset", offset);
        args.putBoolean("fullscreen", fullscreen);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _main = inflater.inflate(R.layout.fragment_sytario, container, false);
        // The base class fields must all be assigned before prepareLayout() runs below. A view
        // missing from fragment_sytario leaves its field null.
        _parent = getActivity();

        _videoLayout = _main.findViewById(R.id.videoLayout);
        _advertLayout = _main.findViewById(R.id.advertLayout);
        _imageView = (ImageView)_main.findViewById(R.id.imageView);
        _frameView = (ImageView)_main.findViewById(R.id.frameView);
        _videoView = (TextureView)_main.findViewById(R.id.videoView);
        _advertView = (TextureView)_main.findViewById(R.id.advertView);
        _qualityView = (GridView) _main.findViewById(R.id.qualityView);
        _webView = (WebView)_main.findViewById(R.id.webView);
        _controlsLayout = _main.findViewById(R.id.controlsLayout);
        _topControlsLayout = _main.findViewById(R.id.topControls);
        _bottomControlsLayout = _main.findViewById(R.id.bottomControls);
        _loadingLayout = _main.findViewById(R.id.loadingLayout);
        ProgressBar loading = (ProgressBar)_main.findViewById(R.id.loading);
        // Tints the spinner with colorPrimary; SRC_IN keeps the drawable's alpha shape and
        // replaces its colour.
        loading.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getActivity(), R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.SRC_IN);
        _timeLabel = (TextView) _main.findViewById(R.id.timeLabel);
        _durationLabel = (TextView) _main.findViewById(R.id.durationLabel);
        _movieNameLabel = (TextView)_main.findViewById(R.id.movieNameLabel);
        _qualityLabel = (TextView) _main.findViewById(R.id.qualityLabel);
        _qualityTxt = (TextView) _main.findViewById(R.id.quality_txt);
        TextView slash = (TextView) _main.findViewById(R.id.slashTxt);
        // Both labels start as "00:00" before prepareLayout runs.
        _timeLabel.setText("00:00");
        _durationLabel.setText("00:00");
        _videoSeekBar = (SeekBar) _main.findViewById(R.id.seekBar);
        _advertProgress = (ProgressBar) _main.findViewById(R.id.advertProgress);
        _prevBtn = (ImageButton) _main.findViewById(R.id.prevBtn);
        _nextBtn = (ImageButton) _main.findViewById(R.id.nextBtn);
        _playBtn = (ImageButton) _main.findViewById(R.id.playBtn);
        _bigPlayBtn = (ImageButton) _main.findViewById(R.id.bigPlayBtn);
        _pauseBtn = (ImageButton) _main.findViewById(R.id.pauseBtn);
        _muteBtn = (ImageButton) _main.findViewById(R.id.muteBtn);
        _unmuteBtn = (ImageButton) _main.findViewById(R.id.unmuteBtn);
        _qualityBtn = (ImageButton)_main.findViewById(R.id.qualityBtn);
        _closeBtn = (Button)_main.findViewById(R.id.closeWebBtn);
        _skipBtn = (Button)_main.findViewById(R.id.skipBtn);
        _fullscreenEnterBtn = (ImageButton)_main.findViewById(R.id.fullscreenEnterBtn);
        _fullscreenExitBtn = (ImageButton)_main.findViewById(R.id.fullscreenExitBtn);

        // These are resource ids, not views: a layout for one quality entry and the id of a
        // TextView within it.
        _qItemId = R.layout.item;
        _qTextId = R.id.qText;

        View loadingBg = _main.findViewById(R.id.loadingBg);
        // consume all touches on the loading background
        loadingBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        prepareLayout();

        return _main;
    }

    @Override
    protected void updateBigPlayBtn(boolean active){
        // Guarded because a layout without bigPlayBtn leaves the field null; active picks the over
        // image, otherwise the normal one.
        if(_bigPlayBtn != null)
            _bigPlayBtn.setImageResource(active ? R.drawable.play_bg_over : R.drawable.play_bg_normal);
    }

    @Override
    protected void exitFullscreen() {
        // Both fullscreen overrides hand the host the offset of the player's current video and
        // leave the switch itself to the listener.
        _listener.exitFullscreen(_player.getVideo().offset);
    }

    @Override
    protected void enterFullscreen() {
        _listener.enterFullscreen(_player.getVideo().offset);
    }

    @Override
    protected void playPrev(){
        // Playlist navigation is likewise left to the host.
        _listener.prevVideo();
    }

    @Override
    protected void playNext(){
        _listener.nextVideo();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not destroyed when its activity is recreated. onCreate is not
        // called again, but onAttach and onCreateView are, which rebinds _listener and rebuilds
        // the views.
        setRetainInstance(true);
    }

    /**
     * Both overloads set _listener because some API levels call only one of them. The cast throws
     * ClassCastException unless the host implements SytarioFragmentListener.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _listener = (SytarioFragmentListener)context;
    }
    @Override
    public void onAttach(Activity activity) {
        _listener = (SytarioFragmentListener)activity;
        super.onAttach(activity);
    }
}
