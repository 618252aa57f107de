/*
 * Resolves the app's API base URL from a remote bootstrap text and keeps it in memory and in
 * SharedPreferences. refresh fetches the body over OkHttp and tries AES-GCM decryption with a
 * derived key, using the native path first and the Java path as a fallback. If decryption throws,
 * the raw body is used as plaintext. The candidate must pass isUsableDomain before cache stores it
 * normalized and records its host as verified. isReady and current call restoreCached first, so
 * they work after a process restart without a refresh.
 */
package com.jalsavo.app.utils

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.annotation.VisibleForTesting
import com.jalsavo.app.data.api.NativeCrypto
import com.jalsavo.app.data.api.RetrofitClient
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 动态域名获取器
 *
 * 从远程引导地址获取 BASE_URL，为应用接口提供动态基础地址。
 *
 * 远程文件内容应为「Base64(12字节IV + 密文)」，用派生密钥 AES-128-GCM 加密；解密失败时按明文处理。
 */
object DynamicBaseUrl {

    private const val TAG = "DynamicBaseUrl"
    private const val FAKE_DYNAMIC_KEY = "PLACEHOLDER_DYNAMIC_KEY"
    private const val FAKE_DYNAMIC_SALT = "PLACEHOLDER_DYNAMIC_SALT"
    private const val FAKE_DYNAMIC_HMAC = "PLACEHOLDER_DYNAMIC_HMAC"

    /** 额外允许使用明文 http 的 host */
    private val ALLOW_EXTRA_PLAINTEXT_HOSTS: List<String> = emptyList()

    /**
     * Allows letters, digits, dots and hyphens, and the host must start and end with a letter or
     * digit: "a-b.com" matches, "-a.com" does not.
     */
    private val HOST_PATTERN = Regex("^[A-Za-z0-9]([A-Za-z0-9.\\-]*[A-Za-z0-9])?$")

    /**
     * Holds the normalized base ending in "/api/"; null means it is not loaded yet or was cleared.
     */
    @Volatile
    private var cached: String? = null

    @Volatile
    private var refreshed: Boolean = false

    /**
     * Serializes refresh so that concurrent callers cannot interleave cache and clearCachedDomain.
     */
    private val refreshMutex = Mutex()

    private val httpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    fun isReady(context: Context): Boolean {
        restoreCached(context)
        return !cached.isNullOrBlank()
    }

    /**
     * Returns an empty string when no base has been cached or persisted.
     */
    fun current(context: Context): String {
        restoreCached(context)
        return cached.orEmpty()
    }

    @VisibleForTesting
    fun decrypt(b64: String): String = decryptNativeOrJava(b64, deriveKeyNativeOrJava(ObfuscatedStrings.DYNAMIC_KEY_SALT, 16))

    /**
     * Returns true only when a usable domain was cached by this call.
     */
    suspend fun refresh(context: Context): Boolean = refreshMutex.withLock {
        withContext(Dispatchers.IO) {
            val bootstrap = "https://config.example/base.txt".trim()
            if (bootstrap.isEmpty()) {
                refreshed = true
                return@withContext false
            }

            val rawBody = try {
                doGet(bootstrap)
            } catch (e: Exception) {
                Log.w(TAG, "动态域名获取失败: ${e.message}")
                null
            }

            // Because the bootstrap itself came over https, a plain http domain it returns is
            // accepted without the trusted-host check.
            val isHttps = bootstrap.startsWith("https://", ignoreCase = true)
            var domain: String? = null
            if (!rawBody.isNullOrBlank()) {
                val decrypted = try {
                    decrypt(rawBody)
                } catch (e: Exception) {
                    Log.w(TAG, "动态域名解密失败(可能为明文), 尝试按明文使用")
                    null
                }
                if (decrypted != null) {
                    domain = decrypted
                } else {
                    val trimmed = rawBody.trim()
                    if (isUsableDomain(trimmed, isHttps)) domain = trimmed
                }
            }

            if (domain != null && isUsableDomain(domain, isHttps)) {
                cache(context, domain)
                refreshed = true
                return@withContext true
            } else {
                // Only a non-empty but unusable body clears the stored base; a network failure
                // gives a null body and keeps the previous base.
                if (!rawBody.isNullOrBlank()) clearCachedDomain(context)
                refreshed = true
                return@withContext false
            }
        }
    }

    private fun cache(context: Context, url: String) {
        val normalized = ensureApiBase(url)
        cached = normalized
        // The host is lowercased into verifiedHosts so that later plain-http candidates on the
        // same host pass isTrustedHost.
        runCatching { Uri.parse(normalized).host }.getOrNull()?.takeIf { it.isNotBlank() }?.let {
            verifiedHosts.add(it.lowercase())
        }
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString("dynamic_base_url", normalized)
            .putStringSet(KEY_VERIFIED_HOSTS, verifiedHosts.toSet())
            .apply()
        RetrofitClient.clearCache()
    }

    private const val KEY_VERIFIED_HOSTS = "dynamic_base_verified_hosts"

    /** 内置 BASE_URL 的 host 与额外允许的明文 host */
    private val trustedHosts: Set<String> by lazy {
        val set = mutableSetOf<String>()
        runCatching { Uri.parse(Constants.BASE_URL.trim()).host }.getOrNull()?.takeIf { it.isNotBlank() }?.let { set.add(it.lowercase()) }
        ALLOW_EXTRA_PLAINTEXT_HOSTS.mapTo(set) { it.lowercase() }
        set
    }

    /** 已验证的 host，持久化到 SharedPreferences */
    private val verifiedHosts: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private fun clearCachedDomain(context: Context) {
        cached = null
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .edit()
            .remove("dynamic_base_url")
            .apply()
        RetrofitClient.clearCache()
    }

    /** 解密：优先原生 AES-GCM，失败则 Java 回退 */
    private fun decryptNativeOrJava(b64: String, key: ByteArray): String {
        if (NativeCrypto.isAvailable()) {
            val plain = NativeCrypto.aesGcmDecrypt(b64, key)
            // An empty native result counts as failure, so the Java path runs on the same input.
            if (plain != null && plain.isNotEmpty()) return String(plain, Charsets.UTF_8)
            Log.w(TAG, "NativeCrypto.aesGcmDecrypt 返回 null/空, 回退 Java 实现")
        }
        val data = Base64.decode(b64, Base64.DEFAULT)
        // Requires the 12-byte IV plus at least one byte; bodies shorter than IV plus the 16-byte
        // tag still fail later in doFinal.
        require(data.size > 12) { "密文太短" }
        val iv = data.copyOfRange(0, 12)
        val ciphertext = data.copyOfRange(12, data.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }

    /** 派生密钥：优先原生 deriveKey，失败则 Java 回退 */
    private fun deriveKeyNativeOrJava(salt: String, keyLen: Int): ByteArray {
        if (NativeCrypto.isAvailable()) {
            val derived = NativeCrypto.deriveKey(salt, keyLen)
            if (derived != null && derived.isNotEmpty()) return derived
            Log.w(TAG, "NativeCrypto.deriveKey 返回 null/空, 回退 Java 实现")
        }
        // SHA-256 gives 32 bytes, so keyLen must be 32 or less; with 16 the first half is used.
        return MessageDigest.getInstance("SHA-256")
            .digest(salt.toByteArray(Charsets.UTF_8))
            .copyOfRange(0, keyLen)
    }

    /** GET 文本；使用 OkHttp。 */
    private fun doGet(bootstrap: String): String? {
        val request = Request.Builder().url(bootstrap).get().build()
        return try {
            // use closes the response; a non-2xx status yields null rather than an exception.
            httpClient.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) resp.body?.string()?.trim() else null
            }
        } catch (e: Exception) {
            Log.w(TAG, "doGet 请求失败: ${e.message}")
            null
        }
    }

    private fun ensureApiBase(url: String): String {
        var v = url.trim()
        if (!v.endsWith("/")) v = "$v/"
        if (!v.endsWith("/api/")) v += "api/"
        return v
    }

    private fun isTrustedHost(host: String): Boolean = host.lowercase() in trustedHosts || host.lowercase() in verifiedHosts

    /** 判断域名可用性：协议 + host 格式校验；https 或 isHttps 时直接放行，否则要求可信 host */
    private fun isUsableDomain(domain: String, isHttps: Boolean = false): Boolean {
        val v = domain.trim()
        val usedHttps = v.startsWith("https://", ignoreCase = true)
        // Checks run in this order: scheme, host present, host pattern, then the https exemptions,
        // and finally the trusted-host lookup for plain http.
        if (!v.startsWith("http://", ignoreCase = true) && !usedHttps) return false
        val host = runCatching { Uri.parse(v).host }.getOrNull()
        if (host.isNullOrBlank()) return false
        if (!HOST_PATTERN.matches(host)) return false
        if (usedHttps) return true
        if (isHttps) return true
        if (!isTrustedHost(host)) {
            Log.w(TAG, "拒绝使用非可信的明文域名: $host")
            return false
        }
        return true
    }

    private fun restoreCached(context: Context) {
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        // verifiedHosts 为空时从持久化数据与 BASE_URL 恢复
        if (verifiedHosts.isEmpty()) {
            prefs.getStringSet(KEY_VERIFIED_HOSTS, null)?.let { verifiedHosts.addAll(it) }
            runCatching { Uri.parse(Constants.BASE_URL.trim()).host }.getOrNull()?.takeIf { it.isNotBlank() }?.let {
                verifiedHosts.add(it.lowercase())
            }
        }
        if (cached == null) {
            // The stored value is normalized again when it is read.
            cached = prefs.getString("dynamic_base_url", null)?.let(::ensureApiBase)
        }
    }
}
