/*
 * Computes the ExoPlayer user-agent string once at application start, from this context and the
 * name "SytarioPlayer", and keeps it for subclasses.
 */
package ru.sytario.playerlib;

import android.app.Application;

import com.google.android.exoplayer2.util.Util;

public class SytarioApp extends Application {

    protected String _userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        _userAgent = Util.getUserAgent(this, "SytarioPlayer");
    }

    public boolean useExtensionRenderers() {
        return "".equals("withExtensions");
    }
}
