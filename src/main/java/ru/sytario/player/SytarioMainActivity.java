package ru.sytario.player;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class SytarioMainActivity extends AppCompatActivity implements SytarioFragmentListener {
    private static final String PLAYER_TAG = "ru.sytario.player.SytarioFragment";
    protected SytarioFragment player;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // requestWindowFeature must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_play_video);
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.mainLayout);

        // Hides the status and navigation bars. IMMERSIVE_STICKY lets a swipe show them briefly
        // without clearing the flags, and LAYOUT_STABLE keeps content from resizing when they
        // appear.
        setViewParams(mainLayout);
        // The player fragment is retained, so a recreated activity (a rotation) gets it back: it
        // stays the player, and its holder takes the id it was added with.
        Fragment retained = getFragmentManager().findFragmentByTag(PLAYER_TAG);
        // EnterActivity sends no "offset" extra, so playback starts at 0 unless a caller provides
        // one.
        player = retained != null ? (SytarioFragment) retained : SytarioFragment.newInstance(
                intent.getStringExtra("id"),
                intent.getStringExtra("data"),
                intent.getLongExtra("offset", 0L),
                true
        );
        // The transaction needs a container id, so a new player's holder gets a generated one.
        // commit() runs asynchronously, so the holder is already in mainLayout when the fragment
        // is added.
        FrameLayout fragHolder = new FrameLayout(this);
        fragHolder.setId(retained != null ? retained.getId() : View.generateViewId());
        if (retained == null)
            getFragmentManager().beginTransaction().add(fragHolder.getId(), player, PLAYER_TAG).commit();
        mainLayout.addView(fragHolder);
    }


    private void setViewParams(View v){
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void exit() {

    }

    @Override
    public void enterFullscreen(Integer offset) {

    }

    @Override
    public void exitFullscreen(Integer offset) {

    }

    @Override
    public void nextVideo() {

    }

    @Override
    public void prevVideo() {

    }
}
