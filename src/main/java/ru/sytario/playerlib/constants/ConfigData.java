/*
 * Holds process-wide player settings in static fields, filled from a JSON object that can arrive
 * as an Intent extra named "data" or as a raw string. The three init methods end in initWithJSON,
 * which sets the video and advert URL templates and overrides other defaults only for the keys
 * present. getVideoUrl and getAdUrl return null until an init method has run. Other classes read
 * the values through the getters, for example VastData substitutes getRef() into advert URLs.
 */
package ru.sytario.playerlib.constants;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigData {
    public static final String VERSION = "1";
    public static final String TYPE = "1";
    public static final String PLAYER = "ru.sytario.player";

    /**
     * Templates with brace placeholders; nothing in this class fills them in, so callers must
     * replace {pid}, {id} and the rest.
     */
    private static final String _AD_STR = "/ads/{pid}/?pl_ver={version}&video_id={id}&ref={ref}&pl_type={pl_type}";
    private static final String _VIDEO_STR = "/video/{id}/?partner_id={pid}";
    private static final String _API_URL = "https://cloud.videohost.example/api/play";

    private static String _imageDomain = "https://photo.videohost.example";
    private static String _videoUrl;
    private static String _adUrl;
    private static String _ref = "100500";
    private static String _partner = "24";
    private static int _midrollTimeout = 900;
    private static Boolean _autoplay = false;

    /**
     * A missing extra gives a null string, which ends in the default URLs.
     */
    public static void initWithIntent(Intent intent) {
        initWithJSONString(intent.getStringExtra("data"));
    }

    /**
     * Unparsable JSON is printed and passed on as null, as is a missing string, so initWithJSON
     * falls back to the default URLs.
     */
    public static void initWithJSONString(String jsonStr) {
        JSONObject json = null;
        try {
            if (jsonStr != null) json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initWithJSON(json);
    }

    /**
     * The two URLs are reset on every call, to the given value or the default. The other fields
     * keep their previous value when their key is absent, so a second call without "ref" leaves
     * the first call's ref in place.
     */
    public static void initWithJSON(JSONObject json) {
        if (json == null) {
            _videoUrl = _API_URL.concat(_VIDEO_STR);
            _adUrl = _API_URL.concat(_AD_STR);
            return;
        }
        // has() checks only that the key exists; optString turns a non-string value into its text
        // form.
        if (json.has("video_url"))
            _videoUrl = json.optString("video_url");
        else
            _videoUrl = _API_URL.concat(_VIDEO_STR);
        if (json.has("ad_url"))
            _adUrl = json.optString("ad_url");
        else
            _adUrl = _API_URL.concat(_AD_STR);

        if (json.has("image_domain"))
            _imageDomain = json.optString("image_domain");
        if (json.has("ref")) {
            _ref = json.optString("ref");
        }
        if (json.has("partner")) {
            _partner = json.optString("partner");
        }
        // optInt gives 0 when the value is not a number, which replaces the default of 900.
        if (json.has("midroll_timeout")) {
            _midrollTimeout = json.optInt("midroll_timeout");
        }
        // optBoolean gives false when the value is not a boolean.
        if (json.has("autoplay")) {
            _autoplay = json.optBoolean("autoplay");
        }
    }

    public static int getMidrollTimeout() {
        return _midrollTimeout;
    }

    public static String getVideoUrl() {
        return _videoUrl;
    }

    public static String getAdUrl() {
        return _adUrl;
    }

    public static String getImageDomain() {
        return _imageDomain;
    }

    public static String getPartner() {
        return _partner;
    }

    public static String getRef() {
        return _ref;
    }

    public static Boolean isAutoplay() {
        return _autoplay;
    }
}
