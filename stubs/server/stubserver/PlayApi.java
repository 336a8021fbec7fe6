/*
 * Part of the stub server standing in for the content API, the play API, stats, image and media
 * hosts (see StubServer). This class is the play API's side, computed from the "play" part of the
 * data file: the video JSON the player's VideoData reads, the advert list AdvertData reads, and
 * the VAST documents VastParser reads (a Wrapper leading to an Inline, or a nobanner one).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

final class PlayApi {
    /**
     * Starts with "//" and no scheme, so a client resolves these media URLs against the scheme it
     * is already using; ADS below carries https explicitly.
     */
    static final String MEDIA = "//media.videohost.example";
    static final String ADS = "https://ads.videohost.example";

    /** VAST tracking events each Inline carries, by the names AdvertData.trackEvent looks up. */
    private static final String[] EVENTS = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
            "skip", "pause", "resume", "mute", "unmute", "close"};

    /**
     * The "play" part of the data file; every lookup below reads it live rather than from a copy.
     */
    private final JsonObject play;

    PlayApi(StubData data) {
        play = data.play;
        // check runs in the constructor, so no PlayApi exists over a data file with a dangling
        // reference. It calls video() and vast(), which read play, so play must be assigned first.
        check(data);
    }

    /** Every id the data file links to must exist: a typo fails the start instead of vanishing. */
    private void check(StubData data) {
        // Each catalogue video's contentId must name a play video; the message gives both the
        // catalogue id and the missing play id.
        for (StubData.Video v : data.videos.values()) {
            if (video(v.contentId) == null) throw new IllegalStateException("video " + v.id + ": no play video " + v.contentId);
        }
        for (String key : data.recommendations.keySet()) {
            for (JsonElement e : data.recommendations.getAsJsonArray(key)) {
                // A null from data.linked counts as an unknown link; recommendations are resolved
                // by their "name".
                if (data.linked(e.getAsJsonObject(), "name") == null) throw new IllegalStateException("recommendation of " + key + ": unknown " + e);
            }
        }
        for (JsonElement s : data.sliders) {
            for (JsonElement i : s.getAsJsonObject().getAsJsonArray("items")) {
                // Slider items are resolved through their "link" object by "title", the same way.
                if (data.linked(i.getAsJsonObject().getAsJsonObject("link"), "title") == null) throw new IllegalStateException("slider item: unknown " + i);
            }
        }
        JsonObject sets = play.getAsJsonObject("advert_sets");
        // Only play videos that have an "adverts" key are checked here; adsJson gives the others
        // the set named "none".
        for (JsonElement e : play.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if (v.has("adverts") && !sets.has(v.get("adverts").getAsString())) throw new IllegalStateException("play video " + v.get("id") + ": no advert set " + v.get("adverts"));
        }
        // Every event slot of every ad system must name a VAST entry, and a Wrapper entry must
        // name an entry that exists; the check follows wrapper_of one step only.
        for (JsonElement e : play.getAsJsonArray("ad_systems")) {
            JsonObject events = e.getAsJsonObject().getAsJsonObject("events");
            for (String slot : events.keySet()) {
                JsonObject a = vast(events.get(slot).getAsString());
                if (a == null || (a.has("wrapper_of") && vast(a.get("wrapper_of").getAsString()) == null)) {
                    throw new IllegalStateException("ad system " + e.getAsJsonObject().get("id") + " " + slot + ": no VAST " + events.get(slot));
                }
            }
        }
    }

    /**
     * A linear scan of play.videos by id; the first match wins, so a repeated id hides later
     * entries. It returns null when nothing matches, which check and callers test for.
     */
    JsonObject video(long id) {
        for (JsonElement e : play.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject vast(String name) {
        JsonObject all = play.getAsJsonObject("vast");
        // Returns null for an unknown name, which check depends on.
        return all.has(name) ? all.getAsJsonObject(name) : null;
    }

    static String time(long seconds) {
        // Hours are not wrapped: 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Frame size of a quality ("480p") at the video's aspect ("16/9"): 854x480. */
    static int[] size(JsonObject video, String quality) {
        // Takes the height from the quality name, so "480p" gives 480. A video without "aspect"
        // counts as 16/9.
        int h = Integer.parseInt(quality.replace("p", ""));
        String[] a = (video.has("aspect") ? video.get("aspect").getAsString() : "16/9").split("/");
        int w = (int) Math.round(h * Double.parseDouble(a[0]) / Double.parseDouble(a[1]));
        // An odd width is raised by one to make it even. For 480p at 16/9, 480*16/9 = 853.33
        // rounds to 853, which becomes 854. For 720p the width is 1280, which is already even and
        // stays as it is.
        return new int[]{w + (w & 1), h};
    }

    /** The answer of api/play/video/{id}/: {"playlist":{"items":[item]}}. */
    JsonObject videoJson(JsonObject v) {
        long id = v.get("id").getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("title", v.get("title").getAsString());
        // An error video carries only id, title, errorType and errorMessage, with no media. Every
        // other video gets errorType 0 and an empty message set explicitly.
        if (v.has("error_type")) {
            item.addProperty("errorType", v.get("error_type").getAsInt());
            item.addProperty("errorMessage", v.get("error_message").getAsString());
        } else {
            // The data gives duration in seconds. For 95 seconds this writes "00:01:35" and 95000
            // milliseconds.
            long duration = v.get("duration").getAsLong();
            item.addProperty("thumbnail", "/play/" + id + "/thumbnail.png");
            item.addProperty("freezeFrame", "/play/" + id + "/frame.png");
            item.addProperty("duration", time(duration));
            item.addProperty("durationMilliseconds", duration * 1000);
            JsonObject mp4 = new JsonObject();
            for (JsonElement q : v.getAsJsonArray("qualities")) {
                // There is one MP4 URL per listed quality, keyed by the quality name (for example
                // "480p").
                mp4.addProperty(q.getAsString(), MEDIA + "/video/" + id + "/" + q.getAsString() + ".mp4");
            }
            JsonObject videos = new JsonObject();
            videos.add("mp4", mp4);
            // When dash is false, the key is still present and holds JSON null rather than being
            // left out.
            if (v.get("dash").getAsBoolean()) videos.addProperty("dash", MEDIA + "/video/" + id + "/manifest.mpd");
            else videos.add("dash", JsonNull.INSTANCE);
            item.add("videos", videos);
            item.addProperty("categoryID", v.get("category").getAsLong());
            item.addProperty("rightholder", v.get("rightholder").getAsLong());
            item.addProperty("ageRestrictions", v.get("age").getAsString());
            item.addProperty("year", v.get("year").getAsInt());
            // Here "aspect" is required, unlike in size(), which falls back to 16/9.
            item.addProperty("aspectRatio", v.get("aspect").getAsString());
            item.addProperty("errorType", 0);
            item.addProperty("errorMessage", "");
        }
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject playlist = new JsonObject();
        playlist.add("items", items);
        JsonObject o = new JsonObject();
        o.add("playlist", playlist);
        return o;
    }

    /** The answer of api/play/ads/{pid}/?video_id=...: the advert set the video names. */
    JsonObject adsJson(JsonObject v) {
        // A video that names no set gets the set "none", which must exist in advert_sets.
        String setName = v.has("adverts") ? v.get("adverts").getAsString() : "none";
        JsonObject set = play.getAsJsonObject("advert_sets").getAsJsonObject(setName);
        JsonArray advert = new JsonArray();
        // Systems keep the order the set lists them in. Each listed id is matched against every ad
        // system, so an id listed twice gives two entries, and an id with no match adds nothing.
        for (JsonElement sid : set.getAsJsonArray("systems")) {
            for (JsonElement e : play.getAsJsonArray("ad_systems")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("id").getAsLong() != sid.getAsLong()) continue;
                JsonObject a = new JsonObject();
                a.addProperty("id", s.get("id").getAsInt());
                a.addProperty("type", s.get("type").getAsInt());
                a.addProperty("name", s.get("name").getAsString());
                // The device_type value is deep-copied so the answer does not share a JSON element
                // with the data file.
                if (s.has("device_type")) a.add("device_type", s.get("device_type").deepCopy());
                JsonObject events = new JsonObject();
                for (String slot : s.getAsJsonObject("events").keySet()) {
                    // Protocol-relative, with macros VastData fills in.
                    events.addProperty(slot, "//ads.videohost.example/vast/" + s.getAsJsonObject("events").get(slot).getAsString()
                            + ".xml?video_id=[video_id]&cat=[cat_id]&dur=[video_duration]&age=[age_restriction]&rnd=[rnd]");
                }
                a.add("events", events);
                advert.add(a);
            }
        }
        JsonObject o = new JsonObject();
        // adv_count and timeout are copied from the set unchanged; the number of advert entries
        // does not depend on adv_count.
        o.addProperty("adv_count", set.get("adv_count").getAsInt());
        o.addProperty("timeout", set.get("timeout").getAsInt());
        o.add("advert", advert);
        return o;
    }

    private static String cdata(String s) {
        return "<![CDATA[" + s + "]]>";
    }

    /**
     * A VAST document: nobanner for an empty entry, a Wrapper for one that wraps another, else an Inline. An entry
     * marked plain gives its values as plain text instead of CDATA.
     */
    static String vastXml(String name, JsonObject a) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">\n");
        // With "empty" true, the document is only a nobanner element, and no other key of the
        // entry is read.
        if (a.has("empty") && a.get("empty").getAsBoolean()) {
            return x.append("  <nobanner></nobanner>\n</VAST>\n").toString();
        }
        String pixel = ADS + "/pixel/" + name + "/";
        // A Wrapper has a VASTAdTagURI pointing at the wrapped entry and only start and complete
        // tracking, with no title, Duration, VideoClicks or MediaFiles. An Inline requires title,
        // duration, width and height in its entry.
        boolean wrapper = a.has("wrapper_of");
        String tag = wrapper ? "Wrapper" : "Inline";
        x.append("  <Ad id=\"").append(a.get("ad_id").getAsString()).append("\">\n");
        x.append("    <").append(tag).append(">\n");
        x.append("      <AdSystem>Stub ad system</AdSystem>\n");
        if (wrapper) {
            x.append("      <VASTAdTagURI>").append(cdata(ADS + "/vast/" + a.get("wrapper_of").getAsString() + ".xml")).append("</VASTAdTagURI>\n");
        } else {
            x.append("      <AdTitle>").append(a.get("title").getAsString()).append("</AdTitle>\n");
        }
        x.append("      <Error>").append(cdata(pixel + "error")).append("</Error>\n");
        x.append("      <Impression>").append(cdata(pixel + "impression")).append("</Impression>\n");
        x.append("      <Creatives>\n        <Creative id=\"").append(a.get("creative_id").getAsString()).append("\">\n          <Linear>\n");
        if (!wrapper) x.append("            <Duration>").append(time(a.get("duration").getAsLong())).append("</Duration>\n");
        x.append("            <TrackingEvents>\n");
        // Each tracking URL is the entry's pixel path plus the event name, so the Inline "start"
        // event points at pixel/{name}/start.
        for (String ev : wrapper ? new String[]{"start", "complete"} : EVENTS) {
            x.append("              <Tracking event=\"").append(ev).append("\">").append(cdata(pixel + ev)).append("</Tracking>\n");
        }
        x.append("            </TrackingEvents>\n");
        if (!wrapper) {
            x.append("            <VideoClicks>\n");
            x.append("              <ClickThrough>").append(cdata(ADS + "/click/" + name)).append("</ClickThrough>\n");
            x.append("              <ClickTracking>").append(cdata(pixel + "click")).append("</ClickTracking>\n");
            x.append("            </VideoClicks>\n");
            x.append("            <MediaFiles>\n");
            x.append("              <MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"").append(a.get("width").getAsInt())
                    .append("\" height=\"").append(a.get("height").getAsInt()).append("\" bitrate=\"400\">")
                    .append(cdata("https://media.videohost.example/ads/" + name + ".mp4")).append("</MediaFile>\n");
            x.append("            </MediaFiles>\n");
        }
        x.append("          </Linear>\n        </Creative>\n      </Creatives>\n");
        if (a.has("skip")) {
            // The skip offset is given in seconds and formatted by time(), so 5 becomes
            // "00:00:05".
            x.append("      <Extensions>\n        <Extension type=\"skipTime\">").append(cdata(time(a.get("skip").getAsLong())))
                    .append("</Extension>\n      </Extensions>\n");
        }
        x.append("    </").append(tag).append(">\n  </Ad>\n</VAST>\n");
        // For a plain entry, the CDATA markers are stripped from the whole finished document,
        // which leaves each URL as bare text inside its element.
        if (a.has("plain") && a.get("plain").getAsBoolean()) return x.toString().replace("<![CDATA[", "").replace("]]>", "");
        return x.toString();
    }
}
