package com.jalsavo.app.player

import android.util.Log
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Jpys 播放解析器 - 实现加密签名与重试逻辑
 */
object PlayResolver {

    /**
     * Built on first use and shared. Automatic redirects are off so fetchWithRedirects controls
     * them, and callTimeout caps each whole call at 15 seconds.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .followRedirects(false)
            .followSslRedirects(false)
            .build()
    }

    /**
     * These are getters, not stored values, so each attempt in resolve reads whatever ServerConfig
     * holds at that moment, including after checkAvailability runs.
     */
    private val baseUrl: String get() = ServerConfig.instance.baseUrl
    private val appKey: String get() = ServerConfig.instance.apiKey

    private val maxRetries = 3

    private fun buildHeaders(sign: String, t: String): Map<String, String> {
        return mapOf(
            "sign" to sign,
            "T" to t,
            "Deviceid" to "Deviceid",
            "User-Agent" to "Mozilla/5.0 (Linux; Android 12; M2012K10C) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36",
            "Accept" to "application/json",
            "Origin" to baseUrl,
            "Referer" to "$baseUrl/"
        )
    }

    /**
     * Follows at most maxRedirects 3xx hops and closes each intermediate response. Once the limit
     * is reached, the last 3xx response is returned unchanged, and the caller must close whatever
     * comes back.
     */
    private fun fetchWithRedirects(url: String, headers: Map<String, String>, maxRedirects: Int = 3): Response {
        var currentUrl = url
        var redirectCount = 0
        var response = executeRequest(currentUrl, headers)

        while (response.code in 300..399 && redirectCount < maxRedirects) {
            val location = response.header("Location")
            response.close()
            // 没有跳转地址时重新请求当前地址
            if (location.isNullOrBlank()) return executeRequest(currentUrl, headers)

            // A relative Location is resolved against the current URL, so "../b" drops the last
            // two path segments, while an absolute one replaces the URL outright.
            currentUrl = if (location.startsWith("http://") || location.startsWith("https://")) {
                location
            } else {
                val base = URL(currentUrl)
                URL(base, location).toString()
            }
            redirectCount++
            response = executeRequest(currentUrl, headers)
        }
        return response
    }

    private fun executeRequest(url: String, headers: Map<String, String>): Response {
        val requestBuilder = Request.Builder().url(url)
        headers.forEach { (key, value) ->
            requestBuilder.header(key, value)
        }
        return client.newCall(requestBuilder.build()).execute()
    }

    /**
     * Each digest byte becomes two lowercase hex digits, so MD5 yields 32 characters and SHA-1
     * yields 40.
     */
    private fun md5Hex(s: String): String {
        val md = MessageDigest.getInstance("MD5")
        val bytes = md.digest(s.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    private fun sha1Hex(s: String): String {
        val md = MessageDigest.getInstance("SHA-1")
        val bytes = md.digest(s.toByteArray(Charsets.UTF_8))
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * Returns true on the first 2xx answer. Exceptions count as a failed attempt, and attempts are
     * spaced 400 ms apart with no pause after the last.
     */
    private fun probeUrl(url: String, attempts: Int): Boolean {
        val headers = mapOf(
            "User-Agent" to "Mozilla/5.0 (Linux; Android 12; M2012K10C) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36",
            "Referer" to "$baseUrl/"
        )
        repeat(attempts) { i ->
            try {
                val response = fetchWithRedirects(url, headers)
                if (response.use { it.isSuccessful }) return true
            } catch (ignored: Throwable) { }
            if (i < attempts - 1) {
                Thread.sleep(400)
            }
        }
        return false
    }

    fun isJpUrl(url: String): Boolean = url.startsWith("jp://", ignoreCase = true)

    suspend fun resolve(url: String): PlayUrlResolver.ResolveOutcome = withContext(Dispatchers.IO) {
        val raw = url.substring(url.indexOf("jp://", ignoreCase = true).let { if (it < 0) 0 else it + 5 }).substringBefore('?')
        val freshRaw = generateSequence(raw) { str ->
            if (str.startsWith("jp://", ignoreCase = true)) str.drop(5) else null
        }.last() // 消除极端情况下的多个前缀

        val parts = freshRaw.split('/').filter { it.isNotBlank() }
        if (parts.size < 2) return@withContext PlayUrlResolver.ResolveOutcome(url, false, "播放地址格式错误")

        val id = parts[0].trim()
        val nid = parts[1].trim()
        // Both ids must be all digits. Note that all() is true for an empty string.
        if (!id.all { it.isDigit() } || !nid.all { it.isDigit() }) {
            return@withContext PlayUrlResolver.ResolveOutcome(url, false, "播放地址格式错误")
        }

        var lastError = "解析接口请求失败"
        var hasRefreshed = false

        repeat(maxRetries) { attempt ->
            val ts = System.currentTimeMillis().toString()
            val apiUrl = "$baseUrl/api/mw-movie/anonymous/v2/video/episode/url?id=$id&nid=$nid"
            val signInner = "id=$id&nid=$nid&key=$appKey&t=$ts"
            // The digest runs over "id=..&nid=..&key=..&t=..", and the same ts goes in the T
            // header so the server can rebuild it.
            val sign = sha1Hex(md5Hex(signInner))
            val headers = buildHeaders(sign, ts)

            var responseBody = ""
            var statusCode: Int? = null

            try {
                fetchWithRedirects(apiUrl, headers).use { response ->
                    statusCode = response.code
                    if (!response.isSuccessful) {
                        lastError = "解析接口请求失败(HTTP ${response.code})"
                    } else {
                        // A missing body becomes an empty string, which JSONObject then rejects,
                        // leaving urlList null.
                        responseBody = response.body?.string().orEmpty()
                    }
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so that coroutine cancellation is not turned into a
                // retry.
                if (e is CancellationException) throw e
                Log.w("JpysPlayResolver", "请求播放接口失败(第${attempt+1}次): ${e.message}")
                lastError = "解析异常，请稍后重试"
                responseBody = ""
            }

            var urlList: JSONArray? = null
            try {
                val root = JSONObject(responseBody)
                // Non-2xx replies and exceptions leave the body empty, so they land here as a
                // parse failure. A 2xx reply that cannot be parsed keeps the previous lastError.
                urlList = root.optJSONObject("data")?.optJSONArray("list")
            } catch (ignored: Throwable) { }

            if (urlList != null && urlList.length() > 0) {
                val parsedList = mutableListOf<Pair<Int, String>>()
                for (i in 0 until urlList.length()) {
                    val item = urlList.optJSONObject(i) ?: continue
                    val playUrl = item.optString("url")
                    if (playUrl.isNotBlank()) {
                        // Entries without a resolution count as 0, and entries with a blank url
                        // are skipped.
                        parsedList.add(item.optInt("resolution", 0) to playUrl)
                    }
                }
                
                if (parsedList.isNotEmpty()) {
                    // The sort is stable, so with resolutions 720, 1080 and 0 the 1080 entry wins,
                    // and ties keep their list order.
                    parsedList.sortByDescending { it.first }
                    val best = parsedList.first()
                    val bestUrl = best.second
                    
                    probeUrl(bestUrl, 1)
                    
                    return@withContext PlayUrlResolver.ResolveOutcome(
                        url = bestUrl,
                        success = true
                    )
                }
            }

            // 鉴权过期自动刷新重试一次
            if (!hasRefreshed && (statusCode == 401 || statusCode == 403)) {
                // The refresh happens only once per resolve call, even if several attempts return
                // 401 or 403.
                hasRefreshed = true
                ServerConfig.instance.checkAvailability()
            }

            if (attempt < maxRetries - 1) {
                Thread.sleep(300)
            }
        }

        // On failure the original input url is returned, not the stripped path.
        return@withContext PlayUrlResolver.ResolveOutcome(
            url = url,
            success = false,
            message = lastError
        )
    }
}
