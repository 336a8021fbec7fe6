/*
 * Turns video and advert events into tracking URLs and sends each as a GET on its own background
 * thread, logging only the response code. The URL fields come from ConfigData and from the player
 * controller given to the constructor. After clear() that controller is null, so any later
 * tracking call throws.
 */
package ru.sytario.playerlib;

import android.util.Log;

import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import ru.sytario.playerlib.constants.ConfigData;
import ru.sytario.playerlib.data.AdvertData;
import ru.sytario.playerlib.data.VastData;

public class StatController {

    private SytarioPlayerController _pl;

    private final String VIDEO_URL_FORMAT   = "https://stats.example/track/?event=%s&type=video&player_type=mobile&player_version=%s&video_id=%s&ref=%s&partner_id=%s";
    /**
     * Arguments follow the placeholders in order; section_pos and section_id use %d, so they must
     * be integer types or String.format throws.
     */
    private final String ADVERT_URL_FORMAT  = "https://stats.example/track/?event=%s&type=advert&format=%s&section_pos=%d&section_id=%d&company_id=%s&player_type=mobile&player_version=%s&video_id=%s&ref=%s&partner_id=%s";

    private final String ADVERT             = "advert_";

    private VastData _advert;

    public StatController(SytarioPlayerController player){
        _pl = player;
    }

    public void clear(){
        _advert = null;
        _pl = null;
    }

    public void setAdvert(VastData advert) {
        _advert = advert;
    }

    public void advertTrack(String event, AdvertData ad, VastData data){
        // Without VAST data the format and company fields are sent empty; ad itself must not be
        // null.
        String format = "";
        String company = "";
        if(data != null){
            format = data.getType();
            company = data.getCampainId();
        }

        track(String.format(ADVERT_URL_FORMAT, ADVERT.concat(event), format, ad.get_index(), ad.get_system().sid, company, ConfigData.VERSION, _pl.getVideoId(), ConfigData.getRef(), ConfigData.getPartner()));
    }

    public void videoTrack(String event){
        // Only "video_playing" before playback has started is renamed: offset 0 gives
        // "playback_start" and any other offset gives "playback_restart". "video_end" becomes
        // "playback_end", and other events pass through unchanged.
        switch (event) {
            case "video_playing":
                if(!_pl.hasStarted()){
                    if(_pl.getVideo().offset == 0)
                        event = "playback_start";
                    else
                        event = "playback_restart";
                }
                break;
            case "video_end":
                event = "playback_end";
                break;
        }
        track(String.format(VIDEO_URL_FORMAT, event, ConfigData.VERSION, _pl.getVideoId(), ConfigData.getRef(), ConfigData.getPartner()));
    }

    private void track(String url){
        if(url != null){
            try {

                // The URL is parsed on the caller's thread, so a malformed one is caught below and
                // nothing is sent. The request runs on a new thread because Android rejects
                // network access on the main thread.
                final URL track = new URL(url);

                new Thread(
                        new Runnable() {
                            public void run() {
                                try {
                                    HttpsURLConnection urlConnection = (HttpsURLConnection) track.openConnection();
                                    urlConnection.setRequestMethod("GET");
                                    urlConnection.connect();
                                    Log.i("STAT", track.getHost().concat(track.getQuery().concat(String.valueOf(urlConnection.getResponseCode()))));
                                    urlConnection.disconnect();
                                } catch (IOException e) {
                                    Log.i("STAT", e.toString());
                                }
                            }
                        }
                ).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
