/*
 * Stub server: one HTTPS server on port 443 standing in for the outside servers the code talks to,
 * reached through the host names in stubs/hosts (-Djdk.net.hosts.file=stubs/hosts):
 *   cloud.videohost.example  the content API (api/...) and the play API (api/play/...)
 *   photo.videohost.example  images: any path, "/crop/WxH/..." included, answers a PNG
 *   media.videohost.example  video files: /video/{id}/{quality}.mp4, /video/{id}/manifest.mpd, /ads/{vast}.mp4
 *   ads.videohost.example    VAST documents /vast/{name}.xml, tracking pixels /pixel/..., click targets /click/...
 *   stats.example            the stats endpoint /track/?...
 * Every answer is computed from the data file stubs/server/data.json (StubData, PlayApi, Media).
 * Test code: StubServer.start() (idempotent), stop(), hits(prefix), resetHits(). Alone:
 *   java -cp <test classes + gson> stubserver.StubServer
 * Files are found under the directory named by -Dstubs.dir, else ./stubs (Maven runs in the
 * project's base directory).
 *
 * The key and trust stores were made with:
 *   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=cloud.videohost.example" \
 *     -ext "SAN=dns:cloud.videohost.example,dns:photo.videohost.example,dns:media.videohost.example,dns:ads.videohost.example,dns:stats.example,dns:localhost,ip:127.0.0.1" \
 *     -keystore stubs/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
 *   keytool -exportcert -alias server -keystore stubs/server.p12 -storetype PKCS12 -storepass changeit -rfc -file server.crt
 *   keytool -importcert -noprompt -alias stubserver -file server.crt -keystore stubs/truststore.p12 -storetype PKCS12 -storepass changeit
 * Clients trust it with -Djavax.net.ssl.trustStore=stubs/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
 * -Djavax.net.ssl.trustStoreType=PKCS12.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int PORT = 443;
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern CROP = Pattern.compile("^/crop/(\\d+)x(\\d+)(/.*)$");
    private static final Pattern MEDIA_VIDEO = Pattern.compile("^/video/(\\d+)/(\\d+p)\\.mp4$");
    private static final Pattern MEDIA_MPD = Pattern.compile("^/video/(\\d+)/manifest\\.mpd$");
    private static final Pattern MEDIA_AD = Pattern.compile("^/ads/([\\w-]+)\\.mp4$");
    private static final Pattern VAST = Pattern.compile("^/vast/([\\w-]+)\\.xml$");

    private static StubServer running;
    /** Every request as host + path + query, kept across restarts until resetHits(). */
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    /** Tokens given by api/auth/, kept across restarts. */
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final StubData data;
    private final PlayApi play;
    private final boolean verbose = Boolean.getBoolean("stubs.verbose");

    private StubServer() throws Exception {
        File dir = new File(System.getProperty("stubs.dir", "stubs"));
        data = new StubData(new File(dir, "server/data.json").toPath());
        play = new PlayApi(data);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server, or returns the one already running. */
    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start on port " + PORT + ": " + e, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** Requests whose path (with its query) or host + path starts with the prefix, e.g. "/api/product/" or "stats.example/track/?event=playback_start". */
    public int hits(String pathPrefix) {
        int n = 0;
        for (String r : requests) {
            if (r.startsWith(pathPrefix) || r.substring(r.indexOf('/')).startsWith(pathPrefix)) n++;
        }
        return n;
    }

    public void resetHits() {
        requests.clear();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("stubs.verbose", System.getProperty("stubs.verbose", "true"));
        StubServer s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stub server on https://127.0.0.1:" + PORT + " for cloud.videohost.example, photo.videohost.example, "
                + "media.videohost.example, ads.videohost.example, stats.example (" + s.data.products.size() + " products, "
                + s.data.videos.size() + " videos)");
        Thread.currentThread().join();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase().replaceAll(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(host + path + (query == null ? "" : "?" + query));
        if (verbose) System.out.println(ex.getRequestMethod() + " " + host + path + (query == null ? "" : "?" + query));
        try {
            switch (host) {
                case "photo.videohost.example": image(ex, path); break;
                case "media.videohost.example": media(ex, path); break;
                case "ads.videohost.example": ads(ex, path); break;
                case "stats.example": send(ex, path.startsWith("/track/") ? 200 : 404, "text/plain", new byte[0]); break;
                default: api(ex, path, params(query)); break;
            }
        } catch (NumberFormatException e) {
            text(ex, 400, "bad number: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            text(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static int intParam(Map<String, String> q, String key, int def) {
        String v = q.get(key);
        return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void text(HttpExchange ex, int status, String s) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, JsonElement o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        text(ex, 404, "{\"detail\":\"Not found.\"}");
    }

    // ---- cloud.videohost.example: the content API and the play API ----

    private void api(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        String[] s = path.replaceAll("^/+|/+$", "").split("/+");
        if (s.length < 2 || !s[0].equals("api")) { notFound(ex); return; }

        if (s[1].equals("play")) {                       // the player sends no token
            if (s.length == 4 && s[2].equals("video")) {
                JsonObject v = play.video(Long.parseLong(s[3]));
                if (v == null) notFound(ex); else json(ex, play.videoJson(v));
            } else if (s.length == 4 && s[2].equals("ads")) {
                JsonObject v = q.containsKey("video_id") ? play.video(Long.parseLong(q.get("video_id"))) : null;
                if (v == null) notFound(ex); else json(ex, play.adsJson(v));
            } else notFound(ex);
            return;
        }

        if (s[1].equals("auth") && s.length == 2) {
            if (!ex.getRequestMethod().equals("POST")) { text(ex, 405, "POST only"); return; }
            Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            form.putAll(q);
            String device = form.get("device_id");
            if (device == null || device.trim().isEmpty()) { text(ex, 400, "{\"device_id\":[\"This field is required.\"]}"); return; }
            String token = token(device);
            tokens.add(token);
            JsonObject o = new JsonObject();
            o.addProperty("token", token);
            json(ex, o);
            return;
        }

        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Token ") || !tokens.contains(auth.substring(6).trim())) {
            text(ex, 401, "{\"detail\":\"Invalid token.\"}");
            return;
        }

        int offset = intParam(q, "offset", 0), limit = intParam(q, "limit", 30);
        switch (s[1]) {
            case "category":
                if (s.length == 2) {
                    List<JsonObject> top = new ArrayList<>();
                    for (StubData.Category c : data.childrenOf(0)) top.add(data.json(c, true));
                    json(ex, StubData.page(top, top.size()));
                } else if (s.length == 3) {
                    StubData.Category c = data.categories.get(Long.parseLong(s[2]));
                    if (c == null) notFound(ex); else json(ex, data.json(c, true));
                } else notFound(ex);
                return;
            case "product":
                if (s.length == 2) {
                    if (!q.containsKey("category")) { text(ex, 400, "category is required"); return; }
                    long cat = Long.parseLong(q.get("category"));
                    if (!data.categories.containsKey(cat)) { notFound(ex); return; }
                    List<StubData.Product> all = data.productsOf(cat);
                    List<JsonObject> page = new ArrayList<>();
                    for (StubData.Product p : StubData.page(all, offset, limit)) page.add(data.json(p));
                    json(ex, StubData.page(page, all.size()));
                    return;
                }
                StubData.Product p = data.products.get(Long.parseLong(s[2]));
                if (p == null) { notFound(ex); return; }
                if (s.length == 3) json(ex, data.json(p));
                else if (s.length == 4 && s[3].equals("recommendations")) json(ex, data.recommendationsOf(p));
                else if (s.length == 4 && s[3].equals("videos")) {
                    long group = q.containsKey("group") ? Long.parseLong(q.get("group")) : 0;
                    StubData.Group g = data.groups.get(group);
                    if (group != 0 && (g == null || g.productId != p.id)) { notFound(ex); return; }
                    List<StubData.Video> all = data.videosOf(p, group);
                    List<JsonObject> page = new ArrayList<>();
                    for (StubData.Video v : StubData.page(all, offset, limit)) page.add(data.json(v));
                    json(ex, StubData.page(page, all.size()));
                } else notFound(ex);
                return;
            case "video":
                StubData.Video v = s.length == 3 ? data.videos.get(Long.parseLong(s[2])) : null;
                if (v == null) notFound(ex); else json(ex, data.json(v));
                return;
            case "search": {
                List<StubData.Product> all = data.search(q.getOrDefault("query", ""));
                List<JsonObject> page = new ArrayList<>();
                for (StubData.Product x : StubData.page(all, offset, limit)) page.add(data.json(x));
                json(ex, StubData.page(page, all.size()));
                return;
            }
            case "slider": {
                long cat = q.containsKey("category") ? Long.parseLong(q.get("category")) : 0;
                JsonObject slider = s.length == 2 ? data.slider(cat) : null;
                if (slider == null) notFound(ex); else json(ex, slider);
                return;
            }
            default:
                notFound(ex);
        }
    }

    private static String token(String device) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(("stub:" + device).getBytes(StandardCharsets.UTF_8));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 20; i++) b.append(String.format("%02x", d[i]));
        return b.toString();
    }

    // ---- photo.videohost.example ----

    private void image(HttpExchange ex, String path) throws IOException {
        int w = 320, h = 180;
        Matcher m = CROP.matcher(path);
        if (m.matches()) {
            w = Math.max(1, Math.min(2000, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2000, Integer.parseInt(m.group(2))));
            path = m.group(3);
        }
        send(ex, 200, "image/png", Media.png(w, h, path.hashCode() & 0x7f7f7f));
    }

    // ---- media.videohost.example ----

    private void media(HttpExchange ex, String path) throws IOException {
        Matcher m;
        if ((m = MEDIA_AD.matcher(path)).matches()) {
            JsonObject a = play.vast(m.group(1));
            if (a == null || !a.has("duration")) { notFound(ex); return; }
            send(ex, 200, "video/mp4", Media.mp4(a.get("duration").getAsLong() * 1000, a.get("width").getAsInt(), a.get("height").getAsInt()));
            return;
        }
        boolean mpd = (m = MEDIA_MPD.matcher(path)).matches();
        if (!mpd && !(m = MEDIA_VIDEO.matcher(path)).matches()) { notFound(ex); return; }
        JsonObject v = play.video(Long.parseLong(m.group(1)));
        if (v == null || !v.has("qualities")) { notFound(ex); return; }
        String stream = v.has("stream") ? v.get("stream").getAsString() : "";
        if (stream.equals("missing")) { notFound(ex); return; }
        if (stream.equals("forbidden")) { text(ex, 403, "forbidden"); return; }
        long duration = v.get("duration").getAsLong();
        List<String> qualities = new ArrayList<>();
        for (JsonElement q : v.getAsJsonArray("qualities")) qualities.add(q.getAsString());
        if (mpd) {
            if (!v.get("dash").getAsBoolean()) { notFound(ex); return; }
            int[][] sizes = new int[qualities.size()][];
            for (int i = 0; i < sizes.length; i++) sizes[i] = PlayApi.size(v, qualities.get(i));
            send(ex, 200, "application/dash+xml", Media.mpd(duration, qualities.toArray(new String[0]), sizes).getBytes(StandardCharsets.UTF_8));
        } else {
            if (!qualities.contains(m.group(2))) { notFound(ex); return; }
            int[] size = PlayApi.size(v, m.group(2));
            send(ex, 200, "video/mp4", Media.mp4(duration * 1000, size[0], size[1]));
        }
    }

    // ---- ads.videohost.example ----

    private void ads(HttpExchange ex, String path) throws IOException {
        Matcher m = VAST.matcher(path);
        if (m.matches()) {
            JsonObject a = play.vast(m.group(1));
            if (a == null) notFound(ex);
            else send(ex, 200, "application/xml; charset=utf-8", PlayApi.vastXml(m.group(1), a).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/pixel/")) {
            send(ex, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/click/")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>Advertiser page</h1></body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            notFound(ex);
        }
    }
}
