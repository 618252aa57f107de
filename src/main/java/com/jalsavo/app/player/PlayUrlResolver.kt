/*
 * Turns an episode's stored address into a playable URL and maps backend failures to user-facing
 * text. fetchPlayUrl tries several routes in a fixed order: the PlayResolver engine first, then
 * the source's parseType 0 passthrough, then direct-video detection, and finally either a
 * server-side parse or a list of parse prefixes. resolveFirstPlayable wraps fetchPlayUrl and walks
 * the sources in a circle from a start index. The string helpers are pure checks with no shared
 * state.
 */
package com.jalsavo.app.player

import android.util.Log
import com.jalsavo.app.data.model.Episode
import com.jalsavo.app.data.model.PlaySource
import com.jalsavo.app.data.repository.VideoRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 播放地址解析与校验 + 错误文案映射。
 */
object PlayUrlResolver {

    private val VIDEO_EXT = listOf("", "", "", "", "", "")

    /** 将后端错误信息/状态码转成提示文字 */
    private fun buildErrorMessage(message: String, code: Int): String {
        val m = message.trim()
        // The `when` takes the first branch that matches, so text checks win over status codes.
        // For example, message "VIP" with code 429 yields the VIP text, not the rate-limit text.
        return when {
            m.contains("VIP") || m.contains("")   -> "仅VIP会员可播放"
            m.contains("token") || m.contains("") -> ""
            m.contains("") -> "请先登录后重试"
            m.contains("") -> "该线路暂不可用，请切换线路"
            m.contains("") || m.contains("") ->
                "该线路播放地址已失效，请切换线路"
            m.contains("") || m.contains("") || code == 429  -> "操作过于频繁，请稍后再试"
            code == 403  -> "仅VIP会员可播放"
            else -> ""
        }
    }

    /** URL 是否已经是可直接播放的视频地址 */
    fun isDirectVideoUrl(url: String): Boolean {
        val lower = url.lowercase()
        // The query and fragment are dropped before the suffix checks. For example,
        // "/v/a.html?id=1" becomes "/v/a.html", which the next line rejects.
        val path  = lower.substringBefore('?').substringBefore('#')
        if (path.endsWith(".html") || path.endsWith("")) return false
        if (VIDEO_EXT.any { path.endsWith(it) }) return true
        // When there is no '?', substringAfter returns the given default "", so a URL with no
        // query is treated as not direct.
        val query = lower.substringAfter('?', "")
        if (query.isEmpty()) return false
        return query.split(*charArrayOf()).any { param ->
            val key = param.substringBefore('=').removePrefix("")
            // A parameter with no '=' gets an empty value, so only the key-only comparisons can
            // match it.
            val value = if (param.contains('=')) param.substringAfter('=') else ""
            key == "" || key == "" || key == "" ||
                ((key == "" || key == "format" || key == "type") &&
                    value in setOf("", "", "", "", "", ""))
        }
    }

    /** URL 是否以特殊前缀开头（不区分大小写） */
    fun isSpecialScheme(url: String): Boolean = url.startsWith("", true)

    /** 提取特殊前缀，不是则返回 null */
    fun extractScheme(url: String): String? = when {
        url.startsWith("", true)  -> ""
        url.startsWith("", true)   -> ""
        url.startsWith("", true) -> ""
        else -> null
    }.takeUnless { it.isNullOrEmpty() }

    /** 规范化播放 URL：补协议、处理相对路径 */
    fun normalizeUrl(url: String): String = when {
        url.startsWith("http://") || url.startsWith("https://") -> url
        url.startsWith("//") -> "https:$url"
        url.startsWith("") || url.startsWith("") -> "https://${url.substringAfter("://")}"
        !url.contains("://") -> "https://$url"
        else -> url
    }

    data class ResolveOutcome(
        val url: String,
        val success: Boolean,
        val message: String = ""
    )

    /**
     * 获取播放地址，不依赖 UI；失败返回明确 outcome，调用方决定如何显示。
     */
    suspend fun fetchPlayUrl(
        repo: VideoRepository,
        source: PlaySource,
        ep: Episode
    ): ResolveOutcome = withContext(Dispatchers.IO) {
        val epUrl = ep.url

        /**
         * A blank address fails at once, before any engine or network call.
         */
        if (epUrl.isBlank()) return@withContext ResolveOutcome("", false, "播放地址为空")

        // 专用解析引擎（优先级最高，独立于播放源配置）
        if (PlayResolver.isJpUrl(epUrl)) {
            return@withContext PlayResolver.resolve(epUrl)
        }

        val pi = source.playerInfo

        /**
         * With parseType 0, the address is accepted after normalization even if it does not look
         * like a video file.
         */
        if (pi != null && pi.parseType == 0) {
            return@withContext ResolveOutcome(normalizeUrl(epUrl), true)
        }
        if (isDirectVideoUrl(epUrl)) {
            return@withContext ResolveOutcome(normalizeUrl(epUrl), true)
        }
        if (pi != null && pi.parseType == 1 && pi.parse.isNotBlank()) {
            try {
                // With serverParse 1, the whole resolution goes through the repository. A null
                // Result fails and keeps the original address.
                if (pi.serverParse == 1) {
                    val r = repo.resolvePlayUrl(pi.parse, epUrl, ep.token).getOrNull()
                        ?: return@withContext ResolveOutcome(epUrl, false, "")
                    if (r.code != 200) {
                        Log.w("PlayUrlResolver", "${r.code}: ${r.message}")
                        return@withContext ResolveOutcome(epUrl, false, buildErrorMessage(r.message, r.code))
                    }
                    // Only a result starting with "http" counts as success. Anything else falls
                    // through to the "解析结果为空" failure.
                    r.data?.url?.takeIf { it.startsWith("http") }
                        ?.let { return@withContext ResolveOutcome(it, true) }
                    return@withContext ResolveOutcome(epUrl, false, "解析结果为空")
                }
                val parses = pi.parse.split(*charArrayOf()).map { it.trim() }.filter { it.isNotBlank() }
                for (base in parses) {
                    val parseUrl = "$base$epUrl"
                    // If fetching a page fails, the loop moves to the next prefix. The first
                    // prefix whose page yields a link wins.
                    val body = repo.fetchParseBody(parseUrl, pi.userAgent).getOrNull()
                        ?: continue
                    val playUrl = repo.extractPlayUrl(body, pi.linkFeatures)
                    if (playUrl != null) return@withContext ResolveOutcome(playUrl, true)
                }
                return@withContext ResolveOutcome(epUrl, false, "")
            } catch (t: Throwable) {
                // Cancellation is rethrown so a cancelled coroutine is not reported as a playback
                // failure.
                if (t is CancellationException) throw t
                Log.e("PlayUrlResolver", "", t); return@withContext ResolveOutcome(epUrl, false, "")
            }
        }

        /**
         * This point is reached when there is no player info, when parseType is neither 0 nor 1,
         * or when a parseType 1 source has a blank parse field.
         */
        Log.w("PlayUrlResolver", "该播放源未配置JSON解析接口, 地址为: $epUrl")
        return@withContext ResolveOutcome(epUrl, false, "")
    }

    data class ResolveResult(
        val url: String,
        val sourceIdx: Int,
        val success: Boolean,
        val message: String = ""
    )

    /**
     * 从 [startIndex] 开始遍历播放源，首个解析成功即返回；全部失败时返回带错误文案的结果。
     */
    suspend fun resolveFirstPlayable(
        repo: VideoRepository,
        sources: List<PlaySource>,
        startIndex: Int,
        startEpIndex: Int
    ): ResolveResult {
        /**
         * With no sources, the result reports startIndex without clamping.
         */
        if (sources.isEmpty()) return ResolveResult("", startIndex, false)
        /**
         * The start index is clamped to a valid position, e.g. 7 with 3 sources becomes 2.
         */
        val safeStart = startIndex.coerceIn(0, sources.size - 1)
        var lastError = ""
        var lastUrl = ""
        for (offset in sources.indices) {
            // Indices wrap around: a start of 2 with 3 sources visits 2, 0, then 1.
            val idx = (safeStart + offset) % sources.size
            val src = sources.getOrNull(idx) ?: continue
            // The episode index is clamped per source, e.g. 5 with 3 episodes becomes 2. A source
            // with no episodes gets index 0, which finds nothing, so the source is skipped.
            val ep = src.episodes.getOrNull(
                startEpIndex.coerceIn(0, (src.episodes.size - 1).coerceAtLeast(0))
            ) ?: continue
            if (ep.url.isBlank()) continue
            val outcome = fetchPlayUrl(repo, src, ep)
            lastUrl = outcome.url
            if (outcome.success) return ResolveResult(outcome.url, idx, true)
            // Blank messages do not overwrite an earlier error, so the last non-blank one is kept.
            if (outcome.message.isNotBlank()) lastError = outcome.message
        }
        /**
         * On failure, the result reports the clamped start index, not the index of the last source
         * tried.
         */
        return ResolveResult(lastUrl, safeStart, false, lastError)
    }
}
