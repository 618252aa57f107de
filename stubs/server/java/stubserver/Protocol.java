/*
 * Checks the timestamp skew, signature headers and optional AES-GCM body of each /api/ request,
 * and hands out device secrets and session keys. check builds candidate {sign key, body key} pairs
 * from the device secret and the unexpired sessions held in the shared State. It adds the built-in
 * pair only for the config and register paths, and for those paths that pair is the only one tried
 * for signing. It decrypts the body with the first body key that opens it, then compares an
 * HMAC-SHA256 over ts|nonce|device|path|query|body hash against X-Sign. register and sessionFields
 * store a new secret or session in State and wrap it for the device's P-256 key, using a fresh
 * server key pair, ECDH, SHA-256 and AES-GCM. sessionFields falls back to a plain key when no
 * device key is known. The reply key is the body key that decrypted the request, else the matching
 * signer's body key, and null on the boot paths.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in backend (see StubServer): the server side of the app's request protocol: HMAC-SHA256 request signatures, AES-GCM bodies,
 * device registration and the session key handed out by app/config, wrapped for the device's
 * P-256 key. The built-in keys come from the app's salts, which are empty, so they are SHA-256("").
 */
final class Protocol {
    static final String CONFIG = "/api/app/config", REGISTER = "/api/app/register";
    static final long SKEW_SECONDS = 300, SESSION_TTL_MS = 7L * 24 * 3600 * 1000;
    static final byte[] BUILTIN_SIGN = sha256(new byte[0]);
    static final byte[] BUILTIN_ENC = java.util.Arrays.copyOf(BUILTIN_SIGN, 16);
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Outcome of checking one /api/ request: either a refusal, or the plaintext body and the key for the reply. */
    static final class Check {
        int status = 200;
        String refusal;
        boolean serverTime;
        byte[] body;
        byte[] replyKey;
    }

    private final State state;

    Protocol(State state) { this.state = state; }

    Check check(String method, String path, String rawQuery, Headers h, byte[] raw) {
        Check c = new Check();
        String ts = h.getFirst("X-TS"), nonce = h.getFirst("X-Nonce"), devId = h.getFirst("X-Device-Id"), sign = h.getFirst("X-Sign");
        if (blank(ts) || blank(nonce) || devId == null || blank(sign)) return refuse(c, 403, "请求被拒绝: 缺少签名");
        long t;
        try { t = Long.parseLong(ts); } catch (NumberFormatException e) { return refuse(c, 403, "请求被拒绝: 时间戳无效"); }
        if (Math.abs(System.currentTimeMillis() / 1000 - t) > SKEW_SECONDS) {
            c.serverTime = true;
            return refuse(c, 403, "请求被拒绝: 时间戳过期");
        }
        boolean boot = path.equals(CONFIG) || path.equals(REGISTER);
        State.Device dev = state.devices.get(devId);
        // Each candidate is {sign key, body key}: the device secret, then every live session key.
        List<byte[][]> keys = new ArrayList<>();
        if (dev != null) {
            if (dev.secret != null) keys.add(new byte[][]{dev.secret, dev.secret});
            dev.sessions.removeIf(s -> s.expiresAt < System.currentTimeMillis());
            for (State.Session s : dev.sessions) keys.add(new byte[][]{hmac(s.key, "JalsaVo|sign|v1".getBytes(StandardCharsets.UTF_8)), s.key});
        }
        if (boot) keys.add(new byte[][]{BUILTIN_SIGN, BUILTIN_ENC});
        // Business requests need a live session key, even when signed with the device secret.
        else if (dev == null || dev.sessions.isEmpty()) return refuse(c, 403, "会话密钥失效");

        byte[] body = raw, usedKey = null;
        String wrapped = encryptedData(raw);
        boolean write = method.equals("POST") || method.equals("PUT");
        // The app sends every business body encrypted; a plaintext one is refused.
        if (wrapped == null && !boot && write && raw.length > 0) return refuse(c, 400, "数据解析失败");
        if (wrapped != null) {
            for (byte[][] k : keys) {
                try { body = decrypt(k[1], wrapped); usedKey = k[1]; break; } catch (Exception ignored) { }
            }
            if (usedKey == null) return refuse(c, 400, "数据解析失败");
        }
        String bodyHash = write && body.length > 0 ? hex(sha256(body)) : "";
        String sentHash = h.getFirst("X-Body-Hash");
        if (sentHash != null && !sentHash.equalsIgnoreCase(bodyHash)) return refuse(c, 403, "请求被拒绝: 请求体校验失败");
        byte[] canonical = (ts + "|" + nonce + "|" + devId + "|" + path + "|" + rawQuery + "|" + bodyHash).getBytes(StandardCharsets.UTF_8);
        byte[][] signer = null;
        for (byte[][] k : boot ? keys.subList(keys.size() - 1, keys.size()) : keys) {
            if (MessageDigest.isEqual(hex(hmac(k[0], canonical)).getBytes(StandardCharsets.UTF_8), sign.toLowerCase().getBytes(StandardCharsets.UTF_8))) { signer = k; break; }
        }
        if (signer == null) {
            // Without a device secret the only keys are session keys, so a miss means the client's key is stale.
            return refuse(c, 403, boot || dev.secret != null ? "请求被拒绝: 签名无效" : "会话密钥失效");
        }
        c.body = body;
        c.replyKey = boot ? null : usedKey != null ? usedKey : signer[1];
        return c;
    }

    /** POST /api/app/register: binds the device key and hands out a wrapped 32-byte secret (and a first session key). */
    JsonObject register(String devId, Headers h) {
        String pub = h.getFirst("X-Device-Pub");
        if (blank(pub) || publicKey(pub) == null) return StubServer.envelope(400, "缺少设备公钥", null);
        State.Device d = state.devices.computeIfAbsent(devId, State.Device::new);
        d.pub = pub;
        d.secret = randomBytes(32);
        KeyPair server = ephemeral();
        JsonObject data = new JsonObject();
        data.addProperty("device_id", d.id);
        data.addProperty("secret", wrap(server, pub, d.secret));
        data.addProperty("ecdh_pub", b64(server.getPublic().getEncoded()));
        data.addProperty("key_version", 1);
        data.addProperty("session_key", wrap(server, pub, newSession(d)));
        return StubServer.envelope(200, "ok", data);
    }

    /** Adds the session fields of GET /api/app/config to its data: ecdh-wrapped when the device key is known, else plain. */
    void sessionFields(String devId, Headers h, JsonObject data) {
        State.Device d = state.devices.computeIfAbsent(devId, State.Device::new);
        String pub = h.getFirst("X-Device-Pub");
        if (!blank(pub) && publicKey(pub) != null) d.pub = pub;
        byte[] key = newSession(d);
        if (d.pub != null) {
            KeyPair server = ephemeral();
            data.addProperty("session_key_mode", "ecdh");
            data.addProperty("session_key", wrap(server, d.pub, key));
            data.addProperty("ecdh_pub", b64(server.getPublic().getEncoded()));
        } else {
            data.addProperty("session_key_mode", "plain");
            data.addProperty("session_key", b64(key));
        }
    }

    private byte[] newSession(State.Device d) {
        byte[] key = randomBytes(16);
        d.sessions.add(new State.Session(key, System.currentTimeMillis() + SESSION_TTL_MS));
        return key;
    }

    private static Check refuse(Check c, int status, String message) {
        c.status = status;
        c.refusal = message;
        return c;
    }

    /** The "data" of an {"encrypted":true,"data":"..."} wrapper, or null for any other body. */
    static String encryptedData(byte[] raw) {
        if (raw.length == 0) return null;
        try {
            JsonObject o = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            return o.has("encrypted") && o.get("encrypted").getAsBoolean() ? o.get("data").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- crypto ----

    /** ECDH(server, device) -> SHA-256(shared || "JalsaVo|ecdh|v1")[0:16] -> AES-GCM over the Base64 text of the key. */
    static String wrap(KeyPair server, String devicePubB64, byte[] key) {
        try {
            KeyAgreement ka = KeyAgreement.getInstance("ECDH");
            ka.init(server.getPrivate());
            ka.doPhase(publicKey(devicePubB64), true);
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(ka.generateSecret());
            md.update("JalsaVo|ecdh|v1".getBytes(StandardCharsets.UTF_8));
            byte[] wrapKey = java.util.Arrays.copyOf(md.digest(), 16);
            return encrypt(wrapKey, b64(key).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static KeyPair ephemeral() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static PublicKey publicKey(String b64) {
        try {
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(b64)));
        } catch (Exception e) {
            return null;
        }
    }

    /** Base64(IV12 || ciphertext || tag16). */
    static String encrypt(byte[] key, byte[] plain) {
        try {
            byte[] iv = randomBytes(12);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(plain);
            byte[] out = new byte[12 + ct.length];
            System.arraycopy(iv, 0, out, 0, 12);
            System.arraycopy(ct, 0, out, 12, ct.length);
            return b64(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] decrypt(byte[] key, String b64) throws Exception {
        byte[] raw = Base64.getMimeDecoder().decode(b64);
        if (raw.length <= 12) throw new IllegalArgumentException("too short");
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, raw, 0, 12));
        return c.doFinal(raw, 12, raw.length - 12);
    }

    static byte[] hmac(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(byte[] data) { return digest("SHA-256", data); }

    static byte[] digest(String alg, byte[] data) {
        try {
            return MessageDigest.getInstance(alg).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    static boolean blank(String s) { return s == null || s.isBlank(); }
}
