/*
 * Part of the stub server standing in for the content API, the play API, stats, image and media
 * hosts (see StubServer). This class reads the data file (stubs/server/data.json), expands the
 * series it describes, and answers the content API's questions from it: find by id, filter by
 * category (with its subcategories) and group, page by offset and limit, count, search names.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StubData {
    static final String PHOTO = "//photo.videohost.example";

    static final class Category {
        long id, parentId, advCatId;
        int priority;
        String name, description;
    }

    static final class Group {
        long id, productId;
        int priority;
        String name;
    }

    static final class Video {
        long id, contentId, productId, groupId, duration;
        String name, description, contentProvider, ageRestrictions;
    }

    static final class Product {
        long id, firstVideoId;
        int priority;
        String name, description, info, slug, releaseYear, ageRestrictions, kinopoiskRating;
        JsonArray genres, countries;
        List<Long> categories = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
    }

    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Video> videos = new LinkedHashMap<>();
    final JsonObject recommendations;
    final JsonArray sliders;
    final JsonObject play;

    StubData(Path file) throws IOException {
        JsonObject root;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            root = new Gson().fromJson(r, JsonObject.class);
        }
        for (JsonElement e : root.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("id").getAsLong();
            c.parentId = o.get("parent_id").getAsLong();
            c.advCatId = o.get("adv_cat_id").getAsLong();
            c.priority = o.get("priority").getAsInt();
            c.name = o.get("name").getAsString();
            c.description = str(o, "description", "");
            categories.put(c.id, c);
        }
        for (JsonElement e : root.getAsJsonArray("products")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("count")) {
                int count = o.get("count").getAsInt();
                long first = o.get("first_id").getAsLong();
                for (int n = 1; n <= count; n++) addProduct(o, first + n - 1, n);
            } else {
                addProduct(o, o.get("id").getAsLong(), 1);
            }
        }
        recommendations = root.getAsJsonObject("recommendations");
        sliders = root.getAsJsonArray("sliders");
        play = root.getAsJsonObject("play");
    }

    private void addProduct(JsonObject o, long id, int n) {
        Product p = new Product();
        p.id = id;
        p.name = o.get("name").getAsString().replace("{n}", String.valueOf(n));
        p.priority = o.has("priority") ? o.get("priority").getAsInt() : 0;
        p.description = str(o, "description", "").replace("{n}", String.valueOf(n));
        p.info = str(o, "info", "");
        p.slug = o.has("slug") ? o.get("slug").getAsString()
                : p.name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        p.genres = o.has("genres") ? o.getAsJsonArray("genres") : new JsonArray();
        p.countries = o.has("countries") ? o.getAsJsonArray("countries") : new JsonArray();
        p.releaseYear = str(o, "release_year", "");
        p.ageRestrictions = str(o, "age_restrictions", "");
        p.kinopoiskRating = str(o, "kinopoisk_rating", "");
        for (JsonElement c : o.getAsJsonArray("categories")) p.categories.add(c.getAsLong());
        // Each product of a series gets its own videos: the series' ids are laid out product
        // after product, e.g. 2 videos each from 30001: product 1 has 30001-30002, product 2 30003-30004.
        if (o.has("groups")) {
            for (JsonElement ge : o.getAsJsonArray("groups")) {
                JsonObject go = ge.getAsJsonObject();
                Group g = new Group();
                g.id = go.get("id").getAsLong();
                g.productId = p.id;
                g.name = go.get("name").getAsString();
                g.priority = go.has("priority") ? go.get("priority").getAsInt() : 0;
                p.groups.add(g);
                groups.put(g.id, g);
                addVideos(p, g.id, go.getAsJsonObject("videos"), n);
            }
        }
        if (o.has("videos")) addVideos(p, 0, o.getAsJsonObject("videos"), n);
        p.firstVideoId = o.has("first_video_id") ? o.get("first_video_id").getAsLong() : p.videos.get(0).id;
        products.put(p.id, p);
    }

    private void addVideos(Product p, long groupId, JsonObject s, int n) {
        int count = s.get("count").getAsInt();
        long first = s.get("first_id").getAsLong() + (long) (n - 1) * count;
        JsonArray contentIds = s.getAsJsonArray("content_ids");
        for (int m = 1; m <= count; m++) {
            Video v = new Video();
            v.id = first + m - 1;
            v.productId = p.id;
            v.groupId = groupId;
            v.contentId = contentIds.get((m - 1) % contentIds.size()).getAsLong();
            v.duration = s.get("duration").getAsLong();
            v.name = s.get("name").getAsString().replace("{product}", p.name).replace("{m}", String.valueOf(m)).replace("{n}", String.valueOf(n));
            v.description = str(s, "description", v.name);
            v.contentProvider = str(s, "content_provider", "Stub studio");
            v.ageRestrictions = p.ageRestrictions;
            p.videos.add(v);
            videos.put(v.id, v);
        }
    }

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    // ---- queries ----

    /** The category and all categories below it. */
    boolean inCategory(Product p, long categoryId) {
        for (long c : p.categories) {
            for (Long k = c; k != null && k != 0; ) {
                if (k == categoryId) return true;
                Category cat = categories.get(k);
                k = cat == null ? null : cat.parentId;
            }
        }
        return false;
    }

    List<Product> productsOf(long categoryId) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) if (inCategory(p, categoryId)) list.add(p);
        return list;
    }

    List<Category> childrenOf(long parentId) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories.values()) if (c.parentId == parentId) list.add(c);
        return list;
    }

    List<Video> videosOf(Product p, long groupId) {
        if (groupId == 0) return p.videos;
        List<Video> list = new ArrayList<>();
        for (Video v : p.videos) if (v.groupId == groupId) list.add(v);
        return list;
    }

    List<Product> search(String query) {
        List<Product> list = new ArrayList<>();
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return list;
        for (Product p : products.values()) if (p.name.toLowerCase(Locale.ROOT).contains(q)) list.add(p);
        return list;
    }

    static <T> List<T> page(List<T> all, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(from + Math.max(limit, 0), all.size());
        return all.subList(from, to);
    }

    // ---- JSON of the content API ----

    JsonObject json(Category c, boolean withChildren) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("adv_cat_id", c.advCatId);
        o.addProperty("parent_id", c.parentId);
        o.addProperty("priority", c.priority);
        o.addProperty("productCount", productsOf(c.id).size());
        o.addProperty("name", c.name);
        o.addProperty("description", c.description);
        JsonArray children = new JsonArray();
        if (withChildren) for (Category k : childrenOf(c.id)) children.add(json(k, false));
        o.add("children", children);
        return o;
    }

    JsonObject json(Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("first_video_id", p.firstVideoId);
        o.addProperty("priority", p.priority);
        o.addProperty("videos_count", p.videos.size());
        o.addProperty("name", p.name);
        o.addProperty("description", p.description);
        o.addProperty("info", p.info);
        o.addProperty("slug", p.slug);
        o.add("genres", p.genres.deepCopy());
        o.add("countries", p.countries.deepCopy());
        o.addProperty("release_year", p.releaseYear);
        o.addProperty("age_restrictions", p.ageRestrictions);
        o.addProperty("kinopoisk_rating", p.kinopoiskRating);
        o.addProperty("thumbnail", PHOTO + "/product/" + p.id + ".png");
        JsonArray gs = new JsonArray();
        for (Group g : p.groups) {
            JsonObject go = new JsonObject();
            go.addProperty("id", g.id);
            go.addProperty("videos_count", videosOf(p, g.id).size());
            go.addProperty("priority", g.priority);
            go.addProperty("name", g.name);
            gs.add(go);
        }
        o.add("groups", gs);
        return o;
    }

    JsonObject json(Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("content_id", v.contentId);
        o.addProperty("product_id", v.productId);
        o.addProperty("group_id", v.groupId);
        o.addProperty("duration", v.duration);
        o.addProperty("offset", 0);
        o.addProperty("name", v.name);
        o.addProperty("description", v.description);
        o.addProperty("content_provider", v.contentProvider);
        o.addProperty("age_restrictions", v.ageRestrictions);
        o.addProperty("thumbnail", PHOTO + "/video/" + v.id + ".png");
        return o;
    }

    static JsonObject page(List<JsonObject> results, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        JsonArray a = new JsonArray();
        for (JsonObject r : results) a.add(r);
        o.add("results", a);
        return o;
    }

    /**
     * A link of the data file ({content_type, content_id}) filled from its target: name, text,
     * thumbnail of the entry, genres, countries, year and age of the product behind it. Null when
     * the target is unknown.
     */
    JsonObject linked(JsonObject link, String nameKey) {
        String type = link.get("content_type").getAsString();
        long id = link.get("content_id").getAsLong();
        Product p;
        String name, text, thumbnail;
        switch (type) {
            case "product":
                p = products.get(id);
                if (p == null) return null;
                name = p.name; text = p.description; thumbnail = PHOTO + "/product/" + id + ".png";
                break;
            case "video":
                Video v = videos.get(id);
                if (v == null) return null;
                p = products.get(v.productId);
                name = v.name; text = v.description; thumbnail = PHOTO + "/video/" + id + ".png";
                break;
            case "category":
                Category c = categories.get(id);
                if (c == null) return null;
                p = null;
                name = c.name; text = c.description; thumbnail = PHOTO + "/category/" + id + ".png";
                break;
            default:
                return null;
        }
        JsonObject l = new JsonObject();
        l.add("genres", p == null ? new JsonArray() : p.genres.deepCopy());
        l.add("countries", p == null ? new JsonArray() : p.countries.deepCopy());
        l.addProperty("release_year", p == null ? "" : p.releaseYear);
        l.addProperty("age_restrictions", p == null ? "" : p.ageRestrictions);
        l.addProperty("content_id", id);
        l.addProperty("content_type", type);
        JsonObject o = new JsonObject();
        o.addProperty(nameKey, name);
        o.addProperty("text", text);
        o.addProperty("thumbnail", thumbnail);
        o.add("link", l);
        return o;
    }

    JsonArray recommendationsOf(Product p) {
        String key = recommendations.has(String.valueOf(p.id)) ? String.valueOf(p.id) : "default";
        JsonArray out = new JsonArray();
        for (JsonElement e : recommendations.getAsJsonArray(key)) {
            JsonObject link = e.getAsJsonObject();
            if (link.get("content_type").getAsString().equals("product") && link.get("content_id").getAsLong() == p.id) continue;
            JsonObject r = linked(link, "name");
            if (r != null) out.add(r);
        }
        return out;
    }

    /** The slider of a category (0: the top one), or null. */
    JsonObject slider(long categoryId) {
        for (JsonElement e : sliders) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("category").getAsLong() != categoryId) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s.get("id").getAsLong());
            JsonArray items = new JsonArray();
            for (JsonElement ie : s.getAsJsonArray("items")) {
                JsonObject i = ie.getAsJsonObject();
                JsonObject item = linked(i.getAsJsonObject("link"), "title");
                if (item == null) continue;
                JsonObject out = new JsonObject();
                out.addProperty("id", i.get("id").getAsLong());
                out.addProperty("title", i.has("title") ? i.get("title").getAsString() : item.get("title").getAsString());
                out.addProperty("text", i.has("text") ? i.get("text").getAsString() : item.get("text").getAsString());
                out.addProperty("thumbnail", PHOTO + "/slider/" + i.get("id").getAsLong() + ".png");
                out.addProperty("priority", i.has("priority") ? i.get("priority").getAsLong() : 0);
                out.add("link", item.get("link"));
                items.add(out);
            }
            o.add("items", items);
            return o;
        }
        return null;
    }
}
