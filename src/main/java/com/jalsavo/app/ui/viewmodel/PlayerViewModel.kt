/*
 * Holds the playback screen's state for one video in a single PlayerState LiveData. load fetches
 * the detail, reusing it for the same vodId, clamps the requested source and episode indices, then
 * calls resolveCurrentUrl to choose how to get a playable URL. Resolution prefers a downloaded
 * local playlist, then applies the VIP gate, then sends the episode URL to the JP resolver, to
 * direct normalisation or to a JSON parse interface. Each asynchronous path checks
 * resolveGeneration, so only the newest request writes its result. Failed sources collect in
 * failedSourceIndices, which the three switch methods use to rotate to an untried source. After a
 * load or an episode switch the watch history is reported, and only on success is it mirrored
 * locally.
 */
package com.jalsavo.app.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.model.DanmakuItem
import com.jalsavo.app.data.model.Episode
import com.jalsavo.app.data.model.PlayerInfo
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.player.PlayResolver
import com.jalsavo.app.utils.LocalHistoryManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 播放页数据与解析状态：
 *   [PlayerState] 单一状态源 —— 详情/选中源集/解析后地址/加载状态/错误/自动换源
 *   都收口在一个对象里；UI 观察 [state]。
 *
 *   `resolveCurrentUrl` 按播放源配置选择解析路径，并用解析代际丢弃过期的解析结果。
 *
 *   手动换源/换集清空 failedSourceIndices + allSourcesFailed；
 *   每次 reportWatchHistory 成功后写本地历史镜像。
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val videoRepository: VideoRepository,
    internal val userRepository: UserRepository,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * Immutable snapshot. Every writer copies the current value, so fields it does not name carry
     * over. currentSourceIdx indexes detail.playSources, and currentEpIdx indexes that source's
     * episodes.
     */
    data class PlayerState(
        val detail: VideoDetail? = null,
        val currentSourceIdx: Int = 0,
        val currentEpIdx: Int = 0,
        val resolvedUrl: String? = null,
        val downloadUrl: String? = null,
        val playerEngine: String = "exo",
        val isResolving: Boolean = false,
        val isLoading: Boolean = true,
        val error: String? = null,
        val isAutoSwitchingSource: Boolean = false,
        val failedSourceIndices: Set<Int> = emptySet(),
        val allSourcesFailed: Boolean = false
    ) {
        /**
         * Falls back to a 1-based label when the episode is missing or its name is blank. For
         * example, currentEpIdx 2 with a blank name gives "第3集".
         */
        val currentEpName: String
            get() = (detail?.playSources?.getOrNull(currentSourceIdx)
                ?.episodes?.getOrNull(currentEpIdx)?.name ?: "")
                .ifBlank { "第${currentEpIdx + 1}集" }

        /**
         * Null when there is no detail or when either index is out of range.
         */
        val currentEpisodeUrl: String?
            get() = detail?.playSources?.getOrNull(currentSourceIdx)
                ?.episodes?.getOrNull(currentEpIdx)?.url

        /**
         * Both counts are 0 while detail is null, so the UI can read them before load finishes.
         */
        val episodeCount: Int
            get() = detail?.playSources?.getOrNull(currentSourceIdx)?.episodes?.size ?: 0

        val sourceCount: Int
            get() = detail?.playSources?.size ?: 0
    }

    /**
     * Every write reads _state.value, falls back to a fresh PlayerState, and sets .value. Writes
     * therefore happen on the main thread, which includes viewModelScope coroutines that run on
     * the main dispatcher.
     */
    internal val _state = MutableLiveData(PlayerState())
    val state: LiveData<PlayerState> = _state

    /** 当前 detail 是否已收藏——tri-state: null=未检查/未登录, true=已收藏, false=未收藏 */
    internal val _isFavorite = MutableLiveData<Boolean?>()
    val isFavorite: LiveData<Boolean?> = _isFavorite

    // 一次性 Toast 事件统一走 LiveData（生命周期安全）
    internal val _toast = MutableLiveData<String?>()
    /**
     * consumeToast resets this to null, so observers also receive null after each message.
     */
    val toast: LiveData<String?> = _toast

    /** 消费一次性 Toast 事件（UI 在 observe 回调里调用以清空） */
    fun consumeToast() { _toast.value = null }

    /**
     * vodId whose detail is currently in state. It is set only after a detail was obtained, and
     * load skips the network fetch when it matches and detail is non-null.
     */
    private var loadedVodId = -1

    /** load() 请求的 vodId；详情未加载成功时 retryResolve 用它重新加载 */
    private var requestedVodId: Int = -1

    /**
     * 解析代际（generation）。每次解析自增。
     * 协程开始时记下自己的 generation，更新状态前校验一致 → 旧回调作废，
     * 防止"老集解析延迟返回覆盖新集"。
     */
    internal var resolveGeneration = 0

    /**
     * VIP 限制开关与当前用户 VIP 状态，由外部设置；不在 PlayerState 里，单列在 VM。
     */
    var vipOnlyPlay: Boolean = false
    /**
     * The gate in resolveCurrentUrl blocks only when vipOnlyPlay is true and isVipUser is false.
     * Both are read at resolve time, so a change applies from the next resolve.
     */
    var isVipUser: Boolean = true

    /**
     * Logged-out users get null. Otherwise the method scans at most 5 pages of 20, which is the
     * first 100 favourites. A vod beyond that range is reported as false.
     */
    private fun loadFavoriteState(vodId: Int) {
        if (!userRepository.isLoggedIn()) {
            _isFavorite.value = null
            return
        }
        viewModelScope.launch {
            runCatching {
                val pageSize = 20
                val maxPages = 5
                var found = false
                for (p in 1..maxPages) {
                    // A failed page fetch gives null here and counts as an empty page. The scan
                    // then ends with false, not null. onFailure only catches thrown exceptions.
                    val result = userRepository.getFavorites(p, pageSize).getOrNull()
                    val list = result?.data?.list ?: emptyList()
                    if (list.isEmpty()) break
                    if (list.any { it.vodId == vodId }) { found = true; break }
                    // A short page is the last page. With 35 favourites, page 1 holds 20 and page
                    // 2 holds 15, so the scan stops after page 2.
                    if (list.size < pageSize) break
                }
                _isFavorite.value = found
            }.onFailure {
                _isFavorite.value = null
            }
        }
    }

    private fun normalizeUrl(url: String): String = when {
        url.startsWith("http://") || url.startsWith("https://") -> url
        url.startsWith("//") -> "https:$url"
        url.startsWith("m3u8://") || url.startsWith("mp4://") ->
            "https://${url.substringAfter("://")}"
        else -> "https://$url"
    }

    companion object {
        /** 已知直播/视频流扩展名——统一口径，新增格式只改此一处 */
        private val STREAM_PATTERNS = listOf(".m3u8", ".mp4", ".flv", ".ts", ".mpd", ".webm")

        /** 地址是否为可直接播放的视频流（排除 .html/.htm 页面） */
        fun isDirectStream(url: String): Boolean {
            // The match is case-insensitive and uses contains, not endsWith, so "a.M3U8?t=1"
            // matches. A page ending in .html is rejected even if it contains a stream extension,
            // for example "a.mp4.html".
            val lower = url.lowercase()
            if (lower.endsWith(".html") || lower.endsWith(".htm")) return false
            return STREAM_PATTERNS.any { lower.contains(it) }
        }
    }

    /**
     * Sets isLoading before anything else and keeps the previous detail while loading. reportClick
     * sits inside the try, so an exception from it fails the whole load with an error state.
     */
    fun load(vodId: Int, sourceIdx: Int, epIdx: Int) {
        requestedVodId = vodId  // 备份原始 vodId（detail==null 时重试用）
        _state.value = (_state.value ?: PlayerState()).copy(isLoading = true, error = null)
        viewModelScope.launch {
            try {
                videoRepository.reportClick(vodId)
                val cached = _state.value ?: return@launch
                // Reuse only applies when the same vodId is requested again. For example, after
                // switching episodes the detail is not fetched a second time.
                val detail = if (vodId == loadedVodId && cached.detail != null) {
                    cached.detail
                } else {
                    videoRepository.getVideoDetail(vodId).getOrNull()?.data
                        ?: throw RuntimeException("加载失败")
                }
                loadedVodId = vodId

                // Out-of-range indices reset to 0. For example, sourceIdx 5 with 3 sources becomes
                // 0, and epIdx -1 becomes 0. switchEpisode clamps differently: it keeps the
                // current source and picks the last episode.
                val safeSourceIdx = if (!detail.playSources.isNullOrEmpty() &&
                    sourceIdx >= 0 && sourceIdx < detail.playSources.size) sourceIdx else 0
                val episodes = detail.playSources?.getOrNull(safeSourceIdx)?.episodes ?: emptyList()
                val safeEpIdx = if (episodes.isNotEmpty() && epIdx >= 0 && epIdx < episodes.size) epIdx else 0

                // resolvedUrl is cleared so the player does not keep the previous URL while
                // resolving. failedSourceIndices and allSourcesFailed carry over from the prior
                // state.
                _state.value = (_state.value ?: PlayerState()).copy(
                    detail = detail,
                    currentSourceIdx = safeSourceIdx,
                    currentEpIdx = safeEpIdx,
                    resolvedUrl = null,
                    isLoading = false,
                    error = null
                )

                resolveCurrentUrl(detail, safeSourceIdx, safeEpIdx)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling viewModelScope stops the coroutine instead of
                // showing "加载失败".
                throw e
            } catch (e: Throwable) {
                // The error text is the exception message when present. For example, a missing
                // detail shows "加载失败".
                _state.value = (_state.value ?: PlayerState()).copy(
                    isLoading = false,
                    error = e.message ?: "加载失败"
                )
            }

            // Runs after both the success and the failure path. It stops when the state holds no
            // detail for this vodId.
            val detail = _state.value?.detail?.takeIf { it.vodId == vodId } ?: return@launch
            // Indices are read back from state after the clamping above, so the history matches
            // what was actually selected.
            val sourceIdx = _state.value?.currentSourceIdx ?: 0
            val epIdx = _state.value?.currentEpIdx ?: 0
            // The favourite lookup runs only when the state holds a detail for this vodId, on both
            // the success path and the failure path.
            loadFavoriteState(vodId)
            // 上报失败时不写本地历史镜像
            runCatching {
                userRepository.reportWatchHistory(
                    detail.vodId, detail.vodName, detail.vodPic ?: "", sourceIdx, epIdx
                )
                // The local mirror stores a 1-based episode number. epIdx 0 is saved as 1.
                LocalHistoryManager.save(appContext, detail.vodId, detail.vodName, detail.vodPic ?: "", epIdx + 1)
            }
        }
    }

    /**
     * 解析播放地址——本地已下载的优先播放（避免二次解析）。
     * 任何失败给出具体错误，不留空转。
     */
    private fun resolveCurrentUrl(detail: VideoDetail, sourceIdx: Int, epIdx: Int) {
        // Order matters. The first three checks validate the indices and the URL, a local download
        // wins over every network path, and the VIP gate comes before the three resolve routes.
        // The error branches leave resolvedUrl as it was.
        val sources = detail.playSources
        if (sources.isNullOrEmpty()) {
            _state.value = (_state.value ?: PlayerState()).copy(isResolving = false, error = "暂无播放源")
            return
        }
        val source = sources.getOrNull(sourceIdx) ?: run {
            _state.value = (_state.value ?: PlayerState()).copy(isResolving = false, error = "播放源不存在")
            return
        }
        val ep = source.episodes.getOrNull(epIdx) ?: run {
            _state.value = (_state.value ?: PlayerState()).copy(isResolving = false, error = "该集不存在")
            return
        }

        val epUrl = ep.url
        val info = source.playerInfo
        // "exo" is used when the source has no playerInfo or its engine is blank.
        val engine = info?.playerEngine?.ifBlank { "exo" } ?: "exo"
        // The counter is incremented before the blank-URL, local-file and VIP branches return. So
        // even a call that finishes synchronously makes any earlier pending async result stale.
        val gen = ++resolveGeneration  // 新代际，旧解析回调作废

        if (epUrl.isBlank()) {
            _state.value = (_state.value ?: PlayerState()).copy(isResolving = false, error = "播放地址为空")
            return
        }
        // 本地已下载则直接播放本地 M3U8
        val localM3u8 = OfflineDownloadRepository.getLocalM3u8(appContext, detail.vodId, sourceIdx, epIdx)
        // Both resolvedUrl and downloadUrl point at the local playlist. This happens before the
        // VIP check, so a downloaded episode plays even for a non-VIP user when vipOnlyPlay is on.
        if (localM3u8 != null) {
            _state.value = (_state.value ?: PlayerState()).copy(
                resolvedUrl = localM3u8, downloadUrl = localM3u8, playerEngine = engine,
                isResolving = false, error = null
            )
            return
        }

        // 仅 VIP 可播且当前用户非 VIP
        if (vipOnlyPlay && !isVipUser) {
            // allSourcesFailed is set here as well, so the UI treats the VIP block like exhausted
            // sources rather than a retryable error.
            _state.value = (_state.value ?: PlayerState()).copy(
                isResolving = false, error = "仅VIP会员可播放，请开通会员",
                isAutoSwitchingSource = false, allSourcesFailed = true
            )
            return
        }

        // A. 日剧源地址 → 交给 PlayResolver 异步解析
        if (PlayResolver.isJpUrl(epUrl)) {
            // resolveJpUrl receives gen, which lets it drop its result if a newer resolve has
            // started.
            _state.value = (_state.value ?: PlayerState()).copy(
                resolvedUrl = null, downloadUrl = null, playerEngine = engine,
                isResolving = true, error = null
            )
            viewModelScope.launch {
                resolveJpUrl(epUrl, gen, engine)
            }
            return
        }

        // B. 直链或 parseType == 0 → 规范化后直接播放
        if (info != null && info.parseType == 0 || isDirectStream(epUrl)) {
            _state.value = (_state.value ?: PlayerState()).copy(
                resolvedUrl = null, downloadUrl = null, playerEngine = engine,
                isResolving = true, error = null
            )
            viewModelScope.launch {
                try {
                    val url = normalizeUrl(epUrl)
                    val current = _state.value ?: return@launch
                    // If another resolve started in the meantime, this result is dropped and the
                    // newer one decides the state.
                    if (gen != resolveGeneration) return@launch
                    _state.value = current.copy(
                        resolvedUrl = url, downloadUrl = url, isResolving = false, error = null
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    val current = _state.value ?: return@launch
                    if (gen != resolveGeneration) return@launch
                    _state.value = current.copy(
                        resolvedUrl = null, downloadUrl = null, isResolving = false,
                        error = "解析失败: 视频流地址不可用, 可切换播放源或重试"
                    )
                }
            }
            return
        }

        // C. JSON 解析源 → 依次请求配置的解析接口
        if (info != null && info.parseType == 1 && info.parse.isNotBlank()) {
            _state.value = (_state.value ?: PlayerState()).copy(
                resolvedUrl = null, downloadUrl = null, playerEngine = engine,
                isResolving = true, error = null
            )
            viewModelScope.launch {
                // ep and gen are passed on so that the JSON parse result can be discarded when it
                // is stale.
                resolveViaJsonParse(engine, info, epUrl, ep, gen)
            }
            return
        }

        // D. 没配解析接口——直接报错
        _state.value = (_state.value ?: PlayerState()).copy(
            resolvedUrl = null, isResolving = false,
            error = "该播放源未配置JSON解析接口, 请到后台-播放解析配置中添加"
        )
    }

    /**
     * 客户端解析：按 `|` 拆出解析接口，依次拼接剧集地址请求，
     * 取第一个能提取出播放地址的结果。返回 (播放地址, 播放引擎)。
     */
    internal suspend fun resolveViaClient(info: PlayerInfo, episode: Episode): Pair<String?, String> {
        // Example: parse " a | |b" gives the parsers ["a","b"]. Each request URL is the parser
        // followed directly by the raw episode url, with no encoding. A fetch that fails, or a
        // body with no match, moves on to the next parser.
        val engine = info.playerEngine.ifBlank { "exo" }
        val parsers = info.parse.split('|').map { it.trim() }.filter { it.isNotBlank() }
        if (parsers.isEmpty()) return null to engine
        for (parser in parsers) {
            val body = videoRepository.fetchParseBody(parser + episode.url, info.userAgent).getOrNull()
            if (body != null) {
                val playUrl = videoRepository.extractPlayUrl(body, info.linkFeatures)
                if (playUrl != null) return playUrl to engine
            }
        }
        // The engine is returned even when no URL was found, so callers always get a usable
        // engine.
        return null to engine
    }

    /**
     * 服务端解析。返回 (播放地址, 播放引擎)；服务端返回 403 时抛 [VipRequiredException]。
     */
    internal suspend fun resolveViaServer(parseApi: String, url: String, token: String?): Pair<String?, String> {
        // A null token is sent as an empty string. A failed call gives a null response, which
        // leads to a null URL with the "exo" engine.
        val response = videoRepository.resolvePlayUrl(parseApi, url, token.orEmpty()).getOrNull()
        val engine = response?.data?.playerEngine?.ifBlank { "exo" } ?: "exo"
        // 403 is checked before the 200 check, so a VIP refusal surfaces as an exception rather
        // than a silent null.
        if (response != null && response.code == 403) {
            throw VipRequiredException(response.message ?: "仅VIP会员可播放")
        }
        val data = response?.takeIf { it.code == 200 }?.data ?: return null to engine
        val playUrl = data.url
        // Only URLs starting with "http" are accepted, which covers https. A protocol-relative
        // "//host/a" returns null.
        return (if (playUrl.startsWith("http")) playUrl else null) to engine
    }

    /**
     * 自动切换到下一个可用播放源。
     * 返回 true 表示已触发切换，false 表示所有源都已失败。
     */
    fun autoSwitchSource(): Boolean {
        // The current source always joins the failed set. Example: with 3 sources, current 0 and
        // nothing failed yet, the failed set becomes {0} and source 1 is chosen. With current 2
        // and {0,1} already failed, the loop wraps back to 2 and stops. Since 2 is in the set,
        // every source has failed.
        val current = _state.value ?: return false
        val detail = current.detail ?: return false
        val sources = detail.playSources ?: return false
        if (sources.isEmpty()) {
            _state.value = current.copy(
                isAutoSwitchingSource = false,
                error = "所有播放源暂不可用，请稍后再试",
                allSourcesFailed = true
            )
            return false
        }
        val latestFailed = current.failedSourceIndices + current.currentSourceIdx
        // 从当前源之后轮转，跳过已失败的源
        var nextIdx = (current.currentSourceIdx + 1) % sources.size
        var steps = 0
        // The nextIdx != current guard ends the scan after one full lap. With a single source,
        // nextIdx is 0 from the start, so the method reports that all sources failed.
        while (nextIdx in latestFailed && nextIdx != current.currentSourceIdx && steps < sources.size) {
            nextIdx = (nextIdx + 1) % sources.size
            steps++
        }
        if (nextIdx in latestFailed) {
            _state.value = current.copy(
                error = "所有播放源暂不可用，请稍后再试",
                isAutoSwitchingSource = false,
                failedSourceIndices = latestFailed,
                allSourcesFailed = true
            )
            return false
        }
        // The same episode index is tried on the new source. If that source is shorter, for
        // example episode 10 against a source of 8, resolveCurrentUrl reports "该集不存在".
        // allSourcesFailed is not reset here.
        _state.value = current.copy(
            error = null,
            currentSourceIdx = nextIdx,
            currentEpIdx = current.currentEpIdx,
            resolvedUrl = null,
            isAutoSwitchingSource = true,
            failedSourceIndices = latestFailed
        )
        resolveCurrentUrl(detail, nextIdx, current.currentEpIdx)
        return true
    }

    /** 获取指定源/集的弹幕 */
    suspend fun fetchDanmaku(
        detail: VideoDetail, sourceIdx: Int, epIdx: Int
    ): List<DanmakuItem> {
        // Plain delegation. The caller chooses which source and episode to fetch danmaku for.
        return videoRepository.fetchDanmaku(detail, sourceIdx, epIdx)
    }

    /** 用户手动切换到下一个未失败的播放源，成功后清空失败记录 */
    fun manualSwitchSource() {
        // Does nothing when there are fewer than 2 sources. Unlike the automatic paths, a
        // successful switch empties the failed set, so later automatic switches start counting
        // from scratch.
        val state = _state.value ?: return
        val detail = state.detail ?: return
        val sources = detail.playSources ?: return
        if (sources.size <= 1) return
        val latestFailed = state.failedSourceIndices + state.currentSourceIdx
        var nextIdx = (state.currentSourceIdx + 1) % sources.size
        var steps = 0
        // The scan is bounded by steps rather than by the current index. Example: with 3 sources,
        // current 1 and {2} failed, the failed set becomes {1,2}, index 2 is skipped, and source 0
        // is chosen after 1 step.
        while (nextIdx in latestFailed && steps < sources.size) {
            nextIdx = (nextIdx + 1) % sources.size
            steps++
        }
        // After a full lap, steps equals the size and the index is back in the failed set, so both
        // conditions reject the result.
        if (nextIdx !in latestFailed && steps < sources.size) {
            _state.value = state.copy(
                currentSourceIdx = nextIdx,
                currentEpIdx = state.currentEpIdx,
                error = null,
                isAutoSwitchingSource = false,
                failedSourceIndices = emptySet(),
                allSourcesFailed = false
            )
            resolveCurrentUrl(detail, nextIdx, state.currentEpIdx)
        } else {
            _state.value = state.copy(
                error = "所有播放源暂不可用，请稍后再试",
                failedSourceIndices = latestFailed,
                allSourcesFailed = true
            )
        }
    }

    /** 将当前源标记失败并自动切换到下一个未失败源 */
    fun markSourceFailedAndSwitch() {
        // Works like autoSwitchSource, but the lap ends by step count. With one source, index 0 is
        // in the failed set, the loop runs 1 step back to 0, and the else branch marks every
        // source failed.
        val state = _state.value ?: return
        val detail = state.detail ?: return
        val sources = detail.playSources ?: return
        if (sources.isEmpty()) {
            _state.value = state.copy(
                isAutoSwitchingSource = false,
                error = "所有播放源暂不可用，请稍后再试",
                allSourcesFailed = true
            )
            return
        }
        val latestFailed = state.failedSourceIndices + state.currentSourceIdx
        var nextIdx = (state.currentSourceIdx + 1) % sources.size
        var steps = 0
        while (nextIdx in latestFailed && steps < sources.size) {
            nextIdx = (nextIdx + 1) % sources.size
            steps++
        }
        // failedSourceIndices keeps growing across calls here. Only manual actions clear it.
        if (nextIdx !in latestFailed && steps < sources.size) {
            _state.value = state.copy(
                currentSourceIdx = nextIdx,
                currentEpIdx = state.currentEpIdx,
                resolvedUrl = null,
                error = null,
                isAutoSwitchingSource = true,
                failedSourceIndices = latestFailed
            )
            resolveCurrentUrl(detail, nextIdx, state.currentEpIdx)
        } else {
            _state.value = state.copy(
                isAutoSwitchingSource = false,
                error = "所有播放源暂不可用，请稍后再试",
                allSourcesFailed = true,
                failedSourceIndices = latestFailed
            )
        }
    }

    /**
     * Without a detail, the screen reloads using the last vodId passed to load. Values of 0 or
     * below, including the initial -1, count as no request.
     */
    fun retryResolve() {
        val state = _state.value ?: return
        // 详情未加载成功时重新加载
        if (state.detail == null) {
            val requestedVodId = this.requestedVodId
            if (requestedVodId > 0) {
                // Passes the indices held in state, which load clamps again.
                load(requestedVodId, state.currentSourceIdx, state.currentEpIdx)
            } else {
                _state.value = state.copy(isLoading = false, error = "加载失败, 请返回重试")
            }
            return
        }
        // allSourcesFailed is cleared but failedSourceIndices is kept, so the next automatic
        // switch still skips sources that already failed.
        _state.value = state.copy(
            error = null,
            allSourcesFailed = false,
            resolvedUrl = null
        )
        resolveCurrentUrl(state.detail, state.currentSourceIdx, state.currentEpIdx)
    }

    /**
     * An invalid sourceIdx keeps the current source. An invalid epIdx picks the last episode, or 0
     * when there are none. For example, epIdx 20 with 12 episodes gives 11. Choosing the position
     * already shown does nothing; retryResolve covers re-resolving it.
     */
    fun switchEpisode(sourceIdx: Int, epIdx: Int) {
        val state = _state.value ?: return
        val detail = state.detail ?: return

        val safeSourceIdx = if (detail.playSources.isNullOrEmpty() ||
            sourceIdx < 0 || sourceIdx >= detail.playSources.size) state.currentSourceIdx else sourceIdx
        val episodes = detail.playSources?.getOrNull(safeSourceIdx)?.episodes ?: emptyList()
        val safeEpIdx = if (episodes.isEmpty() || epIdx < 0 || epIdx >= episodes.size)
            (if (episodes.isNotEmpty()) episodes.lastIndex else 0) else epIdx

        if (safeSourceIdx == state.currentSourceIdx &&
            safeEpIdx == state.currentEpIdx) return

        // A deliberate switch clears all failure tracking, so the new episode starts with every
        // source available again.
        _state.value = state.copy(
            currentSourceIdx = safeSourceIdx,
            currentEpIdx = safeEpIdx,
            resolvedUrl = null,
            isResolving = false,
            error = null,
            isAutoSwitchingSource = false,
            failedSourceIndices = emptySet(),
            allSourcesFailed = false
        )

        // 本地已下载则直接播放本地 M3U8
        val localUrl = OfflineDownloadRepository.getLocalM3u8(appContext, detail.vodId, safeSourceIdx, safeEpIdx)
        // A downloaded episode is played from its local playlist without calling
        // resolveCurrentUrl. The !! holds because _state was assigned just above.
        if (localUrl != null) {
            _state.value = _state.value!!.copy(resolvedUrl = localUrl, downloadUrl = localUrl, isResolving = false, error = null)
        } else {
            resolveCurrentUrl(detail, safeSourceIdx, safeEpIdx)
        }
        viewModelScope.launch {
            // 上报失败时不写本地历史镜像
            runCatching {
                // As in load, the episode number is stored 1-based. A history report runs on every
                // effective switch.
                userRepository.reportWatchHistory(
                    detail.vodId, detail.vodName, detail.vodPic ?: "", safeSourceIdx, safeEpIdx
                )
                LocalHistoryManager.save(appContext, detail.vodId, detail.vodName, detail.vodPic ?: "", safeEpIdx + 1)
            }
        }
    }

    // 收藏状态以服务端结果为准：成功后再改状态，失败时保持操作前的值
    fun toggleFavorite() {
        val state = _state.value ?: return
        val detail = state.detail ?: return
        // 未登录时提示先登录
        if (!userRepository.isLoggedIn()) {
            _toast.value = "请先登录"
            return
        }
        // Captured before launch. An unknown (null) state counts as not favourited, so the toggle
        // asks to add.
        val current = _isFavorite.value ?: false
        viewModelScope.launch {
            runCatching {
                // Any exception from the request lands in onFailure below.
                requestFavoriteToggle(current, detail)
                // Once the server has taken the change, the default text for the new state.
                if (_isFavorite.value == !current) _toast.value = if (!current) "已添加收藏" else "已取消收藏"
            }.onFailure {
                // 失败回滚到操作前的状态
                _isFavorite.value = current
                // The rollback writes the captured value. If the state had been unknown (null), it
                // becomes false after a failed toggle.
                _toast.value = "操作失败"
            }
        }
    }
}
