/*
 * Finds a video's width-to-height ratio from its URL and caches each result for 30 minutes. On a
 * cache miss, resolveRatio calls probeOnIo, which runs on the IO dispatcher inside a 4000 ms
 * withTimeout. URLs ending in m3u8 are first read as playlist text for a RESOLUTION attribute,
 * falling back to MediaMetadataRetriever, while other URLs go straight to the retriever. Every
 * failure becomes null, and that null is cached too, so a failing URL is not probed again until
 * its entry expires.
 */
package app.playback

import android.media.MediaMetadataRetriever
import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * 视频宽高比探测：解析 m3u8 中的 RESOLUTION，或用 MediaMetadataRetriever 取 width/height。
 */
object VideoRatioHelper {

    /**
     * A null ratio marks a failed probe; expiresAt is an absolute wall-clock time in milliseconds.
     */
    private class CachedRatio(val ratio: Float?, val expiresAt: Long)
    /**
     * A concurrent map, because resolveRatio may run from several coroutines at once.
     */
    private val cache = ConcurrentHashMap<String, CachedRatio>()

    private fun parseM3u8Ratio(url: String): Float? {
        return try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.requestMethod = "GET"
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux)")
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8)).use { r ->
                val content = r.readText()
                // Only the first match counts, so in a playlist listing several variants the first
                // one listed decides; "RESOLUTION=1920x1080" gives about 1.78.
                val regex = Regex("RESOLUTION=(\\d+)x(\\d+)")
                val match = regex.find(content) ?: return null
                val w = match.groupValues[1].toFloatOrNull() ?: return null
                val h = match.groupValues[2].toFloatOrNull() ?: return null
                // A zero height yields null instead of an infinite ratio.
                if (h > 0) w / h else null
            }
        } catch (e: Exception) {
            Log.w("VideoRatioHelper", "m3u8 probe failed: ${e.message}")
            null
        }
    }

    private fun readMetadataRatio(url: String): Float? {
        val mmr = MediaMetadataRetriever()
        return try {
            mmr.setDataSource(url, HashMap<String, String>())
            val w = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
            val h = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
            if (w != null && h != null && w > 0 && h > 0) {
                w.toFloat() / h
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w("VideoRatioHelper", "metadata probe failed: ${e.message}")
            null
        } finally {
            // The retriever is released on every path, and runCatching swallows any error thrown
            // by release itself.
            runCatching { mmr.release() }
        }
    }

    private suspend fun probeOnIo(url: String): Float? = withContext(Dispatchers.IO) {
        if (url.isBlank()) return@withContext null
        try {
            withTimeout(4000) {
                // A URL with a query, such as ".m3u8?t=1", does not match and goes straight to the
                // metadata retriever.
                if (url.endsWith("m3u8", ignoreCase = true)) {
                    parseM3u8Ratio(url) ?: readMetadataRatio(url)
                } else {
                    readMetadataRatio(url)
                }
            }
        } catch (e: Exception) {
            Log.w("VideoRatioHelper", "probe failed: ${e.message}")
            null
        }
    }

    private fun cacheRatio(url: String, ratio: Float?) {
        // Reaching 256 entries empties the entire cache rather than evicting single entries.
        if (cache.size >= 256) {
            cache.clear()
        }
        // 30 * 60_000 is 1,800,000 ms, which is 30 minutes from the time of the probe.
        cache[url] = CachedRatio(ratio, System.currentTimeMillis() + 30 * 60_000L)
    }

    suspend fun resolveRatio(url: String): Float? {
        // Blank URLs return null without probing or being cached.
        if (url.isBlank()) return null
        val now = System.currentTimeMillis()
        val hit = cache[url]
        // 未过期的缓存（包括探测失败的 null 结果）直接返回
        if (hit != null && now < hit.expiresAt) return hit.ratio
        val ratio = probeOnIo(url)
        cacheRatio(url, ratio)
        return ratio
    }
}
