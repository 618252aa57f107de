/*
 * Holds this device's key material for the app: an EC P-256 key pair for ECDH, a 32-byte device
 * secret, and checks on a stored session key, all kept in the "jalsavo_prefs" SharedPreferences.
 * The key pair lives in AndroidKeyStore when a one-time probe succeeds. Otherwise it is generated
 * in software, and its PKCS#8 private key is stored as Base64 in prefs; both keys are also cached
 * in volatile fields. unwrapSessionKey loads the private key, runs ECDH with the server's public
 * key, hashes the shared secret into a 16-byte AES key and opens an AES-GCM blob. A key pair must
 * already exist, normally created by devicePublicKeyBase64, before unwrapping can succeed;
 * forceSoftwareKeyPair and reset clear the caches so the next call builds a new pair.
 */
package com.jalsavo.app.data.api

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import android.util.Log
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 设备密钥管理器.
 *
 * ECDH:
 *   - 设备生成 EC P-256 密钥对, 优先托管在 AndroidKeyStore, 不可用时降级为软件存储
 *   - 服务端下发的 session_key 经 AES-GCM 封装
 *   - 设备用 ECDH 共享密钥派生的封装密钥解封
 */
object DeviceKeyManager {

    private const val TAG = "DeviceKeyManager"
    private const val ANDROID_KEYSTORE = "AndroidKeyStore"
    private const val KS_ALIAS = "mv_device_key_v1"
    /**
     * Only 32-byte device secrets are saved or returned, and 32 is one of the two key lengths
     * unwrapSessionKey accepts.
     */
    private const val DEVICE_SECRET_LEN = 32
    /**
     * Stored session keys must decode to 16 bytes, and unwrapSessionKey also accepts this length.
     */
    private const val LEGACY_SESSION_KEY_LEN = 16
    private const val CURVE = "secp256r1"
    /**
     * Hashed together with the ECDH shared secret in deriveWrapKey, so changing this text changes
     * every wrap key and the server's side must match.
     */
    private const val ECDH_INFO = "JalsaVo|ecdh|v1"
    /**
     * Fixed HMAC message in deriveSignKey; any change yields a different signing key for the same
     * session key.
     */
    private const val SIGN_INFO = "JalsaVo|sign|v1"

    private const val KEY_PUB = "mv_ecdh_pub"
    private const val KEY_PRIV = "mv_ecdh_priv"
    /**
     * Set by shouldDowngradeToSoftwareKey so that the hardware-to-software downgrade is offered at
     * most once.
     */
    private const val KEY_SW_DOWNGRADED = "mv_ecdh_sw_downgraded"
    const val KEY_LEVEL_HARDWARE = "hardware"
    const val KEY_LEVEL_SOFTWARE = "software"

    /**
     * Filled by devicePublicKeyBase64 and loadPrivateKey and cleared by forceSoftwareKeyPair and
     * reset; volatile so that unsynchronized readers see the latest writes.
     */
    @Volatile private var cachedPubB64: String? = null
    @Volatile private var cachedPrivKey: PrivateKey? = null

    /**
     * The probe result is kept for the life of the process, and forceSoftwareKeyPair pins it to
     * unusable.
     */
    @Volatile private var ksProbed = false
    @Volatile private var ksUsable = false

    private fun ensureKeystoreProbed() {
        if (ksProbed) return
        synchronized(this) {
            // The second check inside the lock stops two threads that both passed the first check
            // from probing twice.
            if (ksProbed) return
            ksUsable = try {
                val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
                // The probe only runs when the real alias is absent: it generates a pair under a
                // separate alias and deletes it. An existing alias counts as proof that the
                // keystore works.
                if (!ks.containsAlias(KS_ALIAS)) {
                    generateKeystoreKeyPairOnAlias(KS_ALIAS + "_probe")
                    ks.deleteEntry(KS_ALIAS + "_probe")
                }
                true
            } catch (t: Throwable) {
                Log.w(TAG, "AndroidKeyStore 不可用, 将降级为软件存储私钥: ${t.message}")
                false
            }
            // Written after ksUsable, so a fast-path reader that sees ksProbed true also sees the
            // final ksUsable.
            ksProbed = true
            Log.d(TAG, "AndroidKeyStore 探测结果: ${if (ksUsable) "可用(硬件托管)" else "不可用(降级软件)"}")
        }
    }

    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)

    private fun sha256Hex(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    /**
     * The keystore keeps the pair under the alias, restricted to key agreement, so the returned
     * KeyPair is dropped and read back later by alias.
     */
    private fun generateKeystoreKeyPairOnAlias(alias: String) {
        val gen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, ANDROID_KEYSTORE)
        val spec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_AGREE_KEY
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec(CURVE))
            .setDigests(KeyProperties.DIGEST_SHA256)
            .setUserAuthenticationRequired(false)
            .build()
        gen.initialize(spec)
        gen.generateKeyPair()
    }

    private fun keystorePublicKeyBase64(): String? {
        return try {
            val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
            // A missing alias has no certificate, so this returns null instead of throwing.
            val cert = ks.getCertificate(KS_ALIAS) ?: return null
            Base64.encodeToString(cert.publicKey.encoded, Base64.NO_WRAP)
        } catch (t: Throwable) {
            Log.w(TAG, "读取 KeyStore 公钥失败: ${t.message}")
            null
        }
    }

    private fun loadKeystorePrivateKey(): PrivateKey? =
        try {
            val ks = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
            if (!ks.containsAlias(KS_ALIAS)) null
            else (ks.getEntry(KS_ALIAS, null) as? KeyStore.PrivateKeyEntry)?.privateKey
        } catch (t: Throwable) {
            Log.w(TAG, "从 AndroidKeyStore 读取私钥失败: ${t.message}")
            null
        }

    /**
     * Looks in the cache, then AndroidKeyStore, then the software PKCS#8 key in prefs, so a
     * hardware key wins over any leftover software key.
     */
    private fun loadPrivateKey(ctx: Context): PrivateKey? {
        cachedPrivKey?.let { return it }
        loadKeystorePrivateKey()?.let { cachedPrivKey = it; return it }
        return try {
            val b64 = prefs(ctx).getString(KEY_PRIV, null) ?: return null
            val decoded = Base64.decode(b64, Base64.DEFAULT)
            val kf = KeyFactory.getInstance("EC")
            kf.generatePrivate(PKCS8EncodedKeySpec(decoded)).also { cachedPrivKey = it }
        } catch (t: Throwable) {
            Log.w(TAG, "私钥读取失败: ${t.message}")
            null
        }
    }

    private fun decryptAesGcm(b64: String, key: ByteArray): String? = try {
        val combined = Base64.decode(b64, Base64.DEFAULT)
        // A failed require is caught below and returns null. A blob of at least 13 bytes still
        // fails in doFinal unless it holds the 16-byte tag: for example, 44 bytes give a 12-byte
        // IV and 32 bytes of ciphertext plus tag, which is 16 bytes of plaintext.
        require(combined.size > 12) { "密文太短" }
        val iv = combined.copyOfRange(0, 12)
        val ciphertext = combined.copyOfRange(12, combined.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            // The 128-bit tag makes doFinal throw on a wrong key or altered data, and the catch
            // turns that into null.
            init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        }
        String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    } catch (t: Throwable) {
        Log.w(TAG, "AES-GCM 解封失败: ${t.message}")
        null
    }

    /**
     * Computes SHA-256(shared || ECDH_INFO) and keeps the first 16 of its 32 bytes, giving an
     * AES-128 key.
     */
    private fun deriveWrapKey(shared: ByteArray): ByteArray {
        val digest = MessageDigest.getInstance("SHA-256").apply {
            update(shared)
            update(ECDH_INFO.toByteArray(Charsets.UTF_8))
        }
        return digest.digest().copyOfRange(0, 16)
    }

    /**
     * Checks in order: a missing secret, a higher server version, then a passed rotation time.
     */
    fun needsReRegister(
        ctx: Context,
        serverKeyVersion: Int,
        serverRotateAfterMs: Long,
    ): Boolean {
        val sp = prefs(ctx)
        val secret = sp.getString("device_secret", null)
        if (secret.isNullOrEmpty()) return true

        // A missing version counts as 1, so a server key_version of 2 forces re-registration.
        val localVersion = sp.getInt("device_secret_version", 1)
        if (serverKeyVersion > localVersion) {
            Log.i(TAG, "服务端 key_version=$serverKeyVersion 高于本地 $localVersion, 需重新注册")
            return true
        }

        val rotateAfter = sp.getLong("device_secret_rotate_after", 0L)
        // A value of 0 means there is no rotation deadline.
        if (rotateAfter > 0L && System.currentTimeMillis() >= rotateAfter) {
            return true
        }

        return false
    }

    @Synchronized
    fun saveDeviceSecret(
        ctx: Context,
        secretB64: String,
        keyVersion: Int = 1,
        rotateAfterMs: Long = 0L,
    ) {
        // Malformed Base64 throws out of this method; a wrong length returns early and leaves
        // prefs unchanged.
        val raw = Base64.decode(secretB64, Base64.DEFAULT)
        if (raw.size != DEVICE_SECRET_LEN) {
            Log.w(TAG, "拒绝保存长度非法的 deviceSecret: ${raw.size}")
            return
        }
        val existingPubB64 = prefs(ctx).getString(KEY_PUB, null)
        prefs(ctx).edit()
            .putString("device_secret", secretB64)
            .putString("device_secret_fp", existingPubB64?.let { sha256Hex(it.toByteArray()).take(32) })
            .putInt("device_secret_version", keyVersion)
            .putLong("device_secret_rotate_after", rotateAfterMs)
            .apply()
        Log.d(TAG, "设备密钥已保存 (version=$keyVersion)")
    }

    fun deviceSecretKey(ctx: Context): ByteArray? = try {
        val b64 = prefs(ctx).getString("device_secret", null)
        // Returns the raw bytes only when they decode to exactly 32 bytes, and null on any read or
        // decode error.
        if (b64.isNullOrEmpty()) null
        else {
            val raw = Base64.decode(b64, Base64.DEFAULT)
            if (raw.size != DEVICE_SECRET_LEN) {
                Log.w(TAG, "deviceSecret 长度非法: ${raw.size}, 期望 $DEVICE_SECRET_LEN")
                null
            } else raw
        }
    } catch (t: Throwable) {
        Log.w(TAG, "读取 deviceSecret 失败: ${t.message}")
        null
    }

    fun hasDeviceSecret(ctx: Context): Boolean = deviceSecretKey(ctx) != null

    fun isRegistered(ctx: Context): Boolean = hasDeviceSecret(ctx)

    /**
     * @param sessionKeyB64 会话密钥 (Base64)
     * @return HMAC 签名专用密钥
     */
    fun deriveSignKey(sessionKeyB64: String?): ByteArray? {
        // An empty decoded key makes SecretKeySpec throw, which gives null. Otherwise the result
        // is a 32-byte HMAC-SHA256 value.
        if (sessionKeyB64.isNullOrEmpty()) return null
        return try {
            val sessionKey = Base64.decode(sessionKeyB64, Base64.DEFAULT)
            Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(sessionKey, "HmacSHA256"))
                doFinal(SIGN_INFO.toByteArray())
            }
        } catch (t: Throwable) {
            Log.w(TAG, "派生签名密钥失败: ${t.message}")
            null
        }
    }

    fun hasDeviceSessionKey(ctx: Context): Boolean = try {
        val sp = prefs(ctx)
        val b64 = sp.getString("session_key", null)
        when {
            b64.isNullOrEmpty() -> false
            // True only for a 16-byte key whose session_key_expire lies in the future. A missing
            // expiry defaults to 0 and so gives false.
            Base64.decode(b64, Base64.DEFAULT).size != LEGACY_SESSION_KEY_LEN -> false
            else -> {
                val expire = sp.getLong("session_key_expire", 0L)
                System.currentTimeMillis() < expire
            }
        }
    } catch (_: Throwable) {
        false
    }

    @Synchronized
    fun devicePublicKeyBase64(ctx: Context): String? {
        cachedPubB64?.let { return it }
        // A stored public key is reused only if some private key loads. Otherwise both pref
        // entries and the cached private key are dropped, and the method goes on to generate a new
        // pair.
        prefs(ctx).getString(KEY_PUB, null)?.takeIf { it.isNotEmpty() }?.let { existing ->
            if (loadPrivateKey(ctx) != null) {
                cachedPubB64 = existing
                return existing
            }
            Log.w(TAG, "公钥存在但私钥不可用, 重新生成设备密钥对")
            prefs(ctx).edit().remove(KEY_PUB).remove(KEY_PRIV).apply()
            cachedPrivKey = null
        }
        return try {
            ensureKeystoreProbed()
            if (ksUsable) {
                try {
                    val androidKs = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
                    // An existing alias is reused rather than regenerated, so the hardware public
                    // key stays the same after prefs are cleared unless the alias is deleted.
                    if (!androidKs.containsAlias(KS_ALIAS)) {
                        generateKeystoreKeyPairOnAlias(KS_ALIAS)
                    }
                    val pub = keystorePublicKeyBase64()
                    val priv = loadKeystorePrivateKey()
                    // KEY_PRIV is not written on this path because the private key stays inside
                    // the keystore.
                    if (!pub.isNullOrEmpty() && priv != null) {
                        prefs(ctx).edit()
                            .putString(KEY_PUB, pub)
                            .putString("device_key_level", KEY_LEVEL_HARDWARE)
                            .apply()
                        cachedPubB64 = pub
                        cachedPrivKey = priv
                        return pub
                    }
                    Log.w(TAG, "KeyStore 密钥对不可用, 降级软件存储")
                } catch (t: Throwable) {
                    Log.w(TAG, "KeyStore 路径失败, 降级软件存储: ${t.message}")
                }
            }
            // Reached when the probe failed or the hardware path failed or returned incomplete
            // keys.
            val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC)
            kpg.initialize(ECGenParameterSpec(CURVE))
            val kp = kpg.generateKeyPair()
            val pubB64 = Base64.encodeToString(kp.public.encoded, Base64.NO_WRAP)
            val privB64 = Base64.encodeToString(kp.private.encoded, Base64.NO_WRAP)
            prefs(ctx).edit()
                .putString(KEY_PUB, pubB64)
                .putString(KEY_PRIV, privB64)
                .putString("device_key_level", KEY_LEVEL_SOFTWARE)
                .apply()
            cachedPubB64 = pubB64
            cachedPrivKey = kp.private
            Log.w(TAG, "已生成设备 EC P-256 密钥对 (软件存储, 私钥可被 root 提取)")
            pubB64
        } catch (t: Throwable) {
            // Any failure here returns null, which callers must handle.
            Log.w(TAG, "设备密钥对生成失败, 将退化为内置密钥通信: ${t.message}")
            null
        }
    }

    fun keyLevel(ctx: Context): String? =
        prefs(ctx).getString("device_key_level", null)

    fun softwareKeyPairBase64(ctx: Context): kotlin.Pair<String, String>? {
        val sp = prefs(ctx)
        // Returns a pair only when the recorded level is software, because only then is the
        // private key in prefs.
        if (sp.getString("device_key_level", null) != KEY_LEVEL_SOFTWARE) return null
        val pub = sp.getString(KEY_PUB, null)
        val priv = sp.getString(KEY_PRIV, null)
        if (pub.isNullOrBlank() || priv.isNullOrBlank()) return null
        return pub to priv
    }

    @Synchronized
    fun shouldDowngradeToSoftwareKey(ctx: Context): Boolean {
        val sp = prefs(ctx)
        if (sp.getBoolean(KEY_SW_DOWNGRADED, false)) return false
        if (keyLevel(ctx) != KEY_LEVEL_HARDWARE) return false
        // Uses commit so the flag is written before returning; every later call returns false.
        sp.edit().putBoolean(KEY_SW_DOWNGRADED, true).commit()
        return true
    }

    @Synchronized
    fun forceSoftwareKeyPair(ctx: Context) {
        Log.w(TAG, "强制降级: 放弃 AndroidKeyStore, 改用软件密钥对")
        // Pins the probe result so that devicePublicKeyBase64 skips the keystore for the rest of
        // the process. The alias is deleted so that loadPrivateKey cannot find the hardware key
        // first.
        ksProbed = true
        ksUsable = false
        runCatching {
            val androidKs = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
            if (androidKs.containsAlias(KS_ALIAS)) androidKs.deleteEntry(KS_ALIAS)
        }
        cachedPrivKey = null
        cachedPubB64 = null
        prefs(ctx).edit().remove(KEY_PUB).remove(KEY_PRIV).apply()
        // The pair is rebuilt at once through the software path.
        val regenPub = devicePublicKeyBase64(ctx)
        Log.d(TAG, "软件密钥对重建: ${if (regenPub.isNullOrEmpty()) "失败" else "成功"}")
    }

    /**
     * @param ctx 应用上下文
     * @param serverPubB64 服务端 ECDH 公钥 (Base64)
     * @param wrappedKeyB64 AES-GCM 封装的 session_key
     * @return session_key 明文 (Base64), 解封失败返回 null
     */
    @Synchronized
    fun unwrapSessionKey(
        ctx: Context,
        serverPubB64: String?,
        wrappedKeyB64: String?,
    ): String? {
        if (serverPubB64.isNullOrEmpty() || wrappedKeyB64.isNullOrEmpty()) return null
        // Does not create a key pair; with no private key it returns null.
        val myPriv = loadPrivateKey(ctx) ?: run {
            Log.w(TAG, "本机无可用私钥, 无法解封")
            return null
        }
        return try {
            val serverPubBytes = Base64.decode(serverPubB64, Base64.DEFAULT)
            val serverPub = KeyFactory.getInstance("EC")
                .generatePublic(X509EncodedKeySpec(serverPubBytes))

            val shared = KeyAgreement.getInstance("ECDH").run {
                // For P-256 the shared secret is 32 bytes, which deriveWrapKey turns into the AES
                // key.
                init(myPriv); doPhase(serverPub, true); generateSecret()
            }

            val plainB64 = decryptAesGcm(wrappedKeyB64, deriveWrapKey(shared)) ?: return null
            val keyBytes = try {
                Base64.decode(plainB64, Base64.DEFAULT)
            } catch (t: Throwable) {
                Log.w(TAG, "解出的内容不是合法 Base64: ${t.message}"); return null
            }
            // Accepts a 32- or 16-byte key and re-encodes it with NO_WRAP, so the caller gets a
            // single-line Base64 string.
            if (keyBytes.size != DEVICE_SECRET_LEN && keyBytes.size != LEGACY_SESSION_KEY_LEN) {
                Log.w(TAG, "解出的密钥长度异常: ${keyBytes.size}")
                return null
            }
            Log.d(TAG, "ECDH 解封成功, 密钥长度=${keyBytes.size} 字节")
            Base64.encodeToString(keyBytes, Base64.NO_WRAP)
        } catch (t: Throwable) {
            Log.w(TAG, "ECDH 解封失败: ${t.message}")
            null
        }
    }

    /**
     * Leaves the key pair and the session key in place.
     */
    fun clearDeviceSecret(ctx: Context) {
        prefs(ctx).edit()
            .remove("device_secret")
            .remove("device_secret_fp")
            .remove("device_secret_version")
            .remove("device_secret_rotate_after")
            .apply()
    }

    /**
     * Also removes the key pair, its level and the keystore alias. It leaves the probe flags and
     * KEY_SW_DOWNGRADED as they are, and it swallows errors.
     */
    fun reset(ctx: Context) {
        try {
            clearDeviceSecret(ctx)
            prefs(ctx).edit().remove(KEY_PUB).remove(KEY_PRIV).remove("device_key_level").apply()
            runCatching {
                KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }.deleteEntry(KS_ALIAS)
            }
            cachedPubB64 = null
            cachedPrivKey = null
        } catch (_: Throwable) {}
    }
}
