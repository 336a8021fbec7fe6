/*
 * Downloads an advert list over HTTPS on an AsyncTask, then parses it on the main thread. Each
 * entry usable on mobile becomes an AdvertSystem holding one VastData per event name. Observers
 * added before execute hear ADVERT_DATA or ADVERT_DATA_ERROR when loading ends. getNextAdvert then
 * walks the systems in list order with a shared cursor, and trackEvent fires the tracking URLs of
 * the advert it last returned. clear releases everything, and the object must not be used
 * afterwards.
 */
package ru.sytario.playerlib.data;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.sytario.playerlib.constants.AdvertEvents;
import ru.sytario.playerlib.utils.Dispatcher;
import ru.sytario.playerlib.utils.Utils;

public class AdvertData extends AsyncTask {

    /**
     * Roll names; the same strings appear as advert states in PlayerStates.
     */
    public static final String PREROLL = "pre_roll";
    public static final String PREROLL_PROMO = "pre_roll_promo";
    public static final String MIDROLL = "mid_roll";
    public static final String POSTROLL = "post_roll";
    public static final String PAUSEROLL = "pause_roll";
    public static final String PAUSEPOSTROLL = "pause_post_roll";

    private Dispatcher _dispatcher = new Dispatcher();
    private VideoData _video;
    private VastData _curAd;
    private String _state = "";
    private ArrayList<AdvertSystem> _data = new ArrayList<>();
    /**
     * _num is the cursor into _data used by getNextAdvert. _adamount counts every entry in the
     * response, including those skipped as not mobile. _index is only stored and handed back here.
     */
    private int _index, _adcount, _adamount, _timeout, _num;
    private AdvertSystem _system;

    public AdvertData(VideoData video) {
        _video = video;
    }

    public int get_index() {
        return _index;
    }

    public void set_index(int index) {
        this._index = index;
        // Setting the index to 0 also rewinds the cursor, so the next getNextAdvert starts again
        // from the first system.
        if (_index == 0) _num = 0;
    }

    public AdvertSystem get_system() {
        return _system;
    }

    public String get_state() {
        return _state;
    }

    public int get_adcount() {
        return _adcount;
    }

    public int get_timeout() {
        return _timeout;
    }

    /**
     * objects[0] must be a String URL. An http URL makes the HttpsURLConnection cast throw, which
     * is caught like any other failure. On failure the result stays empty, so onPostExecute, when
     * it runs, fails to parse it and notifies ADVERT_DATA_ERROR again on the main thread.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        String result = "";
        try {
            URL url = new URL((String) objects[0]);
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream stream = connection.getInputStream();

            StringBuffer buffer = new StringBuffer();
            String tmp;
            BufferedReader br = new BufferedReader(new InputStreamReader(stream));
            // readLine drops line breaks, so the lines are joined with nothing between them; the
            // JSON parser does not need them.
            while ((tmp = br.readLine()) != null)
                buffer.append(tmp);
            result = buffer.toString();
            br.close();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            _state = AdvertEvents.ADVERT_DATA_ERROR;
            // clear() may have dropped the dispatcher while this ran (its cancel ends up here).
            Dispatcher dispatcher = _dispatcher;
            if (dispatcher != null) dispatcher.notifyObservers(_state);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        JSONObject json;
        try {
            json = new JSONObject((String) o);
            // adv_count is required, and without it the whole list counts as failed; timeout is
            // optional and falls back to 0.
            _adcount = json.getInt("adv_count");
            _timeout = json.optInt("timeout");
            JSONArray array = json.getJSONArray("advert");
            _adamount = array.length();
            // For example, with three entries where the second lists only "desktop", _data ends up
            // with two systems while _adamount is 3.
            for (int i = 0; i <_adamount; i++) {
                JSONObject ad = array.getJSONObject(i);
                JSONArray types = ad.optJSONArray("device_type");
                // No device types listed means the advert fits every device
                Boolean mobile = types == null || types.length() == 0;
                if (!mobile) {
                    for (int ii = 0; ii < types.length(); ii++) {
                        // The match ignores case, so "Mobile" is accepted too.
                        if (types.getString(ii).toLowerCase().equals("mobile")) {
                            mobile = true;
                            break;
                        }
                    }
                }
                if (!mobile)
                    continue;
                // events, id, type and name are required. If one is missing the parse stops with
                // an error, but the systems already added stay in _data.
                JSONObject events = ad.getJSONObject("events");
                Iterator<String> iter = events.keys();
                AdvertSystem system = new AdvertSystem();
                system.sid = ad.getInt("id");
                system.type = ad.getInt("type");
                system.name = ad.getString("name");
                while (iter.hasNext()) {
                    String name = iter.next();
                    String adUrl = events.optString(name);
                    // optString gives an empty string for null values, so such events get no
                    // VastData.
                    if (adUrl == null || adUrl.length() == 0)
                        continue;
                    // Each VastData expands its URL macros right away from the video's data.
                    VastData vast = new VastData(system.sid, name, _video, adUrl);
                    system.get_adverts().put(name, vast);
                }
                _data.add(system);
            }
            _state = AdvertEvents.ADVERT_DATA;
        } catch (Exception e) {
            e.printStackTrace();
            _state = AdvertEvents.ADVERT_DATA_ERROR;
        }
        // Runs on the main thread, so observers can touch views.
        _dispatcher.notifyObservers(_state);
    }

    public void addObserver(Observer observer) {
        _dispatcher.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        _dispatcher.deleteObserver(observer);
    }

    /**
     * Each call moves on by one system, even when that system has no advert under this name, and
     * then the map lookup returns null. With two systems the calls return system 0's advert,
     * system 1's advert, null, and then start over at system 0. After clear, the null list makes
     * the lookup throw, and the catch turns that into null.
     */
    public VastData getNextAdvert(String name) {
        name = Utils.toCamelCase(name);
        try {
            if (_num < _data.size()) {
                _system = _data.get(_num++);
                _curAd = _system.get_adverts().get(name);
            } else {
                set_index(0);
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return _curAd;
    }

    /**
     * Observers are told first, before the tracking lookup. getTracking removes the URL list, so
     * each event's URLs fire at most once per VastData.
     */
    public void trackEvent(String eventName) {
        _dispatcher.notifyObservers("advert_".concat(eventName));
        eventName = Utils.toCamelCase(eventName);
        ArrayList<String> urls = _curAd.getTracking(eventName);
        if (urls == null || urls.size() == 0) return;
        for (int i = 0, l = urls.size(); i < l; i++) {
            try {
                final URL adUrl = new URL(urls.get(i));
                // Each URL gets its own thread, which opens the response and closes it at once
                // without reading the body.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            adUrl.openConnection().getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                // A malformed URL skips only that entry; the rest still fire.
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulls the dispatcher and the list, so any later call on this object throws. cancel(true) can
     * interrupt a running download.
     */
    public void clear() {
        _dispatcher.deleteObservers();
        _dispatcher = null;
        _data = null;
        _video = null;
        _curAd = null;
        _system = null;
        if (this.getStatus() != Status.FINISHED) this.cancel(true);
    }
}
