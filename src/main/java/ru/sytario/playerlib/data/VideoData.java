/*
 * Downloads a playlist JSON over HTTPS in a background task. On the UI thread it then turns the
 * first playlist item into video and image addresses, a duration and the set of qualities offered.
 * Observers get state strings: video_request, then video_data, or on failure video_not_found or a
 * mapped error name, with a message in error. setQuality then selects which stored address
 * getVideoURL returns.
 */
package ru.sytario.playerlib.data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.sytario.playerlib.constants.ConfigData;
import ru.sytario.playerlib.utils.Dispatcher;
import ru.sytario.playerlib.utils.Utils;

public class VideoData extends AsyncTask implements VideoDimention {
    private static final String DEFAULT_QUALITY = "480p";
    public static final String AUTO_QUALITY = "AUTO";

    /**
     * Indexed by the item's errorType: 1 gives geo_blocked, 2 video_forbidden, and so on; index 0
     * is not reached because only positive values are looked up.
     */
    private static final String[] SytarioVideoErrors = {"unknown_error", "geo_blocked", "video_forbidden", "video_non_playable", "video_not_published", "", "video_not_payed"};

    /**
     * The quality set keeps this order, so AUTO comes first and the rest run from lowest to
     * highest resolution.
     */
    private static final ArrayList<String> AVAILABLE_QUALITIES = new ArrayList<>(Arrays.asList(AUTO_QUALITY, "240p", "360p", "480p", "720p", "960p", "1080p"));

    private String _state;

    public String error;

    private JSONObject _data;
    private JSONObject _videos;

    private String _videoURL;
    private String _frameURL;
    private String _thumbnailURL;

    private String _durationString;
    /**
     * Whole seconds when durationMilliseconds is present; otherwise whatever
     * Utils.convertStringToMils returns for the duration string.
     */
    public long duration;

    private String _quality;
    private ArrayList<String> _qualitySet;

    public int width;
    public int height;
    public int offset;

    private Dispatcher _dispatcher;

    public VideoData() {
        _dispatcher = new Dispatcher();
        _state = "";
    }

    public String getState() { return _state; }

    public ArrayList<String> getQualitySet() {
        return _qualitySet;
    }

    public String getQuality() {
        return _quality;
    }

    public JSONObject getData() {
        return _data;
    }

    public String getVideoURL() {
        return _videoURL;
    }

    public String getFrameURL() {
        return _frameURL;
    }

    public String getThumbnailURL() {
        return _thumbnailURL;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String result = "";

        try {
            URL url = new URL((String) params[0]);

            _state = "video_request";
            _dispatcher.notifyObservers(_state);

            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

            con.setRequestMethod("GET");
            con.connect();

            InputStream stream = con.getInputStream();
            StringBuffer buffer = new StringBuffer();
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

            while ((result = reader.readLine()) != null) buffer.append(result);
            reader.close();
            con.disconnect();

            return buffer.toString();
        } catch (Exception error) {
            error.printStackTrace();

            _state = "video_not_found";
            this.error = "Видео не найдено";

            // clear() may have dropped the dispatcher while this ran.
            Dispatcher dispatcher = _dispatcher;
            if (dispatcher != null) dispatcher.notifyObservers(_state);
        }

        // onPostExecute still runs with this string. If the string does not parse, the state stays
        // video_not_found and the message set here is kept, because error is already non-null.
        return result;
    }

    @Override
    protected void onPostExecute(Object data) {
        super.onPostExecute(data);

        _videos = null;
        _videoURL = null;

        try {
            _data = new JSONObject((String)data).getJSONObject("playlist").getJSONArray("items").getJSONObject(0);

            int errorId = _data.optInt("errorType");

            if (errorId > 0) {
                error = _data.optString("errorMessage");
                // For example, errorType 3 gives state video_non_playable with the server's
                // errorMessage, and no video fields are read.
                _state = SytarioVideoErrors[errorId];

                _dispatcher.notifyObservers(_state);
                return;
            }

            JSONObject dashSource = _data.getJSONObject("videos");

            _videos = _data.getJSONObject("videos").getJSONObject("mp4");

            if (!dashSource.isNull("dash")) {
                // The dash address joins the mp4 quality map under AUTO, so it enters the quality
                // set like any other entry.
                _videos.put(AUTO_QUALITY, dashSource.getString("dash"));
            }

            String thumbnail = _data.optString("thumbnail");
            String frame = _data.optString("freezeFrame");

            _thumbnailURL = ConfigData.getImageDomain().concat(thumbnail);
            _frameURL = ConfigData.getImageDomain().concat(frame);

            _durationString = _data.optString("duration");
            duration = _data.optInt("durationMilliseconds");

            // For example, 90500 milliseconds gives 90 seconds by integer division.
            if (duration == 0) duration = Utils.convertStringToMils(_durationString); else  duration /= 1000;

            if (_videos != null) {
                _qualitySet = new ArrayList<>();

                for (String q : AVAILABLE_QUALITIES) {
                    if (_videos.has(q)) {
                        _qualitySet.add(q);
                    }
                }

                setQuality("");
            }

            _state = "video_data";
        } catch(Exception e){
            e.printStackTrace();

            _state = "video_not_found";
            if (error == null) error = "Видео не найдено";
        }

        _dispatcher.notifyObservers(_state);
    }

    /**
     * Needs a finished load, because it reads the quality set and the videos object. It falls back
     * from the requested name to AUTO, then 480p, then the first entry; with only 240p and 360p
     * present, asking for 720p picks 240p.
     */
    public void setQuality(String quality) throws JSONException {
        if (_qualitySet.size() == 0) return;

        if (_qualitySet.contains(quality)) {
            _quality = quality;
        } else {
            if (_qualitySet.contains(AUTO_QUALITY)) {
                _quality = AUTO_QUALITY;
            } else if (_qualitySet.contains(DEFAULT_QUALITY)) {
                _quality = DEFAULT_QUALITY;
            } else {
                _quality = _qualitySet.get(0);
            }
        }

        _videoURL = "https:".concat(_videos.optString(_quality));
    }

    /**
     * Cancelling an unfinished task makes AsyncTask skip onPostExecute, which would otherwise use
     * the nulled dispatcher.
     */
    public void clear() {
        _dispatcher.deleteObservers();
        _dispatcher = null;
        _data = null;
        _videos = null;

        if (getStatus() != Status.FINISHED) cancel(true);
    }

    public  void addObserver(Observer obs) {
        _dispatcher.addObserver(obs);
    }

    public void removeObserver(Observer obs) {
        _dispatcher.deleteObserver(obs);
    }

    @Override
    public double getAspect() {
        // For example, width 1920 and height 1080 give 0.5625; a zero width yields infinity or NaN
        // rather than an exception.
        return (double)height / (double)width;
    }
}
