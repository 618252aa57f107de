/*
 * Loads four JSON resources from /stubserver/ when constructed, replacing "{base}" with the given
 * address in each raw text before parsing, and keeps the site and sources objects and the category
 * and video lists in memory. Queries scan these lists in a straight loop. filter and search build
 * a predicate, gather the matches through select, then sort them with order, which ranks by the
 * chosen key from high to low and breaks ties by putting the higher vod_id first. brief and detail
 * turn a stored video into response objects; detail expands each named source template into one
 * URL per episode through mediaUrl. resolvePage maps an episode page path back to a media URL, but
 * only when hasEpisode accepts that video and episode.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Part of the stand-in backend (see StubServer): the data set (resources/stubserver/*.json, with "{base}" replaced by the server's address) and the queries over it. */
final class Catalog {
    static final String[] VIDEO_FIELDS = {"vod_id", "vod_name", "vod_pic", "vod_remarks", "vod_year", "vod_area", "vod_score",
            "vod_class", "vod_content", "vod_actor", "vod_director", "type_id"};
    private static final Pattern PAGE_URL = Pattern.compile("/page/(\\d+)/(\\d+)\\.html$");

    final String base;
    final JsonObject site, sources;
    final List<JsonObject> categories = new ArrayList<>(), videos = new ArrayList<>();

    Catalog(String base) {
        this.base = base;
        site = load("site.json").getAsJsonObject();
        sources = load("sources.json").getAsJsonObject();
        load("categories.json").getAsJsonArray().forEach(e -> categories.add(e.getAsJsonObject()));
        load("videos.json").getAsJsonArray().forEach(e -> videos.add(e.getAsJsonObject()));
    }

    private JsonElement load(String name) {
        try (InputStream in = Catalog.class.getResourceAsStream("/stubserver/" + name)) {
            if (in == null) throw new IllegalStateException("missing resource stubserver/" + name);
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }


    JsonObject section(String name) { return site.getAsJsonObject(name).deepCopy(); }

    JsonObject video(int id) {
        for (JsonObject v : videos) if (v.get("vod_id").getAsInt() == id) return v;
        return null;
    }

    JsonObject category(int id) {
        for (JsonObject c : categories) if (c.get("type_id").getAsInt() == id) return c;
        return null;
    }

    /** The type and its children. */
    Set<Integer> typeAndChildren(int typeId) {
        Set<Integer> ids = new LinkedHashSet<>();
        ids.add(typeId);
        for (JsonObject c : categories) if (c.get("type_pid").getAsInt() == typeId) ids.add(c.get("type_id").getAsInt());
        return ids;
    }

    List<JsonObject> categories(Integer parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : categories) if (parentId == null || c.get("type_pid").getAsInt() == parentId) out.add(c);
        out.sort(Comparator.comparingInt(c -> c.get("type_sort").getAsInt()));
        return out;
    }

    /** Years, areas, langs and classes that occur among the videos of a type (all videos when null). */
    JsonObject filterOptions(Integer typeId) {
        Set<String> years = new java.util.TreeSet<>(Comparator.reverseOrder()), areas = new LinkedHashSet<>(), langs = new LinkedHashSet<>(), classes = new LinkedHashSet<>();
        for (JsonObject v : select(typeId == null ? x -> true : ofType(typeId))) {
            years.add(str(v, "vod_year"));
            areas.add(str(v, "vod_area"));
            langs.add(str(v, "vod_lang"));
            for (String c : str(v, "vod_class").split(",")) if (!c.isBlank()) classes.add(c.trim());
        }
        JsonObject o = new JsonObject();
        if (typeId != null) o.addProperty("type_id", typeId);
        o.add("years", StubServer.GSON.toJsonTree(years));
        o.add("areas", StubServer.GSON.toJsonTree(areas));
        o.add("langs", StubServer.GSON.toJsonTree(langs));
        o.add("classes", StubServer.GSON.toJsonTree(classes));
        return o;
    }

    Predicate<JsonObject> ofType(int typeId) {
        Set<Integer> ids = typeAndChildren(typeId);
        return v -> ids.contains(v.get("type_id").getAsInt());
    }

    /** videos/list and videos/filter: type (with children), area, year, lang, class, then the order. */
    List<JsonObject> filter(Map<String, String> q) {
        Predicate<JsonObject> p = v -> true;
        Integer type = intOrNull(q.get("type_id"));
        if (type != null && type > 0) p = p.and(ofType(type));
        for (String[] f : new String[][]{{"area", "vod_area"}, {"year", "vod_year"}, {"lang", "vod_lang"}}) {
            String want = q.get(f[0]);
            if (want != null && !want.isBlank() && !want.equals("全部")) p = p.and(v -> want.equals(str(v, f[1])));
        }
        String cls = q.get("class");
        if (cls != null && !cls.isBlank() && !cls.equals("全部")) p = p.and(v -> List.of(str(v, "vod_class").split(",")).contains(cls));
        List<JsonObject> out = select(p);
        out.sort(order(q.getOrDefault("order", "new")));
        return out;
    }

    List<JsonObject> search(String keyword) {
        String k = keyword.toLowerCase();
        List<JsonObject> out = select(v -> (str(v, "vod_name") + "|" + str(v, "vod_actor") + "|" + str(v, "vod_director")).toLowerCase().contains(k));
        out.sort(order("hot"));
        return out;
    }

    List<JsonObject> select(Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) if (p.test(v)) out.add(v);
        return out;
    }

    /** new: by vod_time; hot and app_total: all-time hits; score; app_day/week/month: the period's hits. */
    static Comparator<JsonObject> order(String order) {
        Comparator<JsonObject> c = switch (order) {
            case "hot", "app_total" -> Comparator.comparingLong(v -> v.get("hits").getAsLong());
            case "score" -> Comparator.comparingDouble(v -> v.get("vod_score").getAsDouble());
            case "app_day" -> Comparator.comparingLong(v -> v.get("hits_day").getAsLong());
            case "app_week" -> Comparator.comparingLong(v -> v.get("hits_week").getAsLong());
            case "app_month" -> Comparator.comparingLong(v -> v.get("hits_month").getAsLong());
            default -> Comparator.comparing(v -> str(v, "vod_time"));
        };
        return c.reversed().thenComparing(v -> -v.get("vod_id").getAsInt());
    }

    /** The Video shape of the app's model. */
    JsonObject brief(JsonObject v) {
        JsonObject o = new JsonObject();
        for (String f : VIDEO_FIELDS) o.add(f, v.get(f));
        JsonObject c = category(v.get("type_id").getAsInt());
        o.addProperty("type_name", c == null ? "" : str(c, "type_name"));
        return o;
    }

    /** VideoDetail: the brief fields plus play_sources built from the source templates. */
    JsonObject detail(JsonObject v) {
        JsonObject o = brief(v);
        int vid = v.get("vod_id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement kind : v.getAsJsonArray("sources")) {
            JsonObject t = sources.getAsJsonObject(kind.getAsString());
            JsonObject s = new JsonObject();
            s.add("source", t.get("source"));
            s.add("note", t.get("note"));
            s.add("danmaku_rank", t.get("danmaku_rank"));
            s.add("player_info", t.get("player_info"));
            JsonArray eps = new JsonArray();
            for (int ep = 1; ep <= episodes(v); ep++) {
                JsonObject e = new JsonObject();
                e.addProperty("name", episodeName(v, ep));
                e.addProperty("url", str(t, "url").replace("{media}", mediaUrl(v, ep)).replace("{vid}", "" + vid).replace("{ep}", "" + ep));
                eps.add(e);
            }
            s.add("episodes", eps);
            list.add(s);
        }
        o.add("play_sources", list);
        return o;
    }

    static int episodes(JsonObject v) {
        return v.has("ep_names") ? v.getAsJsonArray("ep_names").size() : v.get("episodes").getAsInt();
    }

    static String episodeName(JsonObject v, int ep) {
        return v.has("ep_names") ? v.getAsJsonArray("ep_names").get(ep - 1).getAsString() : String.format("第%02d集", ep);
    }

    /** Where the episode's media lives, by the video's media kind. */
    String mediaUrl(JsonObject v, int ep) {
        int vid = v.get("vod_id").getAsInt();
        return switch (str(v, "media")) {
            case "aes" -> base + "/media/aes/" + vid + "/" + ep + "/index.m3u8";
            case "fmp4" -> base + "/media/fmp4/" + vid + "/" + ep + "/index.m3u8";
            case "mp4" -> base + "/media/file/" + vid + "/" + ep + ".mp4";
            default -> base + "/media/hls/" + vid + "/" + ep + "/master.m3u8";
        };
    }

    /** The play URL behind an episode page URL ({base}/page/{vid}/{ep}.html), or null. */
    String resolvePage(String url) {
        Matcher m = PAGE_URL.matcher(url == null ? "" : url.split("\\?")[0]);
        if (!m.find()) return null;
        int vid = Integer.parseInt(m.group(1)), ep = Integer.parseInt(m.group(2));
        return hasEpisode(vid, ep) ? mediaUrl(video(vid), ep) : null;
    }

    boolean hasEpisode(int vid, int ep) {
        JsonObject v = video(vid);
        return v != null && ep >= 1 && ep <= episodes(v);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static Integer intOrNull(String s) {
        try {
            return s == null || s.isBlank() ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
