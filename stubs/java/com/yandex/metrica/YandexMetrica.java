// Stand-in for Yandex AppMetrica's com.yandex.metrica.YandexMetrica. The served mobmetricalib
// refuses the first commit's placeholder key ("Invalid ApiKey") and throws on reportEvent before
// activate, which the player demo (SytarioApp) never calls; so this plain one, with the members
// the project calls, logs each call (android.util.Log, tag "YandexMetrica") and sends nothing.
package com.yandex.metrica;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class YandexMetrica {

    private static final String TAG = "YandexMetrica";

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.i(TAG, "activate appVersion=" + config.appVersion);
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.i(TAG, "enableActivityAutoTracking");
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.i(TAG, "event " + eventName + " " + attributes);
    }

    public static void pauseSession(Activity activity) {
        Log.i(TAG, "pauseSession " + activity.getClass().getSimpleName());
    }

    public static void resumeSession(Activity activity) {
        Log.i(TAG, "resumeSession " + activity.getClass().getSimpleName());
    }
}
