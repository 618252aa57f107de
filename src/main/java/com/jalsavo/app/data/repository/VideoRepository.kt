/*
 * Wraps the ApiService calls behind the video screens, turning most of them into Result values
 * with runCatching while rethrowing coroutine cancellation so that cancelling callers still works.
 * App config, day rankings and rank lists are cached in memory with expiry times. Each cache
 * checks once without its Mutex and again inside it, so callers queued behind a successful fetch
 * reuse its result. Danmaku loading reads the config first, then picks an episode link, builds a
 * request URL from danmakuBaseUrl, and downloads JSON with parseClient on the IO dispatcher.
 * fetchParseBody downloads a parse response and extractPlayUrl pulls a playable URL out of it.
 */
package com.jalsavo.app.data.repository

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jalsavo.app.data.api.ApiService
import com.jalsavo.app.data.model.AppConfig
import com.jalsavo.app.data.model.DanmakuItem
import com.jalsavo.app.data.model.DanmakuResponse
import com.jalsavo.app.data.model.Video
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.player.ServerConfig
import com.jalsavo.app.utils.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Singleton
class VideoRepository @Inject constructor(
    private val api: ApiService,
    @ApplicationContext private val appContext: Context
) {
    /**
     * Volatile so the fast path in getAppConfig, which reads outside configMutex, sees values
     * written under the lock.
     */
    @Volatile private var cachedAppConfig: AppConfig? = null
    /**
     * Epoch millis after which the cached config counts as stale; 0 makes the next getAppConfig
     * call fetch again.
     */
    @Volatile private var configCacheExpireAt: Long = 0L

    /**
     * PUBLICATION mode lets racing threads each build a Gson, but only the first stored instance
     * is kept and returned.
     */
    internal val gson: Gson by lazy(LazyThreadSafetyMode.PUBLICATION) { Gson() }

    init {
        // 注册回调：使 AppConfig 缓存失效并立即重新拉取
        ServerConfig.instance.setHandler {
            // Setting 0 makes the `now < configCacheExpireAt` checks in getAppConfig fail.
            configCacheExpireAt = 0L // 强制下次重新拉取
            getAppConfig()
            true
        }
    }

    private val configMutex = Mutex()
    private val dayRankCache = java.util.concurrent.ConcurrentHashMap<Int, DayRankCacheEntry>()
    private val dayRankMutex = Mutex()
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. 30 minutes.
     */
    private val dayRankCacheTtlMs = 30 * 60 * 1000L

    private val rankCache = java.util.concurrent.ConcurrentHashMap<String, RankCacheEntry>()
    private val rankMutex = Mutex()
    /**
     * 5 * 60 * 1000 = 300,000 ms, i.e. 5 minutes.
     */
    private val rankCacheTtlMs = 5 * 60 * 1000L

    /**
     * One client shared by the danmaku download and fetchParseBody.
     */
    internal val parseClient: OkHttpClient by lazy { OkHttpClient() }

    suspend fun getAppConfig(): AppConfig {
        val now = System.currentTimeMillis()
        val cached = cachedAppConfig
        if (cached != null && now < configCacheExpireAt) return cached
        configMutex.withLock {
            val lockedNow = System.currentTimeMillis()
            // Second check under the lock: another caller may have refreshed the config while this
            // one waited.
            if (cachedAppConfig != null && lockedNow < configCacheExpireAt) return cachedAppConfig!!
            try {
                val res = api.getAppConfig()
                // A response with null data still caches a default AppConfig.
                cachedAppConfig = res.data ?: AppConfig()
                // 将配置交给播放器侧保存
                val cfg = cachedAppConfig!!
                ServerConfig.instance.saveConfig(
                    appContext,
                    cfg.jpysBase,
                    cfg.jpysKey
                )
                // The expiry moves forward only after a successful fetch, so after a failure the
                // next call tries again.
                configCacheExpireAt = lockedNow + 30 * 60 * 1000L
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {}
            return cachedAppConfig ?: AppConfig()
        }
    }

    /**
     * runCatching also catches CancellationException, so onFailure rethrows it; any other error
     * comes back as Result.failure. The wrappers below follow the same pattern.
     */
    suspend fun getRecommend(limit: Int = 6) = runCatching {
        api.getRecommend(limit)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getBanners(position: String = "home") = runCatching {
        api.getBanners(position)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getVideoList(
        page: Int = 1,
        pageSize: Int = Constants.DEFAULT_PAGE_SIZE,
        typeId: Int? = null,
        order: String = "new"
    ) = runCatching {
        api.getVideoList(page, pageSize, typeId, order)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getVideoDetail(vodId: Int) = runCatching {
        api.getVideoDetail(vodId)
    }.onFailure { if (it is CancellationException) throw it }

    private data class DayRankCacheEntry(val list: List<Video>, val expireAt: Long)

    suspend fun getDayRankRecommendations(typeId: Int?): List<Video>? {
        /**
         * A null typeId and 0 share cache key 0.
         */
        val key = typeId ?: 0
        val now = System.currentTimeMillis()
        val cached = dayRankCache[key]
        if (cached != null && now < cached.expireAt) return cached.list

        dayRankMutex.withLock {
            val lockedNow = System.currentTimeMillis()
            val lockedEntry = dayRankCache[key]
            if (lockedEntry != null && lockedNow < lockedEntry.expireAt) return lockedEntry.list
            // Only a positive typeId is sent, so null, 0 or negative all ask for every type; the
            // top 10 come back with order "app_day".
            val res = getVideoList(page = 1, pageSize = 10, typeId = typeId.takeIf { it != null && it > 0 }, order = "app_day").getOrNull()
            val page = res?.data
            val list = page?.list ?: emptyList()
            // Empty or failed results are never cached, so the next call fetches again.
            if (list.isNotEmpty()) {
                dayRankCache[key] = DayRankCacheEntry(list, lockedNow + dayRankCacheTtlMs)
            }
            // After a failed fetch this returns an expired entry for the key if one exists,
            // otherwise null.
            return dayRankCache[key]?.list
        }
    }

    /** forceRefresh=true 时跳过缓存 */
    suspend fun getRankList(order: String, typeId: Int?, forceRefresh: Boolean = false): List<Video>? {
        // For example, order "hot" with typeId null gives the key "hot|0".
        val key = "$order|${typeId ?: 0}"
        val now = System.currentTimeMillis()
        if (!forceRefresh) {
            rankCache[key]?.let { entry ->
                if (now < entry.expireAt) return entry.list
            }
        }
        rankMutex.withLock {
            val lockedNow = System.currentTimeMillis()
            // forceRefresh skips both cache checks but still waits on rankMutex, so refreshes
            // never overlap.
            if (!forceRefresh) {
                rankCache[key]?.let { entry ->
                    if (lockedNow < entry.expireAt) return entry.list
                }
            }
            val res = getVideoList(page = 1, pageSize = 30, typeId = typeId.takeIf { it != null && it > 0 }, order = order).getOrNull()
            val page = res?.data
            val list = page?.list ?: emptyList()
            if (list.isNotEmpty()) {
                rankCache[key] = RankCacheEntry(list, lockedNow + rankCacheTtlMs)
            }
            // As with day ranks, a failed fetch falls back to any older entry for this key, or
            // null.
            return rankCache[key]?.list
        }
    }

    private data class RankCacheEntry(val list: List<Video>, val expireAt: Long)

    suspend fun searchVideos(keyword: String, page: Int = 1, pageSize: Int = Constants.DEFAULT_PAGE_SIZE) = runCatching {
        api.searchVideos(keyword, page, pageSize)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getCategories(parentId: Int? = null) = runCatching {
        api.getCategories(parentId)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getFilterOptions(typeId: Int? = null) = runCatching {
        api.getFilterOptions(typeId)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun filterVideos(params: Map<String, String>) = runCatching {
        api.filterVideos(params)
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun getPlayerSources() = runCatching {
        api.getPlayerSources()
    }.onFailure { if (it is CancellationException) throw it }

    suspend fun resolvePlayUrl(parseApi: String, url: String, token: String = "") = runCatching {
        val params = hashMapOf<String, String>(
            "parse_api" to parseApi,
            "url" to url
        )
        // The token parameter is added only when it is not blank.
        if (token.isNotBlank()) params["token"] = token
        api.resolvePlayUrl(params)
    }.onFailure { if (it is CancellationException) throw it }

    /**
     * 获取弹幕列表。根据 [sourceIdx] / [epIdx] 自动解析弹幕 URL，
     * 通过 danmaku_base_url 加载并解析弹幕。
     */
    suspend fun fetchDanmaku(
        detail: VideoDetail?,
        sourceIdx: Int,
        epIdx: Int
    ): List<com.jalsavo.app.data.model.DanmakuItem> {
        if (detail == null) return emptyList()
        val cfg = getAppConfig()
        // Without a configured base URL no danmaku request is made.
        if (cfg.danmakuBaseUrl.trim().isBlank()) return emptyList()
        val danmakuUrl = buildDanmakuUrl(detail, sourceIdx, epIdx, cfg) ?: return emptyList()
        val res = try {
            withContext(Dispatchers.IO) {
                val request = Request.Builder().url(danmakuUrl).build()
                // The body is read inside use so the response is closed; a missing body gives
                // null.
                val drContent = parseClient.newCall(request).execute().use { it.body?.string() }
                // Gson returns null for null input, which ends in an empty list below.
                gson.fromJson(drContent, DanmakuResponse::class.java)
            }
        } catch (e: CancellationException) { throw e } catch (_: Exception) { null }
        if (res == null) return emptyList()
        val list = res.danmuku ?: return emptyList()
        // System display density, taken from the system resources rather than appContext.
        val density = Resources.getSystem().displayMetrics.density
        // Splits on both ASCII and full-width commas. For example, "a, b，c" gives [a, b, c].
        val blockWords = cfg.danmakuBlockWords.split(',', '，').map { it.trim() }.filter { it.isNotEmpty() }
        return withContext(Dispatchers.IO) {
            // 每行依次为：时间、类型、颜色、作者、文本；命中屏蔽词的弹幕丢弃
            parseDanmakuItems(list, blockWords, this@VideoRepository, density)
        }
    }

    private fun buildDanmakuUrl(detail: VideoDetail, sourceIdx: Int, epIdx: Int, cfg: AppConfig): String? {
        // This repeats the caller's check so the method also works on its own.
        if (cfg.danmakuBaseUrl.isBlank()) return null
        val danmakuRaw = pickDanmakuUrl(detail, sourceIdx, epIdx, cfg.danmakuSourcePriority)
        if (danmakuRaw.isBlank()) return null
        val base = cfg.danmakuBaseUrl.trim()
        // The whole episode link is URL-encoded so it fits in one query parameter.
        val encoded = URLEncoder.encode(danmakuRaw, "UTF-8")
        val full = base.trimEnd('/')
        // With base B: "B?url=x&k=1" becomes "B?url=ENC&k=1", "B?k=1" becomes "B?k=1&url=ENC", and
        // "B/" becomes "B/?url=ENC".
        return if (full.contains("?")) {
            if (full.contains("url=")) full.replace(Regex("url=[^&]*"), "url=$encoded")
            else "$full&url=$encoded"
        } else {
            "$full/?url=$encoded"
        }
    }

    private fun isDanmakuRecognizable(url: String): Boolean {
        // Only http and https links count, in any letter case.
        val u = url.trim().lowercase()
        return u.startsWith("http://") || u.startsWith("https://")
    }

    /** 解析弹幕颜色，空值或无法解析时返回白色（-1） */
    internal fun parseDanmakuColor(raw: String?): Int {
        // -1 is 0xFFFFFFFF as ARGB, which is opaque white.
        if (raw.isNullOrBlank()) return -1
        return try {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name and throws
            // IllegalArgumentException otherwise.
            Color.parseColor(raw.trim())
        } catch (_: Exception) {
            -1
        }
    }

    /**
     * 选取弹幕URL：优先使用当前集数自带的弹幕链接，其次按 danmakuRank 升序遍历其它线路。
     */
    private fun pickDanmakuUrl(detail: VideoDetail, sourceIdx: Int, epIdx: Int, priority: String): String {
        val sources = detail.playSources
        if (sources.isEmpty()) return ""
        val curSource = sources.getOrNull(sourceIdx)
        val curEp = curSource?.episodes?.getOrNull(epIdx)
        // 当前集数链接：danmakuRank >= 0 表示可用
        val curLink = (curEp?.url ?: "").trim()
        // The current episode's own link is used only if its source has a non-negative danmakuRank
        // and the link is http(s).
        if (curSource != null && curSource.danmakuRank >= 0 && curLink.isNotEmpty() && isDanmakuRecognizable(curLink)) return curLink
        // 按 danmakuRank 排序其它可用线路
        val candidates = sources.withIndex()
            .mapNotNull { (i, s) -> if (i != sourceIdx && s.danmakuRank >= 0) i to s.danmakuRank else null }
            .sortedBy { it.second }
        for ((i, _) in candidates) {
            // The same episode index is looked up in each candidate source; sources with fewer
            // episodes are skipped.
            val link = sources[i].episodes.getOrNull(epIdx)?.url ?: ""
            val trimmed = link.trim()
            if (trimmed.isNotEmpty() && isDanmakuRecognizable(trimmed)) return trimmed
        }
        // Fallback is the current link even if it is empty or not http(s); buildDanmakuUrl then
        // returns null when it is blank.
        return curLink
    }

    suspend fun reportClick(vodId: Int) {
        // Non-positive ids are not reported.
        if (vodId <= 0) return
        // Report failures are ignored; only cancellation propagates.
        runCatching { api.reportVideoClick(mapOf("vod_id" to vodId)) }
            .onFailure { if (it is CancellationException) throw it }
    }

    suspend fun fetchParseBody(fullUrl: String, userAgent: String = ""): Result<String> {
        return runCatching {
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val builder = Request.Builder().url(fullUrl)
                // The User-Agent header is set only when one is given.
                if (userAgent.isNotBlank()) builder.header("User-Agent", userAgent)
                // A missing body gives an empty string instead of null.
                parseClient.newCall(builder.build()).execute().use { it.body?.string().orEmpty() }
            }
        }.onFailure { if (it is CancellationException) throw it }
    }

    fun extractPlayUrl(body: String?, linkFeatures: List<String>?): String? {
        if (body.isNullOrBlank()) return null
        val trimmed = body.trim()
        // 尝试 JSON 解析
        try {
            // asJsonObject throws for arrays, primitives or non-JSON text, which jumps to the
            // regex fallback below.
            val obj = JsonParser.parseString(trimmed).asJsonObject
            // Keys are tried in this order, and only a string value starting with "http" is
            // accepted.
            for (key in listOf("url", "play_url", "playurl")) {
                val el = obj.get(key)
                if (el != null && el.isJsonPrimitive && el.asString.startsWith("http")) {
                    return el.asString
                }
            }
            // Next, data may itself be a URL string or an object with its own url field.
            val dataEl = obj.get("data")
            when {
                dataEl != null && dataEl.isJsonPrimitive && dataEl.asString.startsWith("http") ->
                    return dataEl.asString
                dataEl != null && dataEl.isJsonObject -> {
                    val urlEl = dataEl.asJsonObject.get("url")
                    if (urlEl != null && urlEl.isJsonPrimitive && urlEl.asString.startsWith("http"))
                        return urlEl.asString
                }
            }
        } catch (e: CancellationException) { throw e } catch (_: Throwable) { }
        // 降级：正则提取 URL
        val features = linkFeatures?.filter { it.isNotBlank() }?.takeIf { it.isNotEmpty() } ?: listOf(".m3u8", ".mp4")
        // A match stops at whitespace, quotes, angle brackets or a backslash.
        val regex = Regex("https?://[^\\s\"'<>\\\\]+", RegexOption.IGNORE_CASE)
        regex.findAll(trimmed).forEach { match ->
            val lower = match.value.lowercase()
            for (feature in features) {
                // Features match case-insensitively, and the first URL in the text that has any
                // feature wins.
                if (lower.contains(feature.lowercase())) {
                    // Trailing brackets and quotes are dropped, so "…/a.m3u8)" becomes "…/a.m3u8".
                    return match.value.trimEnd(')', ']', '}', '\'', '"')
                }
            }
        }
        return null
    }

}
