/*
 * Each request is routed by its method and path to a handler, and each handler answers through
 * StubServer.envelope with a code, a message and optional data. handle parses the body, where bad
 * JSON becomes an empty object, and looks up the user from a Bearer token. It then tries the open
 * routes, then video details, and last the routes that need a login, answering 401 there when no
 * live token matches and 404 for unknown routes. Handlers read videos and site sections from the
 * catalog and change the shared state in place: users, tokens, puzzles, tickets, comments, reports
 * and feedback. Registering with captcha on takes three calls in order: captcha/gen, then
 * captcha/valid for a ticket, then auth/register, which uses the ticket up.
 */
package stubserver;

import static stubserver.Catalog.intOrNull;
import static stubserver.Catalog.str;
import static stubserver.StubServer.envelope;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

/** Part of the stand-in backend (see StubServer): the business endpoints under /api/, answered from the catalog and the state. */
final class Api {
    /**
     * Zero-padded and year first, so sorting these strings as text (see sorted) orders them by
     * time.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * 30 days is 2,592,000 s; it is sent as expires_in and multiplied by 1000 for the token's
     * expiry in ms.
     */
    private static final long TOKEN_TTL_S = 30L * 24 * 3600;
    /**
     * Pixels the last track point may miss the gap by: with gapX 100, x from 94 to 106 passes.
     */
    private static final int CAPTCHA_TOLERANCE = 6;
    /** Puzzles handed out and not yet tried; past this many, captcha/gen answers 429 until some expire. */
    private static final int CAPTCHA_OPEN_LIMIT = 20;

    private final State state;
    private final Catalog catalog;
    private final Media media;

    Api(State state, Catalog catalog, Media media) {
        this.state = state;
        this.catalog = catalog;
        this.media = media;
    }

    /** One request; path is the part after /api/, body the decrypted plaintext. */
    JsonObject handle(String method, String path, Map<String, String> q, byte[] rawBody, String authorization) {
        JsonObject b = parseBody(rawBody);
        // "Bearer abc " gives "abc"; a missing or other header gives "", which userFor maps to no
        // user.
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        State.User user = userFor(token);
        // The last segment carries the id for video details and deletes, e.g. "videos/detail/42"
        // gives "42".
        String[] seg = path.split("/");
        String route = method + " " + path;
        switch (route) {
            case "GET app/captcha/gen": return captchaGen();
            case "POST app/captcha/valid": return captchaValid(b);
            case "POST auth/login": return login(b);
            case "POST auth/register": return register(b);
            case "GET app/user-config": return envelope(200, "ok", catalog.section("user_config"));
            // Only notice and version get the state's settings laid over them; user-config and
            // splash come straight from the catalog.
            case "GET app/notice": return envelope(200, "ok", section("notice"));
            case "GET app/splash": return envelope(200, "ok", catalog.section("splash"));
            case "GET app/version": return version(q.getOrDefault("version_name", ""));
            case "GET player/sources": return playerSources();
            case "GET videos/search": return search(q);
            case "GET videos/filter": return page(q, catalog.filter(q), catalog::brief);
            // Same as filter, except vod_actor is blanked for the video ids held in
            // state.listWithoutCast.
            case "GET videos/list": return page(q, catalog.filter(q), v -> {
                JsonObject o = catalog.brief(v);
                if (state.listWithoutCast.contains(o.get("vod_id").getAsInt())) o.addProperty("vod_actor", "");
                return o;
            });
            case "GET videos/categories": return envelope(200, "ok", catalog.categories(intOrNull(q.get("parent_id"))));
            case "GET videos/filter-options": return envelope(200, "ok", catalog.filterOptions(intOrNull(q.get("type_id"))));
            case "GET videos/recommend": return recommend(q);
            case "POST videos/click": return click(b);
            case "POST player/parse": return parse(b, user);
            case "GET comment/count": return commentCount(q);
            case "GET comment/list": return commentList(q);
            case "POST user/feedback": return feedback(b, user);
            case "GET avatars": return envelope(200, "ok", catalog.site.get("avatars"));
            case "GET banners": return banners(q.getOrDefault("position", "home"));
            default: break;
        }
        // Details are matched by prefix only after the exact routes miss; a last segment that
        // isn't a number ends in detail's 404.
        if (route.startsWith("GET videos/detail/")) return detail(seg[seg.length - 1]);
        // Only these paths go on to the login check, so an unknown path answers 404 even without a
        // token, never 401.
        boolean needsLogin = path.startsWith("users/") || route.equals("POST comment/add") || route.equals("POST comment/report")
                || (method.equals("DELETE") && path.startsWith("comment/"));
        if (!needsLogin) return envelope(404, "接口不存在", null);
        // An empty token and a token that is unknown or expired get different messages.
        if (user == null) return envelope(401, token.isEmpty() ? "请先登录" : "登录已过期，请重新登录", null);
        switch (route) {
            case "POST users/activate-key": return activate(b);
            case "GET users/profile": return envelope(200, "ok", userJson(user));
            case "PUT users/profile": return updateProfile(b, user);
            case "PUT users/password": return changePassword(b, user);
            // Newest watchedAt first; the History objects themselves are serialised by Gson.
            case "GET users/history": return page(q, sorted(user.history.values(), h -> h.watchedAt), h -> h);
            case "POST users/history": return addHistory(b, user);
            case "DELETE users/history": user.history.clear(); return envelope(200, "已清空", null);
            case "GET users/favorites": return page(q, sorted(user.favorites.values(), f -> f.createdAt), f -> f);
            case "POST users/favorites": return addFavorite(b, user);
            case "GET users/signin/status": return envelope(200, "ok", signinStatus(user));
            case "POST users/signin": return signin(user);
            case "POST comment/add": return addComment(b, user);
            case "POST comment/report": return reportComment(b, user);
            default: break;
        }
        // For "users/history/7" this gives 7; a non-number leaves the request to the 404 below.
        Integer id = intOrNull(seg[seg.length - 1]);
        if (method.equals("DELETE") && id != null) {
            // Deleting is idempotent: a record that isn't there (e.g. one kept on the device only) is already gone.
            if (path.startsWith("users/history/")) { user.history.remove(id); return envelope(200, "ok", null); }
            if (path.startsWith("users/favorites/")) { user.favorites.remove(id); return envelope(200, "ok", null); }
            // Unlike history and favourites, a comment delete checks ownership and answers 404
            // when the id is unknown.
            if (path.startsWith("comment/")) return deleteComment(id, user);
        }
        return envelope(404, "接口不存在", null);
    }

    // ---- captcha ----

    private JsonObject captchaGen() {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // nextInt's bound is exclusive, so the gap starts at least PIECE+20 from the left edge and
        // ends before W-10; gapY leaves 10 at the top and PIECE+10 at the bottom.
        int gapX = r.nextInt(Media.CAPTCHA_PIECE + 20, Media.CAPTCHA_W - Media.CAPTCHA_PIECE - 10);
        int gapY = r.nextInt(10, Media.CAPTCHA_H - Media.CAPTCHA_PIECE - 10);
        String id = Protocol.hex(Protocol.randomBytes(12));
        // Expired puzzles are pruned before the limit is checked, so only live ones count; each
        // one lives 120 s.
        state.puzzles.values().removeIf(p -> p.expiresAt < System.currentTimeMillis());
        if (state.puzzles.size() >= CAPTCHA_OPEN_LIMIT) return envelope(429, "请求过于频繁，请稍后再试", null);
        // Only gapX is kept, because the check is horizontal; gapY only places the piece in the
        // images.
        state.puzzles.put(id, new State.Puzzle(gapX, System.currentTimeMillis() + 120_000));
        String[] images = media.captcha(gapX, gapY, r.nextLong());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("background_image", images[0]);
        o.addProperty("template_image", images[1]);
        o.addProperty("background_image_width", Media.CAPTCHA_W);
        o.addProperty("background_image_height", Media.CAPTCHA_H);
        o.addProperty("template_image_width", Media.CAPTCHA_PIECE);
        o.addProperty("template_image_height", Media.CAPTCHA_H);
        return envelope(200, "ok", o);
    }

    /** The puzzle is used up by any attempt; the last point of the track must land on the gap. */
    private JsonObject captchaValid(JsonObject b) {
        // Removing first uses the puzzle up whatever the outcome, so after a failure the client
        // must call gen again.
        State.Puzzle p = state.puzzles.remove(str(b, "id"));
        if (p == null || p.expiresAt < System.currentTimeMillis()) return envelope(400, "验证码已过期", null);
        double x;
        try {
            // track_json is a JSON string inside the body; a missing field, an empty trackList
            // (get(-1) throws) or a non-numeric x all end in the catch.
            JsonArray track = JsonParser.parseString(str(b, "track_json")).getAsJsonObject().getAsJsonArray("trackList");
            x = track.get(track.size() - 1).getAsJsonObject().get("x").getAsDouble();
        } catch (Exception e) {
            return envelope(400, "验证数据无效", null);
        }
        // With gapX 100, a last x of 106.0 passes and 106.5 fails.
        if (Math.abs(x - p.gapX) > CAPTCHA_TOLERANCE) return envelope(400, "验证失败", null);
        String ticket = Protocol.hex(Protocol.randomBytes(16));
        // Tickets are valid for 10 minutes and register removes them, so each one works once.
        state.tickets.put(ticket, System.currentTimeMillis() + 600_000);
        JsonObject o = new JsonObject();
        o.addProperty("ticket", ticket);
        return envelope(200, "验证成功", o);
    }

    // ---- account ----

    private JsonObject login(JsonObject b) {
        // The name is trimmed and the password compared exactly; an unknown user and a wrong
        // password get the same answer.
        State.User u = state.userByName(str(b, "username").trim());
        if (u == null || !str(b, "password").equals(u.password)) return envelope(400, "用户名或密码错误", null);
        return envelope(200, "登录成功", loginResult(u));
    }

    private JsonObject register(JsonObject b) {
        JsonObject vip = catalog.site.getAsJsonObject("user_config").getAsJsonObject("vip");
        if (!vip.get("allow_register").getAsBoolean()) return envelope(400, str(vip, "register_closed_msg"), null);
        String username = str(b, "username").trim(), password = str(b, "password"), nickname = str(b, "nickname").trim();
        if (!username.matches("[A-Za-z0-9_]{3,20}")) return envelope(400, "用户名需为3-20位字母、数字或下划线", null);
        if (badPassword(password)) return envelope(400, "密码长度需为6-32位", null);
        // The ticket is removed before the expiry and name checks, so it is spent even when
        // registration then fails.
        if (vip.get("captcha_enabled").getAsBoolean()) {
            Long until = state.tickets.remove(str(b, "captcha_ticket"));
            if (until == null || until < System.currentTimeMillis()) return envelope(400, "请先完成人机验证", null);
        }
        if (state.userByName(username) != null) return envelope(400, "用户名已存在", null);
        return envelope(200, "注册成功", loginResult(state.addUser(username, nickname, password)));
    }

    private JsonObject loginResult(State.User u) {
        // Each login adds a new token and keeps the older ones, which stay valid until they
        // expire.
        String token = Protocol.hex(Protocol.randomBytes(24));
        state.tokens.put(token, new State.Token(u.id, System.currentTimeMillis() + TOKEN_TTL_S * 1000));
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_in", TOKEN_TTL_S);
        o.add("user", userJson(u));
        return o;
    }

    private State.User userFor(String token) {
        // An expired token stays in the map but counts as no user.
        State.Token t = token.isEmpty() ? null : state.tokens.get(token);
        if (t == null || t.expiresAt < System.currentTimeMillis()) return null;
        return state.users.get(t.userId);
    }

    static JsonObject userJson(State.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        // Public uid is the id offset by 100000, e.g. id 7 gives "100007".
        o.addProperty("uid", String.valueOf(100000 + u.id));
        o.addProperty("username", u.username);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("phone", u.phone);
        o.addProperty("level", u.level);
        o.addProperty("vip_expire", u.vipExpire);
        o.addProperty("is_vip", u.vipActive());
        o.addProperty("is_permanent_vip", u.permanentVip);
        o.addProperty("points", u.points);
        o.addProperty("balance", 0.0);
        return o;
    }

    /** Activation codes grant VIP, a purchase: this server knows no codes and always refuses. */
    private JsonObject activate(JsonObject b) {
        // Blank codes get the format message and every other code gets "not found".
        String message = str(b, "code").trim().isEmpty() ? "卡密格式不正确" : "卡密不存在";
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return envelope(400, message, o);
    }

    private JsonObject updateProfile(JsonObject b, State.User u) {
        // Only fields present in the body change. The nickname is trimmed and must be 1-20 chars;
        // the avatar is taken as sent.
        if (b.has("nickname")) {
            String n = str(b, "nickname").trim();
            if (n.isEmpty() || n.length() > 20) return envelope(400, "昵称需为1-20个字符", null);
            u.nickname = n;
        }
        if (b.has("avatar")) u.avatar = str(b, "avatar");
        return envelope(200, "资料已更新", userJson(u));
    }

    private JsonObject changePassword(JsonObject b, State.User u) {
        // The old password must match exactly before the new one is checked.
        if (!str(b, "old_password").equals(u.password)) return envelope(400, "原密码错误", null);
        String n = str(b, "new_password");
        if (badPassword(n)) return envelope(400, "密码长度需为6-32位", null);
        u.password = n;
        return envelope(200, "密码已修改", null);
    }

    private static boolean badPassword(String password) {
        // Length counts UTF-16 chars; 6 to 32 inclusive pass.
        return password.length() < 6 || password.length() > 32;
    }

    // ---- history, favourites, sign-in ----

    private JsonObject addHistory(JsonObject b, State.User u) {
        Integer vid = intOrNull(str(b, "vod_id"));
        if (vid == null || vid <= 0) return envelope(400, "参数错误", null);
        // One entry per video: watching again overwrites its fields and watchedAt, which moves it
        // to the top of the sorted list.
        State.History h = u.history.computeIfAbsent(vid, k -> new State.History());
        h.vodId = vid;
        h.vodName = str(b, "vod_name");
        h.vodPic = str(b, "vod_pic");
        // Missing episode means 1 and missing progress means 0.
        h.episode = b.has("episode") ? b.get("episode").getAsInt() : 1;
        h.progress = b.has("progress") ? b.get("progress").getAsLong() : 0;
        h.watchedAt = LocalDateTime.now().format(TIME);
        return envelope(200, "ok", null);
    }

    private JsonObject addFavorite(JsonObject b, State.User u) {
        Integer vid = intOrNull(str(b, "vod_id"));
        if (vid == null || vid <= 0) return envelope(400, "参数错误", null);
        // A repeat favourite answers 200 and keeps the first createdAt.
        if (u.favorites.containsKey(vid)) return envelope(200, "已收藏", null);
        State.Favorite f = new State.Favorite();
        f.vodId = vid;
        f.vodName = str(b, "vod_name");
        f.vodPic = str(b, "vod_pic");
        f.createdAt = LocalDateTime.now().format(TIME);
        u.favorites.put(vid, f);
        return envelope(200, "收藏成功", null);
    }

    /**
     * The streak ends today, or yesterday if today isn't signed. With the 3rd to 5th signed and
     * today the 6th unsigned it is 3; after signing on the 6th it is 4.
     */
    private static int continuousDays(State.User u) {
        LocalDate d = LocalDate.now();
        if (!u.signins.contains(d)) d = d.minusDays(1);
        int n = 0;
        while (u.signins.contains(d)) { n++; d = d.minusDays(1); }
        return n;
    }

    /**
     * Day 1 gives 10, day 2 gives 15, and from day 5 on it stays at 30.
     */
    private static int pointsFor(int day) { return 5 + 5 * Math.min(day, 5); }

    private JsonObject signinStatus(State.User u) {
        LocalDate today = LocalDate.now();
        boolean signed = u.signins.contains(today);
        int days = continuousDays(u);
        JsonObject o = new JsonObject();
        o.addProperty("signed_today", signed);
        o.addProperty("continuous_days", days);
        // If not yet signed, this shows what signing now would pay, which is the next streak day.
        o.addProperty("today_points", signed ? pointsFor(days) : pointsFor(days + 1));
        JsonArray month = new JsonArray();
        for (LocalDate d : u.signins) if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) month.add(d.getDayOfMonth());
        o.add("month_calendar", month);
        // The setting is stored as an int, and only 1 counts as enabled.
        o.addProperty("signin_enabled", catalog.site.getAsJsonObject("app").get("signin_enabled").getAsInt() == 1);
        return o;
    }

    private JsonObject signin(State.User u) {
        // Adding today first makes continuousDays count today; a second sign-in on the same day
        // fails here and adds no points.
        if (!u.signins.add(LocalDate.now())) return envelope(400, "今天已经签到过了", null);
        int days = continuousDays(u), points = pointsFor(days);
        u.points += points;
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.addProperty("message", "签到成功，+" + points + "积分");
        o.addProperty("points", points);
        o.addProperty("continuous_days", days);
        return envelope(200, "签到成功", o);
    }

    // ---- videos ----

    private JsonObject search(Map<String, String> q) {
        String k = q.getOrDefault("keyword", "").trim();
        if (k.isEmpty()) return envelope(400, "请输入关键词", null);
        return page(q, catalog.search(k), catalog::brief);
    }

    private JsonObject detail(String idText) {
        Integer id = intOrNull(idText);
        JsonObject v = id == null ? null : catalog.video(id);
        return v == null ? envelope(404, "视频不存在", null) : envelope(200, "ok", catalog.detail(v));
    }

    private JsonObject recommend(Map<String, String> q) {
        // Clamped to 1..20 with 6 as the default, e.g. "50" gives 20 and "0" gives 1.
        int limit = Math.max(1, Math.min(20, intOr(q.get("limit"), 6)));
        JsonArray groups = new JsonArray();
        for (JsonElement e : catalog.site.getAsJsonArray("recommend")) {
            JsonObject g = e.getAsJsonObject();
            Map<String, String> f = new LinkedHashMap<>();
            f.put("type_id", g.get("type").getAsString());
            f.put("order", str(g, "order"));
            JsonArray vids = new JsonArray();
            // Each group becomes a filter query of its type and order, and the group keeps the
            // first limit results.
            catalog.filter(f).stream().limit(limit).forEach(v -> vids.add(catalog.brief(v)));
            JsonObject o = new JsonObject();
            o.add("name", g.get("name"));
            o.add("title", g.get("title"));
            o.add("type", g.get("type"));
            o.add("videos", vids);
            groups.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("groups", groups);
        return envelope(200, "ok", o);
    }

    /** A click counts towards every hit counter that the rank orders read. */
    private JsonObject click(JsonObject b) {
        Integer vid = intOrNull(str(b, "vod_id"));
        JsonObject v = vid == null ? null : catalog.video(vid);
        if (v == null) return envelope(404, "视频不存在", null);
        // The counters are raised in the catalog's own JSON, so rank orders change for the rest of
        // the run; state.clicks keeps a separate tally per video.
        for (String k : new String[]{"hits", "hits_day", "hits_week", "hits_month"}) v.addProperty(k, v.get(k).getAsLong() + 1);
        state.clicks.merge(vid, 1, Integer::sum);
        return envelope(200, "ok", null);
    }

    private JsonObject banners(String position) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalog.site.getAsJsonArray("banners")) {
            if (position.equals(str(e.getAsJsonObject(), "position"))) out.add(e);
        }
        return envelope(200, "ok", out);
    }

    private JsonObject version(String current) {
        JsonObject v = catalog.section("version");
        // The state's settings are laid over after sha256 is set, so a test can replace sha256 or
        // new_version, and has_update sees the replaced value.
        v.addProperty("sha256", media.apkSha256());
        section(v, "version");
        // A client without version_name sends "", which reads as 0, so any newer version counts as
        // an update.
        v.addProperty("has_update", compareVersions(str(v, "new_version"), current) > 0);
        return envelope(200, "ok", v);
    }

    private JsonObject section(String name) { return section(catalog.section(name), name); }

    /** The section with a test's settings from the state laid over it. */
    private JsonObject section(JsonObject o, String name) {
        state.settings.getOrDefault(name, Map.of()).forEach((k, val) -> o.add(k, StubServer.GSON.toJsonTree(val)));
        return o;
    }

    /**
     * Compares part by part as numbers, and missing or unreadable parts count as 0. "1.10" vs
     * "1.9" is 10 > 9, so positive; "1.0" vs "1" gives 0.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? intOr(x[i], 0) : 0, r = i < y.length ? intOr(y[i], 0) : 0;
            if (p != r) return Integer.compare(p, r);
        }
        return 0;
    }

    // ---- playback ----

    private JsonObject playerSources() {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonElement> e : catalog.sources.entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject(), pi = t.getAsJsonObject("player_info");
            JsonObject o = new JsonObject();
            o.add("id", t.get("id"));
            o.addProperty("source_code", str(t, "source"));
            o.addProperty("display_name", str(pi, "show"));
            o.addProperty("parse_url", str(pi, "parse"));
            // Every source gets a fixed timeout of 10.
            o.addProperty("timeout", 10);
            o.addProperty("player_type", str(pi, "player_engine"));
            o.addProperty("description", str(t, "note"));
            o.add("sort_order", pi.get("sort"));
            o.add("access_level", t.get("access_level"));
            out.add(o);
        }
        return envelope(200, "ok", out);
    }

    /** Server-side parse: "srv" for everyone, "vip" only for an active VIP (403 otherwise). */
    private JsonObject parse(JsonObject b, State.User user) {
        String api = str(b, "parse_api");
        if (!api.equals("srv") && !api.equals("vip")) return envelope(400, "解析接口不存在", null);
        // The route is open, so user may be null, and null is refused only for "vip".
        if (api.equals("vip") && (user == null || !user.vipActive())) return envelope(403, "该线路仅VIP会员可播放", null);
        String url = catalog.resolvePage(str(b, "url"));
        if (url == null) return envelope(404, "解析失败：资源不存在", null);
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("proxy_url", "");
        // A url ending in .m3u8 is marked hls and anything else video; the engine is always exo.
        o.addProperty("type", url.endsWith(".m3u8") ? "hls" : "video");
        o.addProperty("msg", "解析成功");
        o.addProperty("player_engine", "exo");
        return envelope(200, "解析成功", o);
    }

    // ---- comments and feedback ----

    private List<State.Comment> commentsOf(int vid) {
        List<State.Comment> out = new ArrayList<>();
        for (State.Comment c : state.comments) if (c.vodId == vid) out.add(c);
        return out;
    }

    private JsonObject commentCount(Map<String, String> q) {
        JsonObject o = new JsonObject();
        // A missing vod_id reads as 0. The count includes replies.
        o.addProperty("total", commentsOf(intOr(q.get("vod_id"), 0)).size());
        return envelope(200, "ok", o);
    }

    /** Top-level comments, newest first, each with its replies (oldest first). */
    private JsonObject commentList(Map<String, String> q) {
        List<State.Comment> all = commentsOf(intOr(q.get("vod_id"), 0));
        List<State.Comment> top = new ArrayList<>();
        // Inserting at the front reverses the stored order. That order is creation order, since
        // addComment appends, so the list starts with the newest.
        for (State.Comment c : all) if (c.parentId == 0) top.add(0, c);
        JsonObject page = page(q, top, c -> {
            JsonObject o = StubServer.GSON.toJsonTree(c).getAsJsonObject();
            JsonArray replies = new JsonArray();
            // For each top-level comment on the page, all comments of the video are scanned for
            // its replies.
            for (State.Comment r : all) if (r.parentId == c.id) replies.add(StubServer.GSON.toJsonTree(r));
            o.addProperty("reply_count", replies.size());
            o.add("replies", replies);
            return o;
        });
        // comment_total counts replies too, while the page's total counts only top-level comments.
        page.getAsJsonObject("data").addProperty("comment_total", all.size());
        return page;
    }

    private JsonObject addComment(JsonObject b, State.User u) {
        Integer vid = intOrNull(str(b, "vod_id"));
        String content = str(b, "content").trim();
        if (vid == null || catalog.video(vid) == null) return envelope(404, "视频不存在", null);
        if (content.isEmpty() || content.length() > 500) return envelope(400, "评论内容需为1-500个字符", null);
        long parent = intOr(str(b, "parent_id"), 0);
        // Replies may only go to a top-level comment of the same video, so threads are one level
        // deep; a missing parent_id gives 0, a top-level comment.
        if (parent > 0 && state.comments.stream().noneMatch(c -> c.id == parent && c.vodId == vid && c.parentId == 0)) {
            return envelope(404, "回复的评论不存在", null);
        }
        State.Comment c = new State.Comment();
        c.id = state.nextCommentId++;
        c.vodId = vid;
        c.parentId = parent;
        c.userId = u.id;
        // The nickname and avatar are copied at writing time; later profile changes don't touch
        // existing comments.
        c.username = u.nickname;
        c.avatar = u.avatar;
        c.content = content;
        c.replyToUsername = str(b, "reply_to_username");
        c.createdAt = LocalDateTime.now().format(TIME);
        state.comments.add(c);
        return envelope(200, "评论成功", c);
    }

    private JsonObject deleteComment(long id, State.User u) {
        State.Comment c = state.comments.stream().filter(x -> x.id == id).findFirst().orElse(null);
        if (c == null) return envelope(404, "评论不存在", null);
        // Another user's comment gets 400, not 403.
        if (c.userId != u.id) return envelope(400, "只能删除自己的评论", null);
        // Deleting a top-level comment also removes its replies. A reply has no children, since
        // replies can't be replied to.
        state.comments.removeIf(x -> x.id == id || x.parentId == id);
        return envelope(200, "已删除", null);
    }

    private JsonObject reportComment(JsonObject b, State.User u) {
        long id = intOr(str(b, "comment_id"), 0);
        if (state.comments.stream().noneMatch(c -> c.id == id)) return envelope(404, "评论不存在", null);
        // Reports are not de-duplicated; the same user may report a comment again.
        state.reports.add(Map.of("comment_id", String.valueOf(id), "reason", str(b, "reason"), "user_id", String.valueOf(u.id)));
        return envelope(200, "举报成功", null);
    }

    private JsonObject feedback(JsonObject b, State.User u) {
        String content = str(b, "content").trim();
        if (content.isEmpty() || content.length() > 1000) return envelope(400, "请输入反馈内容", null);
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : new String[]{"content", "contact", "app_version", "platform"}) f.put(k, str(b, k));
        // Feedback is an open route, so it is stored with an empty user_id when no one is logged
        // in.
        f.put("user_id", u == null ? "" : String.valueOf(u.id));
        state.feedback.add(f);
        return envelope(200, "感谢您的反馈", null);
    }

    // ---- helpers ----

    /** A PaginatedResponse of the items, page and page_size from the query (page_size capped at 100). */
    private static <T> JsonObject page(Map<String, String> q, List<T> items, java.util.function.Function<T, Object> map) {
        // page_size is clamped to 1..100 (default 20) and page is at least 1. With 45 items and
        // size 20, total_pages is (45+19)/20 = 3, page 3 holds items 41-45 and page 4 is empty.
        int size = Math.max(1, Math.min(100, intOr(q.get("page_size"), 20))), page = Math.max(1, intOr(q.get("page"), 1));
        JsonArray list = new JsonArray();
        // The long cast keeps the skip count from overflowing int for a very large page.
        items.stream().skip((long) (page - 1) * size).limit(size).forEach(x -> list.add(StubServer.GSON.toJsonTree(map.apply(x))));
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("page", page);
        o.addProperty("page_size", size);
        o.addProperty("total", items.size());
        o.addProperty("total_pages", (items.size() + size - 1) / size);
        return envelope(200, "ok", o);
    }

    private static <T> List<T> sorted(java.util.Collection<T> items, java.util.function.Function<T, String> time) {
        // Reversing before the stable descending sort makes entries with equal times come out in
        // reverse of the collection's iteration order.
        List<T> out = new ArrayList<>(items);
        java.util.Collections.reverse(out);
        out.sort(Comparator.comparing(time).reversed());
        return out;
    }

    private static JsonObject parseBody(byte[] raw) {
        try {
            // A body that is missing, unparsable or not a JSON object becomes an empty object, so
            // later field reads find nothing.
            JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * Any text that intOrNull can't read gives the fallback.
     */
    static int intOr(String s, int fallback) {
        Integer i = intOrNull(s);
        return i == null ? fallback : i;
    }
}
