/*
 * Signs, encrypts and decrypts every request under /api/ as an OkHttp interceptor, and keeps a
 * device registration and a session key in step with the server. intercept first makes sure a
 * session key exists, either through ensureSessionKey or by registration for the config path. It
 * then sends the request rebuilt by buildSecureRequest and inspects the response for 403,
 * session-dead, decrypt-failure and 401 markers. On those markers it clears keys, re-negotiates
 * through refreshSessionKeySync or tryRebootstrap, or opens a circuit breaker. Process-wide state
 * sits in the companion object: cold-boot flag, conflict cooldown, breaker timestamps and
 * self-heal throttle. Keys and the device id live in the jalsavo_prefs shared preferences.
 */
package com.jalsavo.app.data.api

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.google.gson.JsonParser
import com.jalsavo.app.ui.activity.LoginActivity
import com.jalsavo.app.utils.Constants
import com.jalsavo.app.utils.DynamicBaseUrl
import com.jalsavo.app.utils.HardwareId
import com.jalsavo.app.utils.ObfuscatedStrings
import com.jalsavo.app.utils.SecurityCheck
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.locks.ReentrantLock
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * 端到端数据传输安全：请求签名 + 请求/响应体加密
 *
 * 请求签名 X-Sign = HMAC-SHA256(key, "ts|nonce|deviceId|path|rawQuery|bodyHash")
 *
 * 加密: AES-GCM，JSON 格式 { "encrypted": true, "data": "<base64(nonce|ciphertext|tag)>" }
 *
 * 设备注册: POST /api/app/register 上传设备公钥
 *   → 服务端返回 { device_id, secret, ecdh_pub } → 本地用私钥 ECDH 解封设备密钥。
 *
 * 会话密钥: 由 /api/app/config 下发（ecdh 模式下需本地解封），保存后用于加密与签名派生。
 *   冷启动首个业务请求前阻塞等待引导完成。
 *
 * 风控: 会话密钥不可用时直接阻止业务请求，不使用内置密钥；403 熔断期间停止重试。
 *
 * 密钥派生: deriveKeyNativeOrJava 委托 NativeCrypto，失败回退 Java 实现。
 */
class CryptoInterceptor(private val context: Context) : Interceptor {

    /**
     * State shared by every interceptor instance in the process, so the breaker, throttles and
     * bootstrap lock apply across all clients using this class.
     */
    companion object {
        private const val TAG = "Crypto"
        /**
         * Zero means no cooldown; compared against wall-clock time by deviceConflictActive.
         */
        @Volatile private var conflictUntilMs = 0L       // 服务端判定设备公钥冲突(换绑过频繁)冷却截止时间
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms.
         */
        private const val CONFLICT_COOLDOWN_MS = 6 * 60 * 60 * 1000L // 出现冲突后 6 小时内禁止再引导密钥对
        /**
         * Wait budget in ensureSessionKey once cold boot has finished; compared against
         * elapsedRealtime, so device clock changes do not affect it.
         */
        private const val BOOTSTRAP_WAIT_MAX_MS = 15_000L
        /**
         * Matched as a substring of the first 512 bytes of a response, before or after decryption,
         * so the server text must contain exactly this marker.
         */
        private const val SESSION_KEY_DEAD = "会话密钥失效"
        // 冷启动首个加密请求在此上限内阻塞等待引导完成
        private const val COLD_BOOT_WAIT_MAX_MS = 5000L
        /**
         * Only markColdBootDone sets it, and nothing resets it, so the cold-boot wait happens at
         * most once per process.
         */
        @Volatile private var coldBootDone = false // 已完成一次引导尝试，之后不再按冷启动等待
        /**
         * Compared exactly against the request's encodedPath; any other spelling of the path is
         * handled as a business request.
         */
        private const val PATH_CONFIG = "/api/app/config"
        // 风控: 403 熔断，连续失败达阈值后冷却，期间停止重试
        private const val CB_FAIL_THRESHOLD = 1
        /**
         * 60,000 ms, during which intercept answers business requests with a local 403 if a
         * session key is present.
         */
        private const val CB_OPEN_MS = 60_000L          // 熔断打开时长
        /**
         * Counts failures since the last reset; set back to 0 when the breaker opens or a non-403
         * response arrives.
         */
        private val cbFailCount = AtomicInteger(0)
        // 自愈标记：当前线程正在自愈时不再重入自愈
        private val selfHealing = ThreadLocal<Boolean>()
        /**
         * Zero means closed; a successful bootstrap in ensureSessionKey or tryRebootstrap writes 0
         * to close it early.
         */
        @Volatile private var cbOpenUntilMs = 0L
        // Token 过期：节流 + 单次广播
        private val authExpired = ThreadLocal<Boolean>()
        /**
         * Starting at 0 means the first expiry always passes the throttle.
         */
        private val lastAuthExpireUiMs = AtomicLong(0)
        /**
         * 30,000 ms between expiry broadcasts.
         */
        private const val AUTH_EXPIRE_UI_INTERVAL_MS = 30_000L
        // 冷启动引导：同一时刻只允许一个线程执行 /api/app/config 协商，其余短等待后复用结果
        private val sessionKeyLock = ReentrantLock()
        /**
         * Signalled when a bootstrap finishes or cold boot is marked done; awaited only inside
         * ensureSessionKey.
         */
        private val sessionKeyReady = sessionKeyLock.newCondition()
        /**
         * Monitor that serialises registerDeviceSync so two threads cannot register the same
         * device at once.
         */
        private val REGISTER_LOCK = Any()
        /**
         * Read and written while sessionKeyLock is held; true while one thread runs
         * refreshSessionKeySync for ensureSessionKey.
         */
        @Volatile private var bootstrapInFlight = false
        // 时钟偏差提示：签名失败且响应携带 X-Server-Time 时提示
        private val lastTimeSkewWarnMs = AtomicLong(0)
        /**
         * 5 × 60,000 = 300,000 ms.
         */
        private const val TIME_SKEW_WARN_INTERVAL_MS = 5 * 60_000L // 节流：5分钟内最多弹一次 Toast
        // 自愈节流：记录上次自愈开始时间
        private val lastSelfHealMs = AtomicLong(0)

        // 内置握手签名密钥，由 SALT_SIGN 派生
        private val signKey: ByteArray by lazy {
            // Computed once per process on first use; it signs config and register requests and is
            // the last fallback in currentSignKey.
            deriveKeyNativeOrJava(ObfuscatedStrings.SALT_SIGN, 32)
        }
        // 内置加密密钥，仅 /api/app/config 允许回退使用
        private val builtInEncKey: ByteArray by lazy {
            // 16 bytes, so AES-128; getEncKey and decryptResponseIfNeeded only reach it for the
            // config path.
            deriveKeyNativeOrJava(ObfuscatedStrings.SALT_ENC, 16)
        }

        /**
         * One-way flag setter that also wakes threads waiting in ensureSessionKey.
         */
        private fun markColdBootDone() {
            if (coldBootDone) return
            coldBootDone = true
            // Condition signalling requires owning the lock; ensureSessionKey's finally calls this
            // while already holding it.
            if (sessionKeyLock.isHeldByCurrentThread) {
                sessionKeyReady.signalAll()
                return
            }
            // tryLock keeps a network thread from blocking here; if another thread holds the lock,
            // no signal is sent, but waiters wake within 1 s anyway because their await is capped
            // at 1000 ms.
            if (sessionKeyLock.tryLock()) {
                try {
                    sessionKeyReady.signalAll()
                } finally {
                    sessionKeyLock.unlock()
                }
            }
        }

        /**
         * Wall-clock comparison, so moving the device clock forward ends the cooldown early.
         */
        fun deviceConflictActive(): Boolean = System.currentTimeMillis() < conflictUntilMs

        /**
         * Called when a config or bootstrap response reports session_key_mode "conflict";
         * ensureDeviceRegistered and ensureSessionKey then refuse to proceed.
         */
        fun markDeviceConflict() {
            conflictUntilMs = System.currentTimeMillis() + CONFLICT_COOLDOWN_MS
            Log.e(TAG, "服务端判定设备公钥冲突(换绑过于频繁), 冷却 6h, 期间停止引导且绝不重建密钥对")
        }

        // 密钥派生委托 NativeCrypto，失败回退 Java 实现(SHA-256 截断)
        private fun deriveKeyNativeOrJava(salt: String, keyLen: Int): ByteArray {
            // A null or empty native result falls through to the Java digest; a non-empty native
            // result is used as-is.
            if (NativeCrypto.isAvailable()) {
                val result = NativeCrypto.deriveKey(salt, keyLen)
                if (result != null && result.isNotEmpty()) return result
                Log.w(TAG, "NativeCrypto.deriveKey 返回 null/空, 回退 Java 实现")
            }
            // SHA-256 gives 32 bytes, so keyLen must be at most 32: 32 uses the whole digest, 16
            // keeps the first half.
            val digest = MessageDigest.getInstance("SHA-256").digest(salt.toByteArray(Charsets.UTF_8))
            return digest.copyOfRange(0, keyLen)
        }
    }

    /** 解密结果：decryptFailed 为 true 时 response 携带原始密文 body */
    private data class DecryptResult(val response: Response, val decryptFailed: Boolean)

    // deviceId 内存缓存
    @Volatile private var cachedDeviceId: String? = null

    // 不经拦截器的直连客户端，用于设备注册与会话密钥引导
    private val plainHttpClient: OkHttpClient by lazy {
        // A separate client without this interceptor, so register and config calls made from
        // inside intercept do not recurse; 5 s connect, 8 s read.
        OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(8, TimeUnit.SECONDS).build()
    }

    /**
     * Shared source for request nonces and AES-GCM IVs.
     */
    private val secureRandom = SecureRandom()

    /**
     * Instance field, but the timestamp it guards is process-wide; 60,000 ms between self-heal
     * attempts.
     */
    private val SELF_HEAL_MIN_INTERVAL_MS = 60_000L

    // ===== 拦截入口 =====
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // encodedPath keeps percent-escapes, which is the same form that is signed later.
        val path = originalRequest.url.encodedPath

        // Anything outside /api/ passes through unsigned and unencrypted.
        if (!path.startsWith("/api/")) {
            return chain.proceed(originalRequest)
        }

        // config 请求签名前先确保设备已注册
        if (path == PATH_CONFIG) ensureDeviceRegistered()

        // 业务请求必须使用设备会话密钥，不允许内置密钥降级
        if (path != PATH_CONFIG) {
            // 风控: 熔断打开且已有会话密钥时直接拦截
            if (circuitOpen() && DeviceKeyManager.hasDeviceSessionKey(context.applicationContext)) {
                // Only blocks when a key exists, so a device without a key still reaches
                // ensureSessionKey and can bootstrap during the open window.
                Log.w(TAG, "风控熔断中, 已阻止请求以避免二次签名失败: $path")
                return forbiddenResponse(originalRequest, "风控熔断中")
            }
            // May block this thread up to 5 s (cold boot) or 15 s while another thread negotiates.
            if (!ensureSessionKey()) {
                Log.w(TAG, "会话密钥不可用, 已阻止请求以避免触发风控封禁: $path")
                // Returns a local 403 that never reaches the server; none of the 403 handling
                // below runs for it.
                return forbiddenResponse(originalRequest, "会话密钥不可用")
            }
        }

        // buildSecureRequest throws IOException for a write body with no usable key; the exception
        // leaves intercept and fails the call.
        var response = chain.proceed(buildSecureRequest(originalRequest))
        // 预读响应体开头用于判定403(首次)
        var firstHead = if (path != PATH_CONFIG) peekHead(response) else ""

        // 请求体解密失败(密钥失同步) → 清除会话密钥 → 重新协商 → 重试
        if (firstHead.contains("数据解析失败") && path != PATH_CONFIG && !isSelfHealing() && tryBeginSelfHeal()) {
            // Runs only when the plaintext error text appears in the first 512 bytes, no heal is
            // active on this thread, and the 60 s throttle allows one.
            Log.w(TAG, "请求体解密失败(密钥失同步), 重新协商会话密钥: $path")
            // Marks this thread so nested interceptor calls and later guards see that healing is
            // underway.
            selfHealing.set(true)
            try {
                // buildSecureRequest prefers the device secret key, so clearing the session key
                // changes the retry's key only when no device secret exists.
                clearSessionKey()
                if (refreshSessionKeySync()) {
                    // Closes the first response before the retry so its connection is released.
                    response.close()
                    response = chain.proceed(buildSecureRequest(originalRequest))
                    // Re-peeked so the 403 checks below judge the retried response, not the
                    // discarded one.
                    firstHead = peekHead(response)
                } else {
                    // 协商失败：记入熔断
                    circuitRecordFailure()
                }
            } catch (e: Exception) {
                // Any exception counts as a failure, and with a threshold of 1 this opens the
                // breaker for 60 s; the exception then fails the call.
                Log.w(TAG, "请求体解密失败后重新协商异常: ${e.message}")
                circuitRecordFailure()
                throw e as? IOException ?: IOException(e)
            } finally {
                // Cleared in finally so later steps on this thread can heal again.
                selfHealing.set(false)
            }
        }

        // 0) 签名失败识别：HTTP 403、业务码 403、请求被拒绝或会话密钥失效
        val firstIs403 = response.code == 403 || firstHead.contains("\"code\":403") ||
            firstHead.contains("请求被拒绝") || firstHead.contains(SESSION_KEY_DEAD)
        // For example, HTTP 200 whose body starts with {"code":403,...} counts; the match needs no
        // space after the colon. Config responses are never judged here.
        if (firstIs403 && path != PATH_CONFIG) {
            // 签名失败时提示可能的设备时间偏差
            warnServerTimeSkew(response)
            // 会话密钥失效：重新协商密钥并重试原请求
            if (firstHead.contains(SESSION_KEY_DEAD)) {
                // A non-null result is the retried, already decrypted response and is returned
                // as-is; on null the stale response goes on to the clear-and-trip path.
                tryRebootstrap(chain, originalRequest, response)?.let { return it }
            }
            // Reached when re-bootstrap was not tried or failed; with a threshold of 1 the breaker
            // opens for 60 s.
            Log.w(TAG, "业务码 403(签名密钥失同步), 清除本地密钥并熔断等待: $path")
            clearSessionKey()
            circuitRecordFailure()
        } else if (!firstIs403) {
            // 非 403 响应：重置熔断计数
            circuitReset()
        }

        // 1) 解密响应；仅 config 允许回退内置密钥
        val result = decryptResponseIfNeeded(response, allowBuiltinFallback = path == PATH_CONFIG)
        // 解密成功后，再按解密内容的业务码识别 403 / 会话密钥失效
        if (path != PATH_CONFIG && !result.decryptFailed && !firstIs403 && !isSelfHealing()) {
            // Encrypted bodies hide their business code until decrypted, so the same markers plus
            // the decrypt-failure text are checked again on the plaintext.
            val decHead = peekHead(result.response)
            if (decHead.contains("\"code\":403") || decHead.contains("请求被拒绝") ||
                decHead.contains("数据解析失败") || decHead.contains(SESSION_KEY_DEAD)
            ) {
                // Same recovery as the pre-decryption path; isSelfHealing is already false here,
                // so tryRebootstrap is limited only by the throttle.
                if (decHead.contains(SESSION_KEY_DEAD)) {
                    tryRebootstrap(chain, originalRequest, result.response)?.let { return it }
                }
                // Clearing plus tripping the breaker means business requests are refused locally
                // for 60 s if a device session key remains.
                Log.w(TAG, "解密后识别到业务码 403, 清除本地密钥并熔断: $path")
                clearSessionKey()
                circuitRecordFailure()
            }
        }
        // 2) 登录态失效(code=401)：清除登录态并通知过期；
        //      - 仅对"有本地 auth_token"的请求生效；
        //      - 仅对非 /api/auth/* 的请求生效。
        if (path != PATH_CONFIG && !path.startsWith("/api/auth/") && !result.decryptFailed &&
            !isAuthExpiredHandled() && hasAuthToken()
        ) {
            // Peeks the decrypted body when decryption succeeded, or the original body when the
            // response was not encrypted.
            val currentHead = peekHead(result.response)
            // Either HTTP 401 or a business code 401 in the first 512 bytes triggers logout.
            if (result.response.code == 401 || currentHead.contains("\"code\":401")) {
                Log.w(TAG, "识别到业务码 401(登录态失效), 清除本地登录态且不再重试: $path")
                // Set for the duration of cleanup so isAuthExpiredHandled skips a nested 401 on
                // this thread.
                authExpired.set(true)
                try {
                    // Removes the token first, so hasAuthToken is false for later requests and
                    // they skip this branch.
                    clearLoginState()
                    // Clears the 403 counter but not an open breaker's deadline.
                    circuitReset()
                    // 节流后广播过期并跳转登录页
                    notifyAuthExpiredOnce()
                } finally {
                    // Reset in finally so the next request on this thread is checked again.
                    authExpired.set(false)
                }
            }
        }
        // 3) config 响应中的 ECDH 会话密钥解封后保存到本地
        val finalResponse = if (path == PATH_CONFIG) tryHandleEcdhSessionKey(result.response) else result.response

        // 4) 响应解密失败 → 重新协商会话密钥 → 重试一次
        if (result.decryptFailed && !isSelfHealing() && path != PATH_CONFIG && tryBeginSelfHeal()) {
            // Response decryption failed with a key mismatch; the retry is returned straight away,
            // skipping the 403 and 401 checks above.
            Log.w(TAG, "响应解密失败, 触发会话密钥自愈: $path")
            selfHealing.set(true)
            try {
                // On refresh failure, control falls through and the undecrypted finalResponse is
                // returned.
                if (refreshSessionKeySync()) {
                    // Closed only after a successful refresh, just before it is replaced.
                    finalResponse.close()
                    // Signed with a fresh timestamp and nonce, so the server sees a new request
                    // rather than a replay.
                    val retryResponse = chain.proceed(buildSecureRequest(originalRequest))
                    // path is never the config path here, so builtin fallback is always false on
                    // this retry.
                    return decryptResponseIfNeeded(retryResponse, allowBuiltinFallback = path == PATH_CONFIG).response
                }
            } catch (e: Exception) {
                // Exceptions from the retried proceed are logged and rethrown, since finalResponse
                // was already closed on the success branch.
                Log.w(TAG, "自愈重试失败: ${e.message}")
                throw e as? IOException ?: IOException(e)
            } finally {
                // Always cleared so this thread can take part in healing later.
                selfHealing.set(false)
            }
        }

        // The decrypted or rebuilt response, or for config, the response rebuilt after session key
        // extraction.
        return finalResponse
    }

    /** 构建安全请求：签名 + 请求体加密 + 设备相关 Header */
    private fun buildSecureRequest(original: Request): Request {
        // Signed path is the encoded path, matching what the server receives on the wire.
        val httpPath = original.url.encodedPath
        // Unix seconds, so server timestamp checks depend on the device clock; warnServerTimeSkew
        // hints at this on 403.
        val ts = (System.currentTimeMillis() / 1000).toString()
        // 16 random bytes as 32 lowercase hex characters.
        val nonce = generateNonce()

        // Stays empty for GET and DELETE or an empty body, and is then signed as an empty trailing
        // field.
        var bodyHash = ""
        var encryptedBody: okhttp3.RequestBody? = null
        // Only POST and PUT bodies are hashed and encrypted; PATCH or DELETE bodies are sent
        // unchanged and signed with an empty hash.
        val isWrite = original.method == "POST" || original.method == "PUT"

        if (isWrite && original.body != null) {
            // The whole body is written into memory to hash and encrypt it.
            val rawBytes = readBodyBytes(original)
            // An empty byte array is treated like no body: no hash, no encryption.
            if (rawBytes != null && rawBytes.isNotEmpty()) {
                // 业务请求禁止无会话密钥，仅 config 允许使用内置密钥。
                bodyHash = sha256NativeOrJava(rawBytes)  // 签名/哈希用明文以保证一致
                // Even for config the device secret key or session key wins; the builtin key is
                // used only when neither exists.
                val encKey = getEncKey(allowBuiltin = httpPath == PATH_CONFIG)
                    ?: run {
                        Log.w(TAG, "业务请求无有效会话密钥, 拒绝用内置密钥加密: $httpPath")
                        // Thrown before anything is sent, so no request with a builtin-key body
                        // leaves for a business path.
                        throw IOException("业务请求无有效会话密钥, 终止发送: $httpPath")
                    }
                // Hash is taken of the plaintext before encryption, so the server verifies the
                // hash after decrypting.
                val base64Cipher = encryptAesGcmNativeOrJava(rawBytes, encKey)
                // Base64 output contains only characters that need no JSON escaping, so plain
                // interpolation keeps the JSON valid.
                val encryptedJson = """{"encrypted":true,"data":"$base64Cipher"}"""
                // The original content type is replaced; the server learns from X-Encrypt that the
                // JSON is a wrapper.
                encryptedBody = encryptedJson.toRequestBody("application/json; charset=utf-8".toMediaType())
            }
        }

        // 签名密钥：config 请求用内置 signKey；其余请求用 currentSignKey()
        val keyOverride = if (httpPath == PATH_CONFIG) signKey else null
        // Cached after the first call, so the signed id and the X-Device-Id header agree.
        val deviceId = getDeviceId()
        // Missing query becomes an empty field; the raw percent-encoded form is signed, so the
        // server must use the same form.
        val rawQuery = original.url.encodedQuery ?: ""
        // For ts "1000", nonce "n", device "d", path "/api/feed", query "page=2" and a GET, the
        // signed string is "1000|n|d|/api/feed|page=2|".
        val signature = buildSign(ts, nonce, deviceId, httpPath, rawQuery, bodyHash, keyOverride)

        // header() replaces any caller-set value of the same name, so these values always win.
        val builder = original.newBuilder()
            .header("X-TS", ts)
            .header("X-Nonce", nonce)
            .header("X-Device-Id", getDeviceId())
            .header("X-Hw-Id", HardwareId.get(context))
            .header("X-Client-Type", "android_app")  // 设备类型标识
            .header("User-Agent", ObfuscatedStrings.APP_UA)
            .header("X-Sign", signature)

        // 已有会话密钥的业务请求不再携带公钥
        val skipPubHeaders = (httpPath != PATH_CONFIG) && DeviceKeyManager.hasDeviceSessionKey(context.applicationContext)
        // Config requests always carry the public key; business requests carry it only while no
        // device session key exists.
        if (!skipPubHeaders) {
            // config 请求或尚无会话密钥时携带设备公钥
            val devicePubB64 = DeviceKeyManager.devicePublicKeyBase64(context.applicationContext)
            // A null or empty key omits the header and skips the vault sync.
            if (!devicePubB64.isNullOrEmpty()) {
                // devicePublicKeyBase64 may create a key pair, so the pair is saved right after,
                // keeping the vault in step with the key the server sees.
                builder.header("X-Device-Pub", devicePubB64)
                // 软件密钥对可能刚生成，立即同步到 vault
                syncSoftwareKeyPairToVault()
            }
        }

        // bodyHash is non-empty only after successful encryption, since a missing key throws
        // first; the two headers always appear together.
        if (isWrite && bodyHash.isNotEmpty()) {
            // Duplicates the hash already bound into X-Sign so the server can recompute the signed
            // string.
            builder.header("X-Body-Hash", bodyHash)
            builder.header("X-Encrypt", "1")
        }

        // Keeps the HTTP method and swaps only the body.
        if (encryptedBody != null) builder.method(original.method, encryptedBody)

        // 风险环境标记
        if (SecurityCheck.isRiskRequest()) {
            // Sets a flag only; the request itself is unchanged.
            builder.header("X-Security-Risk", "1")
        }
        // Built after all header and body changes; OkHttp sends this instead of the caller's
        // request.
        return builder.build()
    }

    /** 构建签名: HMAC-SHA256(key, "ts|nonce|deviceId|path|query|bodyHash") */
    private fun buildSign(ts: String, nonce: String, deviceId: String, path: String, rawQuery: String, bodyHash: String, key: ByteArray? = null): String {
        // Field order and the "|" separator are fixed; reordering or adding a field breaks every
        // server-side verification.
        val canonical = "$ts|$nonce|$deviceId|$path|$rawQuery|$bodyHash"
        // A null key uses currentSignKey, which differs per state; config and register calls pass
        // signKey explicitly.
        return hmacSha256(canonical, key ?: currentSignKey())
    }

    /** HMAC-SHA256 签名密钥: 设备密钥 > 未过期会话密钥派生 > 内置 */
    private fun currentSignKey(): ByteArray {
        // Priority order: device secret key, then a key derived from an unexpired session key,
        // then the builtin signKey.
        val app = context.applicationContext
        // A device secret from registration wins over any session key.
        DeviceKeyManager.deviceSecretKey(app)?.let { return it }
        val prefs = context.applicationContext.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        val sessionKeyB64 = prefs.getString("session_key", null)
        if (!sessionKeyB64.isNullOrBlank()) {
            // A missing expiry reads as 0, so a session key without an expiry is ignored.
            if (System.currentTimeMillis() < prefs.getLong("session_key_expire", 0)) {
                // If derivation returns null, the builtin key is used even for business requests.
                DeviceKeyManager.deriveSignKey(sessionKeyB64)?.let { return it }
            }
        }
        // Reached when no device secret exists and no usable session key exists.
        return signKey
    }

    /** 按线程缓存已初始化的 HMAC Mac，键为密钥的十六进制指纹 */
    private val hmacMacHolder = ThreadLocal<Pair<String, Mac>>()

    /**
     * Keeps one Mac per thread; alternating between two keys on one thread re-initialises on every
     * switch.
     */
    private fun macFor(key: ByteArray): Mac {
        // 32-byte keys give a 64-character fingerprint.
        val keyHex = key.joinToString("") { "%02x".format(it) }
        val cached = hmacMacHolder.get()
        if (cached != null && cached.first == keyHex) {
            val mac = cached.second
            // reset clears any partial state before reuse with the same key.
            mac.reset() // 复用同一密钥的 Mac，免重复初始化
            return mac
        }
        // A new key replaces the thread's only cached entry.
        val mac = Mac.getInstance("HmacSHA256").apply {
            init(SecretKeySpec(key, "HmacSHA256"))
        }
        hmacMacHolder.set(keyHex to mac)
        return mac
    }

    private fun hmacSha256(data: String, key: ByteArray): String {
        val mac = macFor(key)
        // UTF-8 bytes of the canonical string, so non-ASCII paths sign the same on both ends.
        val result = mac.doFinal(data.toByteArray(Charsets.UTF_8))
        // 32-byte MAC as 64 lowercase hex characters.
        return bytesToHex(result)
    }

    /** SHA256: 优先走 NativeCrypto，回退系统 API */
    private fun sha256NativeOrJava(data: ByteArray): String {
        // The native string is used unchanged, so it must match the Java hex form for body hashes
        // and signatures to agree.
        if (NativeCrypto.isAvailable()) {
            val result = NativeCrypto.sha256(data)
            if (result != null && result.isNotEmpty()) return result
            Log.w(TAG, "NativeCrypto.sha256 返回 null/空, 回退 Java 实现")
        }
        // Lowercase hex, 64 characters.
        return bytesToHex(MessageDigest.getInstance("SHA-256").digest(data))
    }

    /** AES-GCM 加密（明文 → base64(nonce + ciphertext + tag)） */
    private fun encryptAesGcmNativeOrJava(data: ByteArray, key: ByteArray): String {
        // 仅 16 字节密钥走 Native，其余直接走 Java
        if (NativeCrypto.isAvailable() && key.size == 16) {
            // Native is used only for 16-byte keys; 32-byte keys always take the Java path.
            val result = NativeCrypto.aesGcmEncrypt(data, key)
            // Null or empty output falls back to Java encryption with the same key.
            if (result != null && result.isNotEmpty()) return result
            Log.w(TAG, "NativeCrypto.aesGcmEncrypt 返回 null/空, 回退 Java 实现")
        }
        // Also the path for any key that is not 16 bytes long.
        return encryptAesGcmJava(data, key)
    }

    /** Java 实现的 AES-GCM 加密：12 字节随机 nonce 置于密文之前 */
    private fun encryptAesGcmJava(data: ByteArray, key: ByteArray): String {
        // GCM needs a new IV for each encryption with the same key, so one is drawn per call.
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val iv = ByteArray(12)
        secureRandom.nextBytes(iv)
        // A 128-bit tag is appended to the ciphertext by doFinal.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        val encrypted = cipher.doFinal(data)
        // Layout is IV(12) + ciphertext + tag(16); a 100-byte plaintext gives 128 bytes, which is
        // 172 Base64 characters.
        val combined = ByteArray(encrypted.size + 12)
        iv.copyInto(combined, 0)
        encrypted.copyInto(combined, 12)
        // NO_WRAP avoids line breaks inside the JSON string.
        return Base64.encodeToString(combined, Base64.NO_WRAP)
    }

    /** 旧版字符串密钥加密，失败时原样返回 */
    private fun encryptWithLegacyKey(data: String, key: String): String {
        return try {
            // The UTF-8 key string must be 16, 24 or 32 bytes for AES; any other length makes init
            // throw, and the catch returns the input.
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val iv = ByteArray(12)
            // Uses its own SecureRandom instead of the shared field; the layout is the same IV +
            // ciphertext + tag as encryptAesGcmJava.
            SecureRandom().nextBytes(iv)
            cipher.init(
                Cipher.ENCRYPT_MODE,
                SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
                GCMParameterSpec(128, iv)
            )
            val encrypted = cipher.doFinal(data.toByteArray(Charsets.UTF_8))
            val combined = ByteArray(encrypted.size + 12)
            iv.copyInto(combined, 0)
            encrypted.copyInto(combined, 12)
            Base64.encodeToString(combined, Base64.NO_WRAP)
        } catch (e: Exception) {
            data
        }
    }

    /** 旧版字符串密钥 HMAC，失败时返回空串 */
    private fun signWithLegacyHmac(data: String, key: String): String {
        return try {
            // No Mac caching here; the result is lowercase hex like hmacSha256.
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            bytesToHex(mac.doFinal(data.toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            ""
        }
    }

    /** base64(nonce(12) + ciphertext + tag) → 明文 */
    private fun decryptAesGcmJava(b64: String, key: ByteArray): String {
        // DEFAULT decoding accepts line breaks; invalid Base64 throws IllegalArgumentException.
        val raw = Base64.decode(b64, Base64.DEFAULT)
        // Needs at least one byte after the IV; anything shorter than IV plus the 16-byte tag
        // still fails later in doFinal.
        require(raw.size > 12) { "AES-GCM 密文太短" }
        val iv = raw.copyOfRange(0, 12)
        val cipherText = raw.copyOfRange(12, raw.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // A wrong key fails tag verification and throws, which lets decryptResponseIfNeeded move
        // to the next candidate key.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return String(cipher.doFinal(cipherText), Charsets.UTF_8)
    }

    private fun decryptAesGcmNativeOrJava(b64: String, key: ByteArray): String {
        // Native decryption is used only for 16-byte keys, mirroring the encryption side.
        if (NativeCrypto.isAvailable() && key.size == 16) {
            val result = NativeCrypto.aesGcmDecrypt(b64, key)
            // Empty native output, including a legitimately empty plaintext, falls back to Java
            // decryption.
            if (result != null && result.isNotEmpty()) return String(result, Charsets.UTF_8)
            Log.w(TAG, "NativeCrypto.aesGcmDecrypt 返回 null/空, 回退 Java 实现")
        }
        // Exceptions propagate to the caller's per-key catch.
        return decryptAesGcmJava(b64, key)
    }

    private fun decryptResponseBody(json: String, key: ByteArray): String {
        // data must be a JSON string; a non-object body or missing field throws, which counts as
        // this key failing.
        val data = JsonParser.parseString(json).asJsonObject.get("data")?.asString
            ?: throw IllegalArgumentException("不是加密响应: 缺少 data 字段")
        // Decrypts only the data field; the wrapper's other fields are dropped.
        return decryptAesGcmNativeOrJava(data, key)
    }

    /** 加密响应依次尝试设备密钥、会话密钥(及允许时的内置密钥)解密；非加密响应原样重建 */
    private fun decryptResponseIfNeeded(response: Response, allowBuiltinFallback: Boolean): DecryptResult {
        // A response without a body is returned untouched and never counts as a decrypt failure.
        val body = response.body ?: return DecryptResult(response, false)
        val contentType = body.contentType()
        // string() consumes the body, so every return below rebuilds the response with a new body.
        val bodyStr = body.string()
        // A blank body is rebuilt and not treated as encrypted.
        if (bodyStr.isBlank()) return DecryptResult(rebuild(response, bodyStr, contentType), false)

        // Non-JSON, arrays, a missing flag or "encrypted":false all count as plaintext.
        val isEncrypted = try {
            val json = JsonParser.parseString(bodyStr).asJsonObject
            json.has("encrypted") && json.get("encrypted").asBoolean
        } catch (e: Exception) {
            false
        }
        if (!isEncrypted) {
            // The plaintext body is rebuilt with its original content type.
            return DecryptResult(response.newBuilder().body(bodyStr.toResponseBody(contentType)).build(), false)
        }

        return try {
            // Candidate order matches getEncKey: device secret, then session key, then the builtin
            // key only for config.
            val candidates = ArrayList<ByteArray>(3)
            DeviceKeyManager.deviceSecretKey(context.applicationContext)?.let { candidates.add(it) }
            getSessionKeyBytes()?.let { candidates.add(it) }
            if (allowBuiltinFallback) candidates.add(builtInEncKey)
            // No candidates means a decrypt failure; the catch below turns this exception into
            // decryptFailed = true.
            if (candidates.isEmpty()) {
                throw IllegalStateException("业务响应无有效密钥, 拒绝用内置密钥解密")
            }
            // The first key that passes tag verification wins; later keys are not tried.
            val plain = candidates.firstNotNullOfOrNull { key ->
                try {
                    decryptResponseBody(bodyStr, key)
                } catch (e: Exception) {
                    null
                }
            } ?: throw IllegalStateException("所有候选密钥均解密失败")
            // The plaintext body is always labelled as JSON, whatever the encrypted response
            // declared.
            DecryptResult(
                response.newBuilder()
                    .body(plain.toResponseBody("application/json; charset=utf-8".toMediaType()))
                    .build(),
                false
            )
        } catch (e: Exception) {
            // Keeps the ciphertext body and its type so intercept can trigger self-heal and
            // callers still get a readable response.
            DecryptResult(response.newBuilder().body(bodyStr.toResponseBody(contentType)).build(), true)
        }
    }

    /** 读取请求体明文字节用于签名/加密 */
    private fun readBodyBytes(request: Request): ByteArray? {
        // Copies the body through a Buffer to get its full bytes.
        val body = request.body ?: return null
        val buffer = Buffer()
        body.writeTo(buffer)
        return buffer.readByteArray()
    }

    /**
     * Needed after body.string() has consumed the original body.
     */
    private fun rebuild(src: Response, body: String, type: MediaType?): Response {
        return src.newBuilder().body(body.toResponseBody(type)).build()
    }

    /** 不消费 body，预读开头最多 n 字节 */
    private fun peekHead(response: Response, n: Long = 512L): String {
        // Peeking leaves the body unread, so later decryption or callers still see the whole body.
        return try {
            val body = response.body ?: return ""
            body.source().peek().use { peeked ->
                val head = Buffer()
                // request(n) returns false when the body ends earlier; then everything buffered is
                // taken, so a 200-byte body yields all 200 bytes.
                val count = if (!peeked.request(n)) peeked.buffer.size else n
                head.write(peeked.buffer, count)
                // Any read error yields "", which matches no marker.
                head.readUtf8()
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Local response; the reason is inserted into the JSON without escaping, so callers pass fixed
     * strings without quotes.
     */
    private fun forbiddenResponse(request: Request, reason: String): Response {
        return Response.Builder()
            .request(request)
            .protocol(Protocol.HTTP_1_1)
            .code(403)
            .message(reason)
            .body(
                "{\"code\":403,\"message\":\"$reason\"}"
                    .toResponseBody("application/json; charset=utf-8".toMediaType())
            )
            .build()
    }

    /**
     * Used for X-Nonce and the config and register signatures.
     */
    private fun generateNonce(): String {
        val bytes = ByteArray(16)
        secureRandom.nextBytes(bytes)
        // 16 random bytes as 32 hex characters.
        return bytesToHex(bytes)
    }

    // ===== 设备 ID / 本地密钥存储 =====

    private fun getDeviceId(): String {
        // Cached per instance; applyServerDeviceId updates the cache when the server assigns an
        // id.
        cachedDeviceId?.let { return it }
        return resolveDeviceId().also { cachedDeviceId = it }
    }

    /** 先从 vault 恢复；本地无 device_id 时由稳定指纹 SHA-256 生成并持久化 */
    private fun resolveDeviceId(): String {
        val app = context.applicationContext
        // Restoring first lets an id saved in the vault win over regenerating one from the
        // fingerprint.
        DeviceStateVault.restoreIntoPrefs(app)
        val prefs = app.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        // A blank stored id is ignored and regenerated.
        prefs.getString("device_id", null)?.takeIf { it.isNotBlank() }?.let { return it }
        // The stable fingerprint hashed gives a 64-character hex id, so the same device
        // regenerates the same id.
        val deviceId = sha256NativeOrJava(DeviceStateVault.stableFingerprint(app).toByteArray(Charsets.UTF_8))
        // commit writes synchronously, so the id is on disk before it is signed into any request.
        prefs.edit().putString("device_id", deviceId).commit()
        // Saves id, token and software key pair together so restoreIntoPrefs can bring all three
        // back.
        DeviceStateVault.save(
            app, deviceId, prefs.getString("auth_token", null),
            DeviceKeyManager.softwareKeyPairBase64(app)
        )
        return deviceId
    }

    /** 采用服务端分配的 device_id（与本地不同时才写入） */
    private fun applyServerDeviceId(context: Context, deviceId: String) {
        // An identical id returns early, avoiding preference and vault writes.
        if (deviceId == getDeviceId()) return
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        // Prefs, cache and vault are all updated so later signatures use the server's id.
        prefs.edit().putString("device_id", deviceId).commit()
        cachedDeviceId = deviceId
        DeviceStateVault.save(
            context, deviceId, prefs.getString("auth_token", null),
            DeviceKeyManager.softwareKeyPairBase64(context)
        )
    }

    /**
     * Skips when no software key pair exists; otherwise saves it with the current id and token.
     */
    private fun syncSoftwareKeyPairToVault() {
        val app = context.applicationContext
        val keyPair = DeviceKeyManager.softwareKeyPairBase64(app) ?: return
        val prefs = app.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        DeviceStateVault.save(app, getDeviceId(), prefs.getString("auth_token", null), keyPair)
    }

    /** 加密密钥: 设备密钥 > 未过期会话密钥 > (允许时)内置密钥 */
    private fun getEncKey(allowBuiltin: Boolean): ByteArray? {
        // Device secret first, so clearing the session key changes nothing while a device secret
        // exists.
        DeviceKeyManager.deviceSecretKey(context.applicationContext)?.let { return it }
        getSessionKeyBytes()?.let { return it }
        // null makes buildSecureRequest throw for a business write request.
        return if (allowBuiltin) builtInEncKey else null
    }

    /** 未过期且恰为 16 字节的会话密钥 */
    private fun getSessionKeyBytes(): ByteArray? {
        val prefs = context.applicationContext.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        val sessionKeyB64 = prefs.getString("session_key", null) ?: return null
        // Missing expiry is 0, so a key saved without an expiry counts as expired.
        if (System.currentTimeMillis() >= prefs.getLong("session_key_expire", 0L)) return null
        return try {
            // Any other length, or invalid Base64, is treated as having no session key.
            Base64.decode(sessionKeyB64, Base64.DEFAULT).takeIf { it.size == 16 }
        } catch (e: Exception) {
            null
        }
    }

    /** 仅保存 16 字节会话密钥，有效期 7 天 */
    private fun saveSessionKey(sessionKey: String): Boolean {
        // The length rule means getSessionKeyBytes will later accept exactly what is stored here.
        try {
            if (Base64.decode(sessionKey, Base64.DEFAULT).size != 16) {
                Log.w(TAG, "拒绝保存非 16 字节的会话密钥")
                return false
            }
        } catch (e: Throwable) {
            Log.w(TAG, "会话密钥格式非法, 拒绝保存: ${e.message}")
            return false
        }
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms from now; apply writes asynchronously, but the
        // in-memory prefs update at once.
        context.applicationContext.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit()
            .putString("session_key", sessionKey)
            .putLong("session_key_expire", System.currentTimeMillis() + Constants.SESSION_KEY_TTL_MS)
            .apply()
        // Saving a key ends the cold-boot phase and wakes waiting threads.
        markColdBootDone()
        return true
    }

    /**
     * Removes key and expiry together; device secret keys are untouched.
     */
    private fun clearSessionKey() {
        context.applicationContext.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit()
            .remove("session_key")
            .remove("session_key_expire")
            .apply()
    }

    /**
     * Clears the token and cached user fields; the device id and keys stay.
     */
    private fun clearLoginState() {
        context.applicationContext.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit()
            .remove("auth_token")
            .remove("user_id")
            .remove("user_uid")
            .remove("user_username")
            .remove("user_nickname")
            .remove("user_avatar")
            .remove("is_vip")
            .remove("user_level")
            .remove("user_vip_expire")
            .apply()
    }

    /**
     * A blank token counts as logged out, so 401 handling is skipped.
     */
    private fun hasAuthToken(): Boolean {
        val token = context.applicationContext.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .getString("auth_token", null)
        return !token.isNullOrBlank()
    }

    // ===== 会话密钥自愈 / 风控熔断 / 签名失效识别 =====

    private fun isSelfHealing(): Boolean = selfHealing.get() == true

    /**
     * True only while this thread is inside the 401 cleanup in intercept.
     */
    private fun isAuthExpiredHandled(): Boolean = authExpired.get() == true

    /** 自愈节流：距上次自愈不足 SELF_HEAL_MIN_INTERVAL_MS 时拒绝 */
    private fun tryBeginSelfHeal(): Boolean {
        // For example, last = 0 always passes; a call 30 s after a start is refused.
        val now = System.currentTimeMillis()
        val last = lastSelfHealMs.get()
        if (now - last < SELF_HEAL_MIN_INTERVAL_MS) return false
        // compareAndSet lets only one racing thread win the slot; the slot is used up even if the
        // heal later fails.
        return lastSelfHealMs.compareAndSet(last, now)
    }

    /**
     * Wall-clock comparison against the deadline set by circuitRecordFailure.
     */
    private fun circuitOpen(): Boolean = System.currentTimeMillis() < cbOpenUntilMs

    private fun circuitRecordFailure() {
        // At threshold 1 every call opens the breaker for 60 s and resets the count.
        if (cbFailCount.incrementAndGet() >= CB_FAIL_THRESHOLD) {
            cbOpenUntilMs = System.currentTimeMillis() + CB_OPEN_MS
            cbFailCount.set(0)
            Log.w(TAG, "连续 1 次 403 重试失败, 熔断 60s, 期间停止重试")
        }
    }

    private fun circuitReset() {
        // Resets only the counter; an already open breaker stays open until its deadline.
        cbFailCount.set(0)
    }

    /**
     * Same markers as the first-response 403 check, without the session-dead marker.
     */
    private fun looksForbidden(resp: Response): Boolean {
        if (resp.code == 403) return true
        val head = peekHead(resp)
        return head.contains("\"code\":403") || head.contains("请求被拒绝")
    }

    private fun ensureDeviceRegistered(): Boolean {
        val app = context.applicationContext
        // A stored device secret means registration already succeeded.
        if (DeviceKeyManager.hasDeviceSecret(app)) return true
        // No registration during a conflict cooldown, so the key pair is not replaced while the
        // server rejects rebinding.
        if (deviceConflictActive()) {
            Log.w(TAG, "设备公钥冲突冷却期内, 跳过注册")
            return false
        }
        // Checked again under the lock so a thread that waited does not register a second time.
        synchronized(REGISTER_LOCK) {
            if (!DeviceKeyManager.hasDeviceSecret(app)) return registerDeviceSync()
        }
        return true
    }

    /**
     * 确保业务请求前已有会话密钥：同一时刻只有一个线程执行引导，其余线程在截止时间内等待结果。
     * 冷启动最多等待 COLD_BOOT_WAIT_MAX_MS，之后为 BOOTSTRAP_WAIT_MAX_MS 且受自愈节流限制。
     */
    private fun ensureSessionKey(): Boolean {
        val app = context.applicationContext
        // Fast path without the lock, taken only once cold boot has finished.
        if (coldBootDone && DeviceKeyManager.hasDeviceSessionKey(app)) return true
        // A request made on a thread already healing is refused instead of starting a nested
        // bootstrap.
        if (isSelfHealing()) return false
        // A conflict cooldown blocks business requests outright.
        if (deviceConflictActive()) return false
        val coldBoot = !coldBootDone
        // Monotonic deadline: 5000 ms during cold boot, 15,000 ms afterwards.
        val deadline = SystemClock.elapsedRealtime() + (if (coldBoot) COLD_BOOT_WAIT_MAX_MS else BOOTSTRAP_WAIT_MAX_MS)
        sessionKeyLock.lock()
        try {
            while (true) {
                // Re-checked each loop because another thread may have saved a key while this one
                // waited.
                if (coldBootDone && DeviceKeyManager.hasDeviceSessionKey(app)) return true
                if (deviceConflictActive()) return false
                // Only one thread bootstraps at a time; the others skip to the timed wait.
                if (!bootstrapInFlight) {
                    // After cold boot, bootstraps share the 60 s self-heal throttle; a thread that
                    // captured coldBoot skips it, so after a failed cold-boot attempt a waiter may
                    // run its own.
                    if (!coldBoot && !tryBeginSelfHeal()) return false
                    bootstrapInFlight = true
                    // Marks this thread as healing while it holds the bootstrap slot.
                    selfHealing.set(true)
                    try {
                        // Success clears both the counter and any open breaker.
                        return if (refreshSessionKeySync()) {
                            circuitReset()
                            cbOpenUntilMs = 0L
                            true
                        } else if (!deviceConflictActive()) {
                            // Only when bootstrap failed without a conflict is the key pair
                            // replaced, once, by a software pair.
                            if (DeviceKeyManager.shouldDowngradeToSoftwareKey(app)) {
                                Log.w(TAG, "本机私钥不支持 ECDH, 一次性降级为软件密钥对后重试引导")
                                DeviceKeyManager.forceSoftwareKeyPair(app)
                                syncSoftwareKeyPairToVault()
                                // Second attempt with the new software public key.
                                val ok = refreshSessionKeySync()
                                if (ok) circuitReset()
                                ok
                            } else {
                                Log.w(TAG, "会话密钥引导失败, 保留现有密钥对(避免触发服务端换绑限流)")
                                false
                            }
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "会话密钥协商异常: ${e.message}")
                        return false
                    } finally {
                        // Runs on every exit, including success and exceptions, so waiters never
                        // see a stale in-flight flag.
                        bootstrapInFlight = false
                        selfHealing.set(false)
                        // Cold boot ends after the first attempt even if it failed, so later calls
                        // use the 15 s budget and the throttle.
                        if (coldBoot) markColdBootDone()
                        sessionKeyReady.signalAll()
                    }
                }
                // Time left before the deadline; once it reaches zero the request is refused.
                val remaining = deadline - SystemClock.elapsedRealtime()
                if (remaining <= 0L) return false
                // await releases the lock while waiting and is capped at 1 s, so waiters recheck
                // even without a signal; a 5000 ms budget allows about five rounds.
                sessionKeyReady.await(minOf(remaining, 1000L), TimeUnit.MILLISECONDS)
            }
        } finally {
            sessionKeyLock.unlock()
        }
    }

    /** 会话密钥失效：清除并重新协商后重试原请求；失败返回 null */
    private fun tryRebootstrap(chain: Interceptor.Chain, original: Request, stale: Response): Response? {
        // Refuses nested or throttled attempts, so at most one re-bootstrap per 60 s across all
        // paths.
        if (isSelfHealing()) return null
        if (!tryBeginSelfHeal()) return null
        selfHealing.set(true)
        var response: Response? = null
        try {
            // Cleared first so getSessionKeyBytes cannot return the stale key while the new one is
            // negotiated.
            clearSessionKey()
            // On failure nothing is retried and null is returned; the caller then trips the
            // breaker.
            if (refreshSessionKeySync()) {
                circuitReset()
                cbOpenUntilMs = 0L
                // The stale response is closed only when a retry will replace it.
                stale.close()
                Log.w(TAG, "会话密钥已重新协商, 用新密钥重试: ${original.url.encodedPath}")
                // The retried response is decrypted but not inspected for 403 or 401 again.
                response = decryptResponseIfNeeded(
                    chain.proceed(buildSecureRequest(original)),
                    original.url.encodedPath == PATH_CONFIG
                ).response
            }
        } catch (e: Exception) {
            Log.w(TAG, "会话密钥失效后重新引导异常: ${e.message}")
            throw e as? IOException ?: IOException(e)
        } finally {
            // Cleared on every exit.
            selfHealing.set(false)
        }
        return response
    }

    /** config 响应：conflict 模式标记冲突；ecdh 模式解封并保存会话密钥；body 原样重建 */
    private fun tryHandleEcdhSessionKey(response: Response): Response {
        // Non-2xx config responses are returned without reading the body.
        if (!response.isSuccessful) return response
        val body = response.body ?: return response
        val contentType = body.contentType()
        val bodyStr = try {
            // string() consumes the body, so every later exit rebuilds it.
            body.string()
        } catch (e: Exception) {
            return response
        }
        try {
            val json = JsonParser.parseString(bodyStr).asJsonObject
            // A response without a data object passes through unchanged.
            if (!json.has("data") || !json.get("data").isJsonObject) {
                return rebuild(response, bodyStr, contentType)
            }
            val dataObj = json.getAsJsonObject("data")
            val mode = if (dataObj.has("session_key_mode")) dataObj.get("session_key_mode").asString else ""
            // Conflict starts the 6 h cooldown; the body is still returned.
            if (mode == "conflict") {
                markDeviceConflict()
                return rebuild(response, bodyStr, contentType)
            }
            // Other modes are ignored here, unlike refreshSessionKeySync, which reads session_key
            // directly.
            if (mode != "ecdh") return rebuild(response, bodyStr, contentType)
            if (!dataObj.has("session_key") || !dataObj.has("ecdh_pub")) {
                return rebuild(response, bodyStr, contentType)
            }
            // Unwraps the key with the server's ephemeral public key and the local private key.
            val sessionKey = DeviceKeyManager.unwrapSessionKey(
                context.applicationContext, dataObj.get("ecdh_pub").asString, dataObj.get("session_key").asString)
            // saveSessionKey discards a result that is not 16 bytes.
            if (!sessionKey.isNullOrBlank()) saveSessionKey(sessionKey)
        } catch (e: Exception) {
            Log.w(TAG, "处理 ECDH 会话密钥失败: ${e.message}")
        }
        // Rebuilt from the already read string so the caller gets the full body.
        return rebuild(response, bodyStr, contentType)
    }

    /** 签名失败且服务端返回 X-Server-Time 时记录日志，并节流提示校准系统时间 */
    private fun warnServerTimeSkew(response: Response) {
        // Does nothing unless the server sent X-Server-Time.
        val serverTime = response.header("X-Server-Time") ?: return
        Log.w(TAG, "签名失败且服务端返回 X-Server-Time=$serverTime, 可能是设备时间偏差")
        val now = System.currentTimeMillis()
        val last = lastTimeSkewWarnMs.get()
        // Throttles the toast to one per 5 minutes.
        if (now - last < TIME_SKEW_WARN_INTERVAL_MS) return
        // Only one racing thread shows the toast.
        if (!lastTimeSkewWarnMs.compareAndSet(last, now)) return
        val app = context.applicationContext
        // Toasts need the main thread, and intercept runs on a network thread.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(app, "系统时间与服务器不一致，请校准系统时间", Toast.LENGTH_LONG).show()
        }
    }

    /** 节流：AUTH_EXPIRE_UI_INTERVAL_MS 内只广播一次过期并跳转登录页 */
    private fun notifyAuthExpiredOnce() {
        val now = System.currentTimeMillis()
        val last = lastAuthExpireUiMs.get()
        // At most one broadcast and redirect per 30 s across concurrent 401 responses.
        if (now - last < AUTH_EXPIRE_UI_INTERVAL_MS) return
        if (!lastAuthExpireUiMs.compareAndSet(last, now)) return
        val app = context.applicationContext
        // Broadcast happens on the calling thread; the UI work is posted.
        AuthStateBus.notifyExpired()
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(app, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show()
            // runCatching keeps a failed activity start from crashing the main thread.
            runCatching {
                // NEW_TASK is required when starting an activity from the application context.
                app.startActivity(
                    Intent(app, LoginActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
            }
        }
    }

    /**
     * 拉取 /api/app/config（用内置签名密钥签名并携带设备公钥），解出 session_key 并持久化。
     * 用于自愈与首次引导。
     */
    private fun refreshSessionKeySync(): Boolean {
        return try {
            val baseUrl = DynamicBaseUrl.current(context)
            // No base URL means no network attempt, and the method returns false.
            if (baseUrl.isBlank()) { Log.w(TAG, "会话密钥自愈失败: 动态域名未就绪"); return false }
            // Registers first so signatures and keys are tied to a registered device; its result
            // is ignored.
            ensureDeviceRegistered()  // 先确保设备已注册
            val ts = (System.currentTimeMillis() / 1000).toString()
            val nonce = generateNonce()
            val deviceId = getDeviceId()
            // Matches a GET to the config path: empty query and empty body hash, signed with the
            // builtin key.
            val sign = buildSign(ts, nonce, deviceId, PATH_CONFIG, "", "", signKey)

            // 携带设备公钥，供服务端下发 ECDH 封装的会话密钥
            val devicePubB64 = DeviceKeyManager.devicePublicKeyBase64(context.applicationContext)
            // 软件密钥对可能刚生成，立即同步到 vault
            syncSoftwareKeyPairToVault()

            // Built directly rather than through the interceptor, so no body encryption or
            // device-key signing is applied.
            val builder = Request.Builder()
                .url(baseUrl + "app/config")
                .get()
                .header("X-TS", ts)
                .header("X-Nonce", nonce)
                .header("X-Device-Id", getDeviceId())
                .header("X-Client-Type", "android_app")
                .header("User-Agent", ObfuscatedStrings.APP_UA)
                .header("X-Sign", sign)
            if (!devicePubB64.isNullOrEmpty()) builder.header("X-Device-Pub", devicePubB64)

            // use closes the response on every exit.
            plainHttpClient.newCall(builder.build()).execute().use { resp ->
                if (!resp.isSuccessful) return false
                val json = resp.body?.string()
                // A missing, empty or non-object body throws, and the catch returns false.
                val dataObj = com.google.gson.JsonParser.parseString(json ?: "").asJsonObject.getAsJsonObject("data")
                    ?: return false
                // ecdh 模式：服务端返回 session_key + ecdh_pub → 私钥 ECDH 解封
                val mode = if (dataObj.has("session_key_mode")) dataObj.get("session_key_mode").asString else ""
                // Starts the cooldown and reports failure.
                if (mode == "conflict") { markDeviceConflict(); return false }
                // In other modes session_key is stored as sent, subject to the 16-byte check in
                // saveSessionKey.
                if (mode != "ecdh") {
                    // 非 ecdh 模式：直接读 session_key
                    val sessionKey = dataObj.get("session_key")?.asString
                    if (sessionKey.isNullOrBlank()) return false
                    // Returns true even if saveSessionKey rejected the key; ensureSessionKey's
                    // loop then finds no key.
                    saveSessionKey(sessionKey)
                    return true
                }
                // ECDH mode needs both fields; otherwise nothing is saved.
                if (!dataObj.has("session_key") || !dataObj.has("ecdh_pub")) return false
                val sessionKey = DeviceKeyManager.unwrapSessionKey(
                    context.applicationContext, dataObj.get("ecdh_pub").asString, dataObj.get("session_key").asString)
                // A failed unwrap leaves the old state and reports failure.
                if (sessionKey.isNullOrBlank()) { Log.w(TAG, "ECDH 解封会话密钥失败"); return false }
                // As above, the return value of saveSessionKey is not checked.
                saveSessionKey(sessionKey)
                true
            }
        } catch (e: Exception) {
            Log.w(TAG, "自愈拉取会话密钥失败: ${e.message}")
            // Network and parse errors all become false; callers treat them as failed bootstraps.
            false
        }
    }

    /** 注册设备：用内置签名密钥签名，上传设备公钥，服务端返回 device_id + 封装的 secret。 */
    private fun registerDeviceSync(): Boolean {
        val app = context.applicationContext
        // Without a base URL nothing is sent.
        val baseUrl = DynamicBaseUrl.current(app)
        if (baseUrl.isBlank()) { Log.w(TAG, "设备注册失败: 动态域名未就绪"); return false }
        val pubB64 = DeviceKeyManager.devicePublicKeyBase64(app)
        // Registration needs a public key so the server can wrap the secret for this device.
        if (pubB64.isNullOrEmpty()) { Log.w(TAG, "设备注册失败: 公钥不可用"); return false }
        // 软件密钥对可能刚生成，立即同步到 vault
        syncSoftwareKeyPairToVault()
        return try {
            val ts = (System.currentTimeMillis() / 1000).toString()
            val nonce = generateNonce()
            // 业务元数据（无敏感字段，明文 JSON 上传）
            val osInfo = Build.VERSION.RELEASE
            // Reported as "software" when keyLevel returns null.
            val keyLevel = DeviceKeyManager.keyLevel(app) ?: "software"
            val bodyJson = """{"app_version":"2.1.0","os_info":"Android $osInfo","key_level":"$keyLevel"}"""
            val bodyBytes = bodyJson.toByteArray(Charsets.UTF_8)
            // The body is sent in plaintext, but its hash is bound into the signature.
            val bodyHash = sha256NativeOrJava(bodyBytes)
            // Signed path is the literal "/api/app/register" with an empty query, matching the
            // server's canonical string.
            val sign = buildSign(ts, nonce, getDeviceId(), "/api/app/register", "", bodyHash, signKey)

            val request = Request.Builder()
                .url(baseUrl + "app/register")
                .post(bodyBytes.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .header("X-TS", ts).header("X-Nonce", nonce).header("X-Device-Id", getDeviceId())
                .header("X-Client-Type", "android_app")
                .header("User-Agent", ObfuscatedStrings.APP_UA)
                .header("X-Sign", sign).header("X-Body-Hash", bodyHash)
                .header("X-Device-Pub", pubB64)
                .header("X-Proto-Version", "2")
                .build()
            // Plain client, so the body goes out unencrypted.
            plainHttpClient.newCall(request).execute().use { resp ->
                if (!resp.isSuccessful) return false
                val json = com.google.gson.JsonParser.parseString(resp.body?.string() ?: "").asJsonObject
                // Besides HTTP success, the business code must be 200.
                if (json.get("code")?.asInt != 200) {
                    Log.w(TAG, "设备注册失败: ${json.get("message")?.asString ?: "未知错误"}")
                    return false
                }
                val dataObj = json.getAsJsonObject("data") ?: return false
                val devId = dataObj.get("device_id")?.asString
                val secret = dataObj.get("secret")?.asString
                val ecdhPub = dataObj.get("ecdh_pub")?.asString
                // All three fields are required; any missing one aborts without saving.
                if (devId.isNullOrBlank() || secret.isNullOrBlank() || ecdhPub.isNullOrBlank()) {
                    Log.w(TAG, "设备注册响应字段缺失"); return false }
                // 私钥 ECDH 解封服务端下发的设备密钥
                val secretKey = DeviceKeyManager.unwrapSessionKey(app, ecdhPub, secret)
                if (secretKey.isNullOrBlank()) {
                    Log.w(TAG, "设备密钥解封失败"); return false }
                // Adopting the server id before saving the secret lets later signatures pair that
                // id with the secret.
                applyServerDeviceId(app, devId)
                // key_version defaults to 1 when absent.
                DeviceKeyManager.saveDeviceSecret(
                    app, secretKey, dataObj.get("key_version")?.asInt ?: 1)
                // An optional session key in the response is unwrapped with the same ecdh_pub; a
                // failed unwrap is skipped silently.
                dataObj.get("session_key")?.asString?.takeIf { it.isNotBlank() }?.let { sessionKeyB64 ->
                    DeviceKeyManager.unwrapSessionKey(app, ecdhPub, sessionKeyB64)?.let { saveSessionKey(it) }
                }
                // Success once the device secret is stored, whether or not a session key was
                // included.
                true
            }
        } catch (e: Exception) {
            Log.w(TAG, "设备注册请求失败: ${e.message}")
            false
        }
    }

    private fun bytesToHex(bytes: ByteArray): String {
        // Java formats a negative Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a"; always
        // two characters per byte.
        return bytes.joinToString("") { "%02x".format(it) }
    }

}
