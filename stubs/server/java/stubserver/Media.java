/*
 * Serves generated bytes for the paths that handle matches in turn: HLS master and variant
 * playlists, keys, init sections and segments, one MP4 file, PNG images cached by kind and name,
 * danmaku JSON, a page-to-media parse lookup and a zip package built once at construction. The
 * media routes check catalog.hasEpisode before building anything, and any request that is not
 * matched or cannot be built gets a plain-text 404. Segment bytes come from a Random seeded with a
 * hash of the kind, video, episode, resolution and index, so repeated requests return the same
 * bytes. captcha and jpys are not reached through handle; jpys answers 403 unless its recomputed
 * sign matches and the T header is within Protocol.SKEW_SECONDS.
 */
package stubserver;

import static stubserver.StubServer.bytes;
import static stubserver.StubServer.send;
import static stubserver.StubServer.sendJson;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Part of the stand-in backend (see StubServer). Everything outside the signed API: generated HLS streams (plain, AES-128, fMP4 with an init
 * section), a small MP4 file, solid-colour PNG images, danmaku, the client-side parse endpoint,
 * the "jpys" episode resolver and the update APK. All bytes are generated, deterministically.
 */
final class Media {
    static final int CAPTCHA_W = 300, CAPTCHA_H = 160, CAPTCHA_PIECE = 44, SEGMENTS = 3;
    private static final Pattern MEDIA = Pattern.compile("/media/(hls|aes|fmp4)/(\\d+)/(\\d+)/(?:(720|360)/)?([\\w.]+)");
    private static final Pattern FILE = Pattern.compile("/media/file/(\\d+)/(\\d+)\\.mp4");
    private static final Pattern IMAGE = Pattern.compile("/img/(cover|drama|banner|avatar|splash)/(\\w+)\\.png");
    private static final Pattern SEGMENT = Pattern.compile("seg(\\d+)\\.(ts|m4s)");
    private static final Map<String, int[]> IMAGE_SIZES = Map.of("cover", new int[]{270, 380}, "drama", new int[]{270, 480},
            "banner", new int[]{750, 320}, "avatar", new int[]{128, 128}, "splash", new int[]{720, 1280});
    static final String APK_PATH = "/download/app-2.2.0.apk";
    private static final String M3U8 = "application/vnd.apple.mpegurl";

    private final String base;
    private final Catalog catalog;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final byte[] apk = buildApk();

    Media(String base, Catalog catalog) {
        this.base = base;
        this.catalog = catalog;
    }

    String apkSha256() { return Protocol.hex(Protocol.sha256(apk)); }

    void handle(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        Matcher m;
        if ((m = MEDIA.matcher(path)).matches() && episodeExists(m.group(2), m.group(3))) {
            byte[] body = stream(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4), m.group(5));
            if (body != null) {
                send(ex, 200, m.group(5).endsWith(".m3u8") ? M3U8 : "application/octet-stream", body);
                return;
            }
        } else if ((m = FILE.matcher(path)).matches() && episodeExists(m.group(1), m.group(2))) {
            send(ex, 200, "video/mp4", mp4());
            return;
        } else if ((m = IMAGE.matcher(path)).matches()) {
            String kind = m.group(1);
            send(ex, 200, "image/png", images.computeIfAbsent(kind + "/" + m.group(2), k -> image(kind, k)));
            return;
        } else if (path.equals("/danmaku") || path.equals("/danmaku/")) {
            sendJson(ex, 200, danmaku(q.getOrDefault("url", "")));
            return;
        } else if (path.equals("/parse/json")) {
            String url = catalog.resolvePage(q.get("url"));
            JsonObject o = new JsonObject();
            o.addProperty("code", url == null ? 404 : 200);
            o.addProperty("msg", url == null ? "解析失败" : "解析成功");
            if (url != null) o.addProperty("url", url);
            sendJson(ex, url == null ? 404 : 200, o);
            return;
        } else if (path.equals(APK_PATH)) {
            send(ex, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
    }

    private boolean episodeExists(String vid, String ep) {
        return catalog.hasEpisode(Integer.parseInt(vid), Integer.parseInt(ep));
    }

    // ---- HLS ----

    private byte[] stream(String kind, int vid, int ep, String res, String file) {
        if (kind.equals("hls") && res == null) return file.equals("master.m3u8") ? bytes(master(vid)) : null;
        if (kind.equals("hls") == (res == null)) return null;
        if (file.equals("index.m3u8")) return bytes(playlist(kind));
        if (kind.equals("aes") && file.equals("key.bin")) return aesKey(vid, ep);
        if (kind.equals("fmp4") && file.equals("init.mp4")) return concat(box("ftyp", bytes("iso6\0\0\0\0iso6mp41")), box("moov", box("mvhd", new byte[100])));
        Matcher s = SEGMENT.matcher(file);
        if (!s.matches() || Integer.parseInt(s.group(1)) >= SEGMENTS || s.group(2).equals("m4s") != kind.equals("fmp4")) return null;
        int i = Integer.parseInt(s.group(1));
        String seed = kind + "|" + vid + "|" + ep + "|" + res + "|" + i;
        if (kind.equals("fmp4")) return concat(box("styp", bytes("msdh\0\0\0\0msdhmsix")), box("moof", box("mfhd", new byte[8])), box("mdat", noise(seed, 2048)));
        byte[] ts = transportStream(seed);
        return kind.equals("aes") ? aes(aesKey(vid, ep), i, ts) : ts;
    }

    /** Short dramas (the app's short-drama type) are upright; everything else is 16:9. */
    private String master(int vid) {
        boolean upright = catalog.video(vid).get("type_id").getAsInt() == catalog.site.getAsJsonObject("app").get("short_drama_type_id").getAsInt();
        return "#EXTM3U\n#EXT-X-VERSION:3\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1200000,RESOLUTION=" + (upright ? "720x1280" : "1280x720") + "\n720/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=400000,RESOLUTION=" + (upright ? "360x640" : "640x360") + "\n360/index.m3u8\n";
    }

    private static String playlist(String kind) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:" + (kind.equals("fmp4") ? 7 : 3) + "\n");
        sb.append("#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        if (kind.equals("aes")) sb.append("#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n");
        if (kind.equals("fmp4")) sb.append("#EXT-X-MAP:URI=\"init.mp4\"\n");
        for (int i = 0; i < SEGMENTS; i++) sb.append("#EXTINF:4.000,\nseg").append(i).append(kind.equals("fmp4") ? ".m4s\n" : ".ts\n");
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** 20 MPEG-TS packets: sync byte 0x47, a PID, a continuity counter and filler payload. */
    private static byte[] transportStream(String seed) {
        byte[] noise = noise(seed, 20 * 184);
        ByteBuffer b = ByteBuffer.allocate(20 * 188);
        for (int p = 0; p < 20; p++) {
            b.put((byte) 0x47).put((byte) (p == 0 ? 0x40 : 0x01)).put((byte) 0x00).put((byte) (0x10 | (p & 0x0f)));
            b.put(noise, p * 184, 184);
        }
        return b.array();
    }

    static byte[] aesKey(int vid, int ep) {
        return java.util.Arrays.copyOf(Protocol.sha256(bytes("hls-key|" + vid + "|" + ep)), 16);
    }

    /** AES-128-CBC with the HLS default IV: the segment's media sequence number, big-endian. */
    static byte[] aes(byte[] key, int sequence, byte[] plain) {
        try {
            byte[] iv = ByteBuffer.allocate(16).putLong(8, sequence).array();
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return c.doFinal(plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain file: an MP4 whose one track is tx3g text (it plays with no decoder), as long as an episode's playlist:
     * SEGMENTS empty 4-second samples in one chunk after the moov (time scale 1000, language "und").
     */
    private static byte[] mp4() {
        int length = SEGMENTS * 4000;
        byte[] stbl = box("stbl", concat(box("stsd", concat(ints(0, 1), box("tx3g", new byte[8]))), box("stts", ints(0, 1, SEGMENTS, 4000)),
                box("stsc", ints(0, 1, 1, SEGMENTS, 1)), box("stsz", ints(0, 2, SEGMENTS)), box("stco", ints(0, 1, 0))));
        byte[] mdia = box("mdia", concat(box("mdhd", ints(0, 0, 0, 1000, length, 0x55c40000)),
                box("hdlr", concat(ints(0, 0, 0x74657874, 0, 0, 0), new byte[1])), box("minf", stbl)));
        byte[] moov = box("moov", concat(box("mvhd", java.util.Arrays.copyOf(ints(0, 0, 0, 1000, length, 0x10000), 100)),
                box("trak", concat(box("tkhd", java.util.Arrays.copyOf(ints(7, 0, 0, 1, 0, length), 84)), mdia))));
        // stco, the last box in the moov, ends with the chunk's offset: just past the mdat's header.
        ByteBuffer.wrap(moov).putInt(moov.length - 4, moov.length + 8);
        return concat(moov, box("mdat", new byte[2 * SEGMENTS]));
    }

    private static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] box(String type, byte[] payload) {
        return ByteBuffer.allocate(8 + payload.length).putInt(8 + payload.length).put(type.getBytes(StandardCharsets.US_ASCII)).put(payload).array();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    private static byte[] noise(String seed, int n) {
        byte[] b = new byte[n];
        new Random(seed.hashCode()).nextBytes(b);
        return b;
    }

    // ---- images ----

    private static byte[] image(String kind, String key) {
        int[] size = IMAGE_SIZES.get(kind);
        BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f));
        g.fillRect(0, 0, size[0], size[1]);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Slider captcha: a background with a hole at (gapX, gapY) and a full-height strip holding the piece. */
    String[] captcha(int gapX, int gapY, long seed) {
        Random r = new Random(seed);
        BufferedImage bg = new BufferedImage(CAPTCHA_W, CAPTCHA_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = bg.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(r.nextFloat(), 0.5f, 0.9f), CAPTCHA_W, CAPTCHA_H, Color.getHSBColor(r.nextFloat(), 0.6f, 0.6f)));
        g.fillRect(0, 0, CAPTCHA_W, CAPTCHA_H);
        for (int i = 0; i < 12; i++) {
            g.setColor(Color.getHSBColor(r.nextFloat(), 0.5f, 0.9f));
            g.fillOval(r.nextInt(CAPTCHA_W), r.nextInt(CAPTCHA_H), 20 + r.nextInt(50), 20 + r.nextInt(50));
        }
        BufferedImage tpl = new BufferedImage(CAPTCHA_PIECE, CAPTCHA_H, BufferedImage.TYPE_INT_ARGB);
        Graphics2D t = tpl.createGraphics();
        t.drawImage(bg.getSubimage(gapX, gapY, CAPTCHA_PIECE, CAPTCHA_PIECE), 0, gapY, null);
        t.setColor(Color.WHITE);
        t.setStroke(new BasicStroke(2));
        t.drawRect(1, gapY + 1, CAPTCHA_PIECE - 2, CAPTCHA_PIECE - 2);
        t.dispose();
        g.setColor(new Color(0, 0, 0, 140));
        g.fillRect(gapX, gapY, CAPTCHA_PIECE, CAPTCHA_PIECE);
        g.dispose();
        return new String[]{"data:image/png;base64," + Protocol.b64(png(bg)), "data:image/png;base64," + Protocol.b64(png(tpl))};
    }

    // ---- danmaku ----

    /** Danmaku for an episode URL: rows of [time, type, colour, author, text, "", "", size]. */
    static JsonObject danmaku(String url) {
        String[] texts = {"前方高能", "这段太精彩了", "哈哈哈哈", "演技在线", "打卡", "配乐好听", "加微信领会员", "名场面", "又来重温了", "期待下一集"};
        String[] colors = {"#FFFFFF", "#FFFFFF", "#FE0302", "#FFFF00", "#00CD00", "#4266BE"};
        JsonArray rows = new JsonArray();
        if (!url.isBlank()) {
            Random r = new Random(url.hashCode());
            for (int i = 0; i < 15; i++) {
                JsonArray row = new JsonArray();
                row.add(Math.round((1 + r.nextDouble() * 90) * 10) / 10.0);
                row.add(new int[]{0, 0, 0, 1, 2}[r.nextInt(5)]);
                row.add(colors[r.nextInt(colors.length)]);
                row.add("user" + (1000 + r.nextInt(9000)));
                row.add(texts[r.nextInt(texts.length)]);
                row.add("");
                row.add("");
                row.add("25px");
                rows.add(row);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", url.isBlank() ? 0 : 23);
        o.addProperty("danum", rows.size());
        o.add("danmuku", rows);
        return o;
    }

    // ---- jpys resolver ----

    /** GET /api/mw-movie/anonymous/v2/video/episode/url?id=&nid= with sign = sha1(md5("id=&nid=&key=&t=")) and T in ms. */
    void jpys(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.getOrDefault("id", ""), nid = q.getOrDefault("nid", ""), t = ex.getRequestHeaders().getFirst("T");
        String key = Catalog.str(catalog.site.getAsJsonObject("app"), "jpys_key");
        String expected = Protocol.hex(Protocol.digest("SHA-1", bytes(Protocol.hex(Protocol.digest("MD5", bytes("id=" + id + "&nid=" + nid + "&key=" + key + "&t=" + t))))));
        long skew;
        try { skew = Math.abs(System.currentTimeMillis() - Long.parseLong(t)); } catch (Exception e) { skew = Long.MAX_VALUE; }
        JsonObject o = new JsonObject();
        if (!expected.equalsIgnoreCase(String.valueOf(ex.getRequestHeaders().getFirst("sign"))) || skew > Protocol.SKEW_SECONDS * 1000) {
            o.addProperty("code", 403);
            o.addProperty("msg", "签名错误");
            sendJson(ex, 403, o);
            return;
        }
        JsonArray list = new JsonArray();
        if (id.matches("\\d+") && nid.matches("\\d+") && episodeExists(id, nid)) {
            for (int res : new int[]{360, 720}) {
                JsonObject item = new JsonObject();
                item.addProperty("url", base + "/media/hls/" + id + "/" + nid + "/" + res + "/index.m3u8");
                item.addProperty("resolution", res);
                list.add(item);
            }
        }
        o.addProperty("code", list.isEmpty() ? 404 : 200);
        o.addProperty("msg", list.isEmpty() ? "资源不存在" : "ok");
        JsonObject data = new JsonObject();
        data.add("list", list);
        o.add("data", data);
        sendJson(ex, 200, o);
    }

    // ---- update APK ----

    /** A small real zip (an APK is one), so it starts with PK\3\4. */
    private static byte[] buildApk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                String[][] entries = {{"AndroidManifest.xml", "stub update package 2.2.0"}, {"classes.dex", "dex\n035\0"}, {"META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n"}};
                for (String[] e : entries) {
                    ZipEntry z = new ZipEntry(e[0]);
                    z.setTime(0);
                    zip.putNextEntry(z);
                    zip.write(bytes(e[1]));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
