/*
 * StubServer: a small stand-in for the app's backend, which can't be had. It is written from the
 * app's own callers (ApiService, CryptoInterceptor, DeviceKeyManager, the player, downloader,
 * updater and captcha code); it is not the real service. It speaks the app's request protocol,
 * answers every /api/ endpoint from a small data set (resources/stubserver/*.json) and the state
 * it keeps, and serves generated media, images, danmaku, a parse endpoint and an update APK.
 * It binds 127.0.0.1 only.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final State state = new State();
    private final String baseUrl;
    private final Catalog catalog;
    private final Protocol protocol;
    private final Api api;
    private final Media media;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        catalog = new Catalog(baseUrl);
        protocol = new Protocol(state);
        media = new Media(baseUrl, catalog);
        api = new Api(state, catalog, media);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stub server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return baseUrl; }

    public State state() { return state; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            Map<String, String> query = parseQuery(rawQuery);
            byte[] body;
            try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
            if (path.startsWith("/api/mw-movie/")) {
                media.jpys(ex, query);
            } else if (path.startsWith("/api/")) {
                handleApi(ex, path, rawQuery, query, body);
            } else {
                media.handle(ex, path, query);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, envelope(500, "服务器内部错误", null));
        }
    }

    private void handleApi(HttpExchange ex, String path, String rawQuery, Map<String, String> query, byte[] raw) throws IOException {
        String method = ex.getRequestMethod();
        String devId = ex.getRequestHeaders().getFirst("X-Device-Id");
        JsonObject reply;
        byte[] replyKey;
        synchronized (state) {
            String route = path.substring("/api/".length()), params = "&" + rawQuery + "&";
            String down = state.outage.keySet().stream().filter(k -> state.outage.get(k) > 0 && (k.equals(route)
                    || k.startsWith(route + "?") && params.contains("&" + k.substring(route.length() + 1) + "&"))).findFirst().orElse(null);
            if (down != null) {
                state.outage.merge(down, -1, Integer::sum);
                sendJson(ex, 500, envelope(500, "服务器内部错误", null));
                return;
            }
            Protocol.Check c = protocol.check(method, path, rawQuery, ex.getRequestHeaders(), raw);
            if (c.refusal != null) {
                if (c.serverTime) ex.getResponseHeaders().set("X-Server-Time", String.valueOf(System.currentTimeMillis() / 1000));
                sendJson(ex, c.status, envelope(c.status, c.refusal, null));
                return;
            }
            if (path.equals(Protocol.REGISTER)) {
                reply = protocol.register(devId, ex.getRequestHeaders());
            } else if (path.equals(Protocol.CONFIG)) {
                JsonObject data = catalog.section("app");
                protocol.sessionFields(devId, ex.getRequestHeaders(), data);
                reply = envelope(200, "ok", data);
            } else {
                reply = api.handle(method, route, query, c.body, ex.getRequestHeaders().getFirst("Authorization"));
            }
            replyKey = c.replyKey;
        }
        String json = GSON.toJson(reply);
        // The app's interceptor reads a compact "code":403 as a signing failure (it drops its session
        // key and opens its breaker), so a business 403 (the VIP paywall) is written with a space.
        if (reply.get("code").getAsInt() == 403) json = json.replaceFirst("\"code\":403", "\"code\": 403");
        if (replyKey != null) {
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("encrypted", true);
            wrapper.addProperty("data", Protocol.encrypt(replyKey, bytes(json)));
            json = GSON.toJson(wrapper);
        }
        send(ex, 200, "application/json; charset=utf-8", bytes(json));
    }

    static JsonObject envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? null : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    /** Closes the connection after each answer: the app's client does not retry on a stale kept-alive one. */
    static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", bytes(GSON.toJson(body)));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i), v = i < 0 ? "" : part.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
