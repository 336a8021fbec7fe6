// Stand-in for ExoPlayer 2.8's com.google.android.exoplayer2.util.Util (no 2.8-era ExoPlayer is
// served): getUserAgent, as SytarioApp and SytarioPlayerController call it.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /** "name/versionName (Linux;Android release)". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // left unknown
        }
        return applicationName + "/" + (versionName == null ? "?" : versionName)
                + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
