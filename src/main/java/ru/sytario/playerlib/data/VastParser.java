/*
 * Fetches a VAST advertising document over HTTP in a background task and fills a VastData with ad
 * and creative ids, MP4 media attributes and address, click-through, tracking addresses and
 * skip-time extensions. Observers learn the outcome as state strings. When the document turns out
 * to be a wrapper, onPostExecute hands the same VastData and the registered observers to a fresh
 * parser, which fetches the wrapped address, so a chain of wrappers is followed one task per hop.
 * Observers must be added before the task finishes, because onPostExecute removes them and nulls
 * the dispatcher.
 */
package ru.sytario.playerlib.data;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observer;

import javax.net.ssl.HttpsURLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.sytario.playerlib.utils.Dispatcher;
import ru.sytario.playerlib.utils.Utils;

public class VastParser extends AsyncTask {
    private String _state;

    /**
     * Kept alongside the dispatcher so the observers can be copied to the next parser when a
     * wrapper is followed.
     */
    private ArrayList<Observer> _obs;
    private Dispatcher _dispatcher;

    public VastParser() {
        _state = "vast_empty";
        _obs = new ArrayList<>();
        _dispatcher = new Dispatcher();
    }

    private void clear() {
        _dispatcher = null;
    }

    @Override @SuppressWarnings("unchecked")
    protected Object doInBackground(Object[] params) {
        VastData data = (VastData)params[0];

        try {
            // Empty data is returned without a request; unless it is also marked as a wrapper,
            // onPostExecute then reports vast_empty.
            if (data.isEmpty) return data;

            // A wrapper hop fetches the address found in the previous document. The flag is reset
            // so that only a Wrapper tag in this new document can set it again; without the reset,
            // the chain would never end.
            URL url = data.isWrapper ? data.wrappedUrl : data.getVastUrl();
            data.isWrapper = false;

            XmlPullParserFactory parser_fact = XmlPullParserFactory.newInstance();
            // With namespace awareness, getName returns local names such as Ad or MediaFile
            // whatever prefix the document uses.
            parser_fact.setNamespaceAware(true);

            XmlPullParser parser = parser_fact.newPullParser();

            HttpURLConnection con = url.getProtocol() == "https" ? (HttpsURLConnection)url.openConnection() : (HttpURLConnection) url.openConnection();

            con.setRequestMethod("GET");
            con.connect();

            parser.setInput(con.getInputStream(), "UTF-8");

            _state = "request";
            _dispatcher.notifyObservers(_state);

            // disconnect runs whether parsing succeeds or throws; a parse exception still reaches
            // the outer catch.
            try {
                return parse(data, parser);
            } finally {
                con.disconnect();
            }
        } catch (Exception error) {
            error.printStackTrace();

            // onPostExecute tells the observers, once.
            _state = "vast_error";
        }

        return null;
    }

    @Override @SuppressWarnings("unchecked")
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);

        // A failed request or parse has returned null and only set the state.
        if (obj == null) _dispatcher.notifyObservers(_state);
        else try {
            VastData data = (VastData) obj;

            // The new parser receives every observer, and this dispatcher drops them so they hear
            // nothing more from this task. The same VastData, now carrying wrappedUrl, is fetched
            // next.
            if (data.isWrapper) {
                VastParser parser = new VastParser();
                for (int i = 0; i < _obs.size(); i++) parser.addObserver(_obs.get(i));
                _dispatcher.deleteObservers();
                parser.execute(data);
            } else {
                // A successful load gives two notifications: on_vast_load, then vast_ready if
                // media was found or vast_empty otherwise.
                _dispatcher.notifyObservers("on_vast_load");
                _state = data.isEmpty ? "vast_empty" : "vast_ready";
                _dispatcher.notifyObservers(_state);
            }
        } catch (Exception e) {
            e.printStackTrace();

            _state = "vast_error";
            _dispatcher.notifyObservers(_state);
        }

        _dispatcher.deleteObservers();
        _dispatcher = null;
    }

    /**
     * A missing attribute becomes an empty string. A Linear tag without skipoffset therefore
     * stores an empty skipTime extension, and a MediaFile without a type counts as non-MP4.
     */
    private String getAttributeByName(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);

        return value == null ? "" : value;
    }

    private String getText(XmlPullParser parser) {
        String result = Utils.trimAll(parser.getText());

        return result.replaceAll("^\\s+\\n+\\t+\\r+|\\s+\\n+\\t+\\r+$", "");
    }

    /**
     * Walks the document with nextToken, which reports CDATA sections as separate CDSECT events.
     * It remembers the last start-tag name and a type taken from that tag's attributes, and every
     * text event is read through that remembered pair. End tags do not reset the name, so text
     * after a closing tag is still tied to the last opened element.
     */
    private VastData parse(VastData data, XmlPullParser parser) throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();

        String name = "";
        String type = "";

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                name = parser.getName();

                switch (name) {
                    case "nobanner":
                        _state = "vast_empty";
                        break;

                    case "Wrapper":
                        data.isWrapper = true;
                        break;

                    case "Inline":
                        data.isWrapper = false;
                        break;

                    case "Ad":
                        data.setAdId(getAttributeByName(parser, "id"));
                        break;

                    case "Creative":
                        data.setCreativeId(getAttributeByName(parser, "id"));
                        break;

                    case "Linear":
                        data.addExtension("skipTime", getAttributeByName(parser, "skipoffset"));
                        break;

                    case "Impression":
                        // Impression, Error and ClickTracking are renamed to Tracking with a fixed
                        // type, so the Tracking text case stores them; for example, an Impression
                        // address becomes a tracking entry of type impression.
                        name = "Tracking";
                        type = "impression";
                        break;

                    case "Error":
                        name = "Tracking";
                        type = "error";
                        break;

                    case "ClickTracking":
                        name = "Tracking";
                        type = "click";
                        break;

                    case "Tracking":
                        type = getAttributeByName(parser, "event");
                        break;

                    case "Extension":
                        type = getAttributeByName(parser, "type");
                        break;

                    case "MediaFile":
                        type = getAttributeByName(parser, "type");

                        // Any MediaFile type other than video/mp4 marks the data empty and ends
                        // parsing at once, so the rest of the document is ignored.
                        if (type.equals("video/mp4")) {
                            int count = parser.getAttributeCount();

                            for (int i = 0; i < count; i++) {
                                // Every attribute of an MP4 MediaFile is copied into media under
                                // its own name; the address is added later under url.
                                data.media.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                            }
                        } else {
                            data.isEmpty = true;
                            return data;
                        }
                        break;
                }
            } else if (eventType == XmlPullParser.CDSECT || (eventType == XmlPullParser.TEXT
                    && (name.equals("MediaFile") || name.equals("ClickThrough") || name.equals("Tracking")))) {
                // A media file, a click-through or a tracking address may come as plain text too.
                switch (name) {
                    // This branch handles CDATA under any element but plain text only under
                    // MediaFile, ClickThrough and Tracking. A VASTAdTagURI is read here only from
                    // CDATA, and otherwise in the plain-text branch below.
                    case "VASTAdTagURI":
                        String adURLValue = Utils.trimAll(parser.getText());
                        if (!adURLValue.isEmpty()) data.wrappedUrl = new URL(adURLValue);
                        break;

                    case "MediaFile":
                        if (type.equals("video/mp4")) {
                            String source = Utils.trimAll(parser.getText());
                            if (!source.isEmpty()) {
                                data.media.put("url", source);
                                data.mediaUrl = source;
                            }

                            // hasMedia follows mediaUrl, so an earlier MP4 address keeps it true
                            // even if this text is blank.
                            data.hasMedia = data.mediaUrl != null;
                        }
                        break;

                    case "ClickThrough":
                        String clickURLValue = Utils.trimAll(parser.getText());
                        if (!clickURLValue.isEmpty()) data.clickUrl = clickURLValue;
                        break;

                    case "Extension":
                        if (type.equals("skipTime") || type.equals("skipTime2")) {
                            String text = Utils.trimAll(parser.getText());
                            if (!text.isEmpty()) data.addExtension(type, text);
                        }
                        break;

                    case "Tracking":
                        String textValue = Utils.trimAll(parser.getText());
                        if (!textValue.isEmpty()) data.addTracking(type, textValue);
                        break;

                    default:
                        break;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                switch (name) {
                    case "VASTAdTagURI":
                        String adURLValue = Utils.trimAll(parser.getText());
                        if (!adURLValue.isEmpty()) data.wrappedUrl = new URL(adURLValue);
                        break;

                    case "Duration":
                        String value = Utils.trimAll(parser.getText());
                        if (!value.isEmpty()) data.addExtension(name, value);
                        break;

                    case "Extension":
                        if (type.equals("skipTime") || type.equals("skipTime2")) {
                            String value2 = Utils.trimAll(parser.getText());
                            if (!value2.isEmpty()) data.addExtension(type, value2);
                        }
                        break;

                    default:
                        break;
                }
            }

            eventType = parser.nextToken();
        }

        // For example, a Wrapper with a VASTAdTagURI and no media gives isEmpty false and
        // isWrapper true, which onPostExecute then follows.
        data.isEmpty = !data.hasMedia && !data.isWrapper;

        return data;
    }

    public void addObserver(Observer obs) {
        _obs.add(obs);
        _dispatcher.addObserver(obs);
    }

    public void removeObserver(Observer obs) {
        _obs.remove(obs);
        _dispatcher.deleteObserver(obs);
    }

}
