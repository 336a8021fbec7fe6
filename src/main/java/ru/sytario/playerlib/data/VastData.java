/*
 * Represents one VAST advert request. The constructor expands the macros in the advert URL from
 * the video's JSON data and the player settings. Other code then fills in ids, extension times and
 * tracking URLs through the setters, and sets the public fields and flags directly. Tracking URLs
 * are collected per event by addTracking and handed out once by getTracking. A URL that can't be
 * built leaves getVastUrl null and marks the advert as empty.
 */
package ru.sytario.playerlib.data;

import android.support.annotation.Nullable;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.sytario.playerlib.constants.ConfigData;
import ru.sytario.playerlib.constants.VastTags;
import ru.sytario.playerlib.utils.Utils;

public class VastData implements VideoDimention {
    private URL _vastUrl;
    /**
     * The skip and close times hold values from Utils.convertStringToMils, and addExtension merges
     * them into _skipTime.
     */
    private int _skipTime, _closeTime, _systemId;
    private Map<String, ArrayList<String>> _trackings = new HashMap<>();
    private String _adId = "", _creativeId = "", _campainId = "", _type;
    public int duration, width, height, index;
    public URL wrappedUrl = null;
    public String mediaUrl = null, clickUrl = null;
    public boolean hasControls = false, isWrapper = false, hasMedia = false, loaded = false, isEmpty = false, hasStarted = false;
    public Map<String, String> media = new HashMap<>();

    /**
     * video must not be null. A null or empty adUrl makes processVastUrl return null; new URL then
     * throws, which is caught and sets isEmpty.
     */
    public VastData(int systemId, String type, VideoData video, String adUrl) {
        _systemId = systemId;
        _type = Utils.toUnderscore(type);
        adUrl = processVastUrl(adUrl, video.getData(), type, (long) video.duration);
        try {
            _vastUrl = new URL(adUrl);
        } catch (Exception e) {
            isEmpty = true;
            e.printStackTrace();
        }
    }

    public URL getVastUrl() {
        return _vastUrl;
    }
    public int get_systemId() {
        return _systemId;
    }
    public String getType() {
        return _type;
    }
    public String getAdId() {
        return _adId;
    }
    public void setAdId(String id) {
        // The first non-empty id wins and later calls are ignored. An empty id leaves the field
        // empty, so a later call can still set it.
        if (_adId.length() > 0) return;
        _adId = id.length() > 0 ? id : "";
        setCampainId(id);
    }

    public String getCreativeId() {
        return _creativeId;
    }
    public void setCreativeId(String id) {
        // A creative id can still be replaced while it holds the "empty" placeholder. An empty id
        // stores that placeholder and flags the advert as empty.
        if (_creativeId.length() > 0 && !_creativeId.equals("empty")) return;
        _creativeId = id.length() > 0 ? id : "empty";
        if (_creativeId.equals("empty")) {
            isEmpty = true;
        }
        setCampainId(id);
    }

    public String getCampainId() {
        return _campainId;
    }
    private void setCampainId(String id) {
        if (_campainId.length() > 0) return;
        // Keeps the second segment after "/" or, failing that, after "-". For example, "12/345/6"
        // gives "345", "ab-cd" gives "cd", and "99" stays "99".
        id = id.contains("/") ? id.split("/")[1] : (id.contains("-") ? id.split("-")[1] : id);
        _campainId = id;
    }

    public int getSkipTime() {
        return _skipTime;
    }
    public void addExtension(String name, String value) {
        int val = Utils.convertStringToMils(value);
        // A zero value is ignored, so it can never clear a time already set.
        if (val == 0) return;
        if (name.equals(VastTags.SKIP) && _skipTime == 0)
            _skipTime = val;
        else if (name.equals(VastTags.SKIP2))
            _closeTime = val;
        else if (name.equals(VastTags.DURATION)) duration = val;
        // The merge runs on every call. With skip 5000 and close 3000 the skip time becomes 3000;
        // with skip 0 and close 3000 it becomes 3000 as well.
        _skipTime = (_skipTime != 0 && _closeTime != 0) ? Math.min(_skipTime, _closeTime) : Math.max(_skipTime, _closeTime);
    }

    /**
     * URLs for the same event build up in the order they are added.
     */
    public void addTracking(String name, String url) {
        if (!_trackings.containsKey(name)) _trackings.put(name, new ArrayList<String>());
        _trackings.get(name).add(url);
    }
    /**
     * Removing the list means a second call for the same event returns null.
     */
    public ArrayList<String> getTracking(String name) {
        if (_trackings.containsKey(name)) {
            return _trackings.remove(name);
        }
        return null;
    }

    // Replaces the VAST URL macros with video and player values
    @Nullable
    private String processVastUrl(String url, JSONObject video, String type, long dur) {
        String ad = url;
        if (ad == null || ad.length() == 0)
            return null;
        if (ad.indexOf("http:") != 0 && ad.indexOf("https:") != 0)
            ad = "https:".concat(ad);
        ad = ad.replace("[ar_duo]", "1")
                .replace("[player_mode]", "0")
                .replace("[adv_cat_id]", "100208")
                .replace("[site_cat_id]", "2");
        // optString gives an empty string for a missing key, so the matching macros are replaced
        // with nothing.
        String str = video.optString("categoryID");
        String tmp = str == null ? "" : str;
        ad = ad.replace("[cloud_cat_id]", tmp)
                .replace("[cat]", tmp)
                .replace("[cat_id]", tmp);
        str = video.optString("rightholder");
        tmp = str == null ? "" : str;
        ad = ad.replace("[rightholder_id]", tmp);
        str = video.optString("id");
        tmp = str == null ? "" : str;
        ad = ad.replace("[video_id]", tmp)
                .replace("[cloud_id]", tmp)
                .replace("[view_mode]", "normalViewMode")
                .replace("{view_mode}", "normalViewMode");
        // The duration becomes a bucket code through getContentLengthType, while [durationInSec]
        // gets the raw number.
        str = getContentLengthType(dur);
        ad = ad.replace("[video_duration]", str)
                .replace("{contentLength}", str)
                .replace("[durationInSec]", String.valueOf(dur));
        str = video.optString("ageRestrictions");
        tmp = str == null ? "" : str;
        ad = ad.replace("[age_restriction]", tmp)
                .replace("[ageRestriction]", tmp)
                .replace("{ageRestriction}", tmp);
        str = video.optString("year");
        tmp = str == null ? "" : str;
        ad = ad.replace("{contentYear}", tmp)
                .replace("[contentYear]", tmp);

        str = video.optString("aspectRatio");
        // "4/3" gives "2"; any other ratio, or none, gives "1".
        tmp = "4/3".equals(str) ? "2" : "1";
        ad = ad.replace("[aspect_ratio]", tmp);
        ad = ad.replace("[GPMDplayersize]", "4");

        // The [pr] value is also kept, with a colon in front, for building eid1 below.
        tmp = String.valueOf((long) Math.ceil(Math.random() * 4294967295.0));
        String pr = ":".concat(tmp);
        ad = ad.replace("[pr]", tmp);
        tmp = String.valueOf((long) Math.ceil(Math.random() * (Integer.MAX_VALUE / 10)));
        ad = ad.replace("[random]", tmp)
                .replace("[rnd]", tmp);

        // eid1 is built from the puid30 value, the session id and the [pr] value, joined by
        // colons. With puid30=77, session 12 and pr 99 it becomes "77:12:99"; without puid30 it
        // becomes ":12:99".
        tmp = String.valueOf((long) Math.ceil(Math.random() * (Integer.MAX_VALUE / 10)));
        str = ":".concat(tmp).concat(pr);
        ad = ad.replace("[session_id]", tmp);
        tmp = "";
        // The parameters are split at "?" too, so the first one is found as well.
        String[] arr = ad.split("[?&]");
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].startsWith("puid30=")) {
                tmp = arr[i].split("=", 2)[1];
                str = tmp.concat(str);
                break;
            }
        }
        // [placement_id] gets the puid30 value, or an empty string when there is none.
        ad = ad.replace("[placement_id]", tmp)
                .replace("[location]", "http://videohost.example")
                .replace("[url]", "http://videohost.example")
                .replace("[location_id]", "0")
                .replace("[ref]", ConfigData.getRef())
                .replace("[iterations]", "0")
                .replace("[utm_params]", "")
                .replace("[utm]", "")
                .replace("[utm_source]", "")
                .replace("[eid1]", str)
                .replace("[preview]", "")
                .replace("(PREVIEW)", "")
                .replace("[pl_type]", ConfigData.TYPE)
                .replace("[pl_version]", ConfigData.VERSION);

        return ad;
    }

    /**
     * Height over width, so a 640 by 360 advert gives 0.5625.
     */
    @Override
    public double getAspect() {
        return (double) height / width;
    }

    /**
     * Maps a duration to a bucket code by the thresholds below. For example, 75 gives "2", 7201
     * gives "13", and 0 or any negative value gives "0".
     */
    private String getContentLengthType(long duration) {
        if (duration <= 30) return "0";
        if (duration <= 60) return "1";
        if (duration <= 90) return "2";
        if (duration <= 120) return "3";
        if (duration <= 180) return "4";
        if (duration <= 4 * 60) return "5";
        if (duration <= 5 * 60) return "6";
        if (duration <= 10 * 60) return "7";
        if (duration <= 15 * 60) return "8";
        if (duration <= 30 * 60) return "9";
        if (duration <= 60 * 60) return "10";
        if (duration <= 90 * 60) return "11";
        if (duration <= 120 * 60) return "12";
        if (duration > 0) return "13";
        return "14";
    }

}
