package stubserver;

import com.google.gson.annotations.SerializedName;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Part of the stand-in backend (see StubServer): everything it remembers. Plain fields, so a test can read them (and, in test code, change them). */
public final class State {

    /** A registered device: its public key, its 32-byte secret and the session keys handed out by app/config. */
    public static final class Device {
        public final String id;
        public String pub;
        public byte[] secret;
        public final List<Session> sessions = new ArrayList<>();
        Device(String id) { this.id = id; }
    }

    public static final class Session {
        public final byte[] key;
        public long expiresAt;
        Session(byte[] key, long expiresAt) { this.key = key; this.expiresAt = expiresAt; }
    }

    public static final class User {
        public int id;
        public String username, nickname, avatar, phone;
        public String password;
        /** Users are created non-VIP; the server has no way to change these. */
        public boolean vip, permanentVip;
        public String vipExpire;
        public int level, points;
        public final TreeSet<LocalDate> signins = new TreeSet<>();
        public final LinkedHashMap<Integer, History> history = new LinkedHashMap<>();
        public final LinkedHashMap<Integer, Favorite> favorites = new LinkedHashMap<>();

        public boolean vipActive() {
            return permanentVip || (vip && (vipExpire == null || vipExpire.compareTo(LocalDate.now().toString()) >= 0));
        }
    }

    public static final class Token {
        public final int userId;
        public long expiresAt;
        Token(int userId, long expiresAt) { this.userId = userId; this.expiresAt = expiresAt; }
    }

    public static final class Puzzle {
        public final int gapX;
        public final long expiresAt;
        Puzzle(int gapX, long expiresAt) { this.gapX = gapX; this.expiresAt = expiresAt; }
    }

    public static final class History {
        @SerializedName("vod_id") public int vodId;
        @SerializedName("vod_name") public String vodName;
        @SerializedName("vod_pic") public String vodPic;
        public int episode;
        public long progress;
        @SerializedName("watched_at") public String watchedAt;
    }

    public static final class Favorite {
        @SerializedName("vod_id") public int vodId;
        @SerializedName("vod_name") public String vodName;
        @SerializedName("vod_pic") public String vodPic;
        @SerializedName("created_at") public String createdAt;
    }

    public static final class Comment {
        public long id;
        @SerializedName("parent_id") public long parentId;
        @SerializedName("vod_id") public int vodId;
        @SerializedName("user_id") public int userId;
        public String username, avatar, content;
        @SerializedName("reply_to_username") public String replyToUsername;
        @SerializedName("created_at") public String createdAt;
    }

    public final Map<String, Device> devices = new HashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, Puzzle> puzzles = new HashMap<>();
    /** Captcha tickets and their expiry; register uses one up. */
    public final Map<String, Long> tickets = new HashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> feedback = new ArrayList<>();
    /** Clicks reported through videos/click, per vod_id (they also raise the video's hit counters). */
    public final Map<Integer, Integer> clicks = new HashMap<>();
    /** A test's settings (an operator's or an outage's), cleared by the test that sets them: paths under /api/
     *  ("path" or "path?name=value" for requests with that parameter) that answer HTTP 500 for their next n
     *  requests; fields laid over a site.json section (app/version, app/notice); videos whose videos/list rows
     *  come without their cast (videos/detail keeps it). */
    public final Map<String, Integer> outage = new HashMap<>();
    public final Map<String, Map<String, Object>> settings = new HashMap<>();
    public final java.util.Set<Integer> listWithoutCast = new java.util.HashSet<>();
    int nextUserId = 1;
    long nextCommentId = 1;

    /** A new non-VIP user (register uses it; a test may call it too). */
    public synchronized User addUser(String username, String nickname, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.nickname = nickname.isEmpty() ? username : nickname;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    public synchronized User userByName(String username) {
        for (User u : users.values()) if (u.username.equalsIgnoreCase(username)) return u;
        return null;
    }
}
