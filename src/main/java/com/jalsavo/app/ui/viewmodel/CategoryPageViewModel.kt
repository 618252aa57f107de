/*
 * Keeps a separate, observable page state for each category tab and for the home virtual tab,
 * keyed by an Int derived from typeId. stateFor records whether a key is a home tab and what its
 * root typeId is, seeds its LiveData from pageCache, and starts the first load; every later action
 * reads the current state with stateOf, copies it and writes it back through update, which also
 * refreshes the cache. Home tabs fetch banners and recommend groups, while category tabs load
 * filter options and sub-categories and page through filterVideos. inFlightKeys and
 * requestGeneration stop duplicate loads and drop stale list responses. stateFor must run for a
 * key first, because it is the only place that creates the LiveData and sets homeFlags and
 * rootTypeIds.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.model.Video
import com.jalsavo.app.data.repository.VideoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * 管理所有分类页（含首页虚拟 tab）的数据加载。
 * 通过 stateFor(typeId) 拿到各页独立的 LiveData 并订阅观察。
 */
@HiltViewModel
class CategoryPageViewModel @Inject constructor(
    private val videoRepository: VideoRepository,
    private val pageCache: CategoryPageCache
) : ViewModel() {

    /** 每个 key 对应一个独立的可观察状态，切换 tab 不会相互覆盖 */
    private val states = linkedMapOf<Int, MutableLiveData<CategoryPageState>>()

    /** 首页虚拟 tab 的 key 为 0（typeId 为 null 时使用）。 */
    companion object {
        const val KEY_HOME = 0

        /** null → 首页 key；非 null → 直接当 key 用 */
        private fun keyOf(typeId: Int?): Int = typeId ?: KEY_HOME
    }
    /** 哪些 key 是首页虚拟 tab（走 banner/推荐数据） */
    private val homeFlags = linkedMapOf<Int, Boolean>()

    /**
     * The cache key joins the tab key and the banner flag, e.g. the home tab with banners gives
     * "0|1" and typeId 5 without gives "5|0"; update passes homeFlags[key], which stateFor set to
     * the same showBanner.
     */
    private fun cacheKeyOf(key: Int, showBanner: Boolean): String =
        "$key|${if (showBanner) 1 else 0}"
    /** 真实分类 tab 的根 typeId，用于筛选选项、子分类和列表请求 */
    private val rootTypeIds = linkedMapOf<Int, Int?>()
    /**
     * Holds keys whose initialize has been triggered at least once; shouldLoad treats any key not
     * in this set as needing a load.
     */
    private val initializedKeys = linkedSetOf<Int>()
    /**
     * Holds keys with a list query or home refresh running; loadMore, refresh, shouldLoad and
     * ensureLoaded all skip a key while it is here.
     */
    private val inFlightKeys = linkedSetOf<Int>()
    /**
     * Filled only when a filter-options fetch returns data, so ensureLoaded can retry options for
     * category tabs that have videos but no options yet.
     */
    private val optionsLoadedKeys = linkedSetOf<Int>()
    /**
     * Stops a second loadOptions for the same key from starting while the options request is
     * pending.
     */
    private val optionsLoadingKeys = linkedSetOf<Int>()
    /** 每个 key 的请求代号，保证快速切换筛选时只渲染最后一次请求的结果 */
    private val requestGeneration = ConcurrentHashMap<Int, Int>()

    /**
     * homeFlags and rootTypeIds are overwritten on every call, so the latest showBanner wins, but
     * the LiveData is created once per key and then reused across tab switches.
     */
    fun stateFor(typeId: Int?, showBanner: Boolean): LiveData<CategoryPageState> {
        val key = keyOf(typeId)
        homeFlags[key] = showBanner
        rootTypeIds[key] = typeId
        val liveData = states.getOrPut(key) {
            MutableLiveData(pageCache.getFresh(cacheKeyOf(key, showBanner)) ?: CategoryPageState())
        }
        // A key is marked initialized before initialize runs, so a repeat call during loading is
        // turned away by shouldLoad's in-flight checks.
        if (shouldLoad(key)) {
            initializedKeys.add(key)
            initialize(key)
        }
        return liveData
    }

    /**
     * 判定这个 tab 是否需要加载：从未初始化过，或当前不在加载中且所有数据均为空时才需要 initialize。
     */
    private fun shouldLoad(key: Int): Boolean {
        // Example: an initialized tab whose last load failed has all lists empty and no loading
        // flag, so this returns true and the tab loads again.
        if (!initializedKeys.contains(key)) return true
        val state = stateOf(key)
        if (state.loading || state.loadingMore || key in inFlightKeys) return false
        val hasData = state.videos.isNotEmpty() ||
            state.banners.isNotEmpty() ||
            state.recommendGroups.isNotEmpty() ||
            state.years.isNotEmpty() ||
            state.areas.isNotEmpty() ||
            state.langs.isNotEmpty() ||
            state.subCategories.isNotEmpty() ||
            state.extendClasses.isNotEmpty()
        return !hasData
    }

    /**
     * Falls back to a default state when the key has no LiveData yet or its value is null.
     */
    private fun stateOf(key: Int): CategoryPageState = states[key]?.value ?: CategoryPageState()

    /** 不在加载中、列表非空且未到最后一页时才加载下一页 */
    fun loadMore(typeId: Int?): Boolean {
        val key = keyOf(typeId)
        val current = stateOf(key)
        if (current.loading || current.loadingMore || current.empty) return false
        if (key in inFlightKeys || current.page >= current.totalPages) return false
        query(key, current.page + 1, append = true)
        return true
    }

    /** 刷新：首页重新拉取 banner 与推荐；其他 tab 重新拉取第一页，结果为空时保留现有列表 */
    fun refresh(typeId: Int?) {
        val key = keyOf(typeId)
        if (homeFlags[key] == true) {
            if (key in inFlightKeys) return
            inFlightKeys.add(key)
            update(key, stateOf(key).copy(loading = true))
            viewModelScope.launch {
                try {
                    // coroutineScope waits for both fetches, so the finally block clears the
                    // in-flight mark and loading flag only after both finish or are cancelled.
                    coroutineScope {
                        launch { fetchBanners(key) }
                        launch { fetchRecommend(key) }
                    }
                } finally {
                    inFlightKeys.remove(key)
                    update(key, stateOf(key).copy(loading = false))
                }
            }
        } else {
            // Category tabs refresh with keepOnEmpty, so an empty first page does not wipe a list
            // already shown.
            reloadList(keyOf(typeId), keepOnEmpty = true)
        }
    }

    fun reset(typeId: Int?) {
        val key = keyOf(typeId)
        val state = stateOf(key)
        // The cleared selections must be written before reloadList, because query reads its
        // filters from stateOf at call time.
        update(
            key,
            state.copy(
                selectedClassId = null, selectedYear = null, selectedArea = null,
                selectedLang = null, selectedExtendClass = null, selectedOrder = "new"
            )
        )
        reloadList(key)
    }

    /**
     * Position 0 means no filter (null) and position n maps to areas[n - 1], e.g. pos 2 selects
     * areas[1]; an out-of-range position also gives null, and an unchanged choice returns without
     * reloading.
     */
    fun selectArea(typeId: Int?, pos: Int) {
        val key = keyOf(typeId)
        val state = stateOf(key)
        val nextArea = if (pos == 0) null else state.areas.getOrNull(pos - 1)
        if (nextArea == state.selectedArea) return
        update(key, state.copy(selectedArea = nextArea))
        reloadList(key)
    }

    fun selectClass(typeId: Int?, pos: Int) {
        val key = keyOf(typeId)
        val state = stateOf(key)
        // The sub-category's typeId becomes selectedClassId, which query sends as type_id in place
        // of the root typeId.
        val nextClassId = if (pos == 0) null else state.subCategories.getOrNull(pos - 1)?.typeId
        if (nextClassId == state.selectedClassId) return
        update(key, state.copy(selectedClassId = nextClassId))
        reloadList(key)
    }

    fun selectExtendClass(typeId: Int?, pos: Int) {
        val key = keyOf(typeId)
        val state = stateOf(key)
        val nextExtendClass = if (pos == 0) null else state.extendClasses.getOrNull(pos - 1)
        if (nextExtendClass == state.selectedExtendClass) return
        update(key, state.copy(selectedExtendClass = nextExtendClass))
        reloadList(key)
    }

    fun selectLang(typeId: Int?, pos: Int) {
        val key = keyOf(typeId)
        val state = stateOf(key)
        val nextLang = if (pos == 0) null else state.langs.getOrNull(pos - 1)
        if (nextLang == state.selectedLang) return
        update(key, state.copy(selectedLang = nextLang))
        reloadList(key)
    }

    fun selectOrder(typeId: Int?, pos: Int) {
        // 只支持最新/最热/评分三档，超出范围兜底回"最新"。
        val newOrder = when (pos) { 1 -> "hot"; 2 -> "score"; else -> "new" }
        val key = keyOf(typeId)
        val state = stateOf(key)
        if (newOrder == state.selectedOrder) return
        update(key, state.copy(selectedOrder = newOrder))
        reloadList(key)
    }

    fun selectYear(typeId: Int?, pos: Int) {
        val key = keyOf(typeId)
        val state = stateOf(key)
        val nextYear = if (pos == 0) null else state.years.getOrNull(pos - 1)
        if (nextYear == state.selectedYear) return
        update(key, state.copy(selectedYear = nextYear))
        reloadList(key)
    }

    /** 无数据且不在加载中时初始化该 tab；已有数据但筛选项未加载成功时补加载筛选项 */
    fun ensureLoaded(typeId: Int?) {
        // Unlike shouldLoad, only videos, banners and recommend groups count as data here, so a
        // tab holding just filter options still initializes.
        val key = keyOf(typeId)
        val state = stateOf(key)
        val hasData = state.videos.isNotEmpty() || state.banners.isNotEmpty() || state.recommendGroups.isNotEmpty()
        if (hasData || state.loading || state.loadingMore || key in inFlightKeys) {
            // The check is homeFlags[key] == false rather than != true, so a key that stateFor
            // never registered does not load options.
            if (hasData && homeFlags[key] == false && !optionsLoadedKeys.contains(key)) loadOptions(key)
            return
        }
        initializedKeys.add(key)
        initialize(key)
    }

    private fun initialize(key: Int) {
        // Home tabs launch banners and recommend as separate coroutines and do not mark the key
        // in-flight.
        if (homeFlags[key] == true) {
            loadBanners(key)
            loadRecommend(key)
        } else {
            loadOptions(key)
            query(key, 1)
        }
    }

    private fun loadOptions(key: Int) {
        if (key in optionsLoadingKeys) return
        optionsLoadingKeys.add(key)
        val rootTypeId = rootTypeIds[key]
        viewModelScope.launch {
            try {
                // getOrNull()?.data is null when the call failed or returned no data; in that case
                // one retry runs after 800 ms.
                var options = videoRepository.getFilterOptions(rootTypeId).getOrNull()?.data
                if (options == null) {
                    delay(800L)
                    options = videoRepository.getFilterOptions(rootTypeId).getOrNull()?.data
                }
                options?.let {
                    optionsLoadedKeys.add(key)
                    update(
                        key,
                        stateOf(key).copy(
                            years = it.years, areas = it.areas, langs = it.langs,
                            extendClasses = it.classes
                        )
                    )
                }
            } catch (_: Exception) {
            } finally {
                // The loading guard is released before the sub-category request, so the categories
                // fetch below is not covered by it.
                optionsLoadingKeys.remove(key)
            }
            // Sub-categories are fetched only for a real root typeId, never for the null typeId
            // behind the home key.
            if (rootTypeId != null) {
                try {
                    val categories = videoRepository.getCategories(rootTypeId).getOrNull()?.data ?: emptyList()
                    if (categories.isNotEmpty()) update(key, stateOf(key).copy(subCategories = categories))
                } catch (_: Exception) {
                }
            }
            // showFilters is worked out from the state as it now stands, so options loaded in an
            // earlier round keep the filters visible even if this round failed.
            val current = stateOf(key)
            val hasOptions = current.subCategories.isNotEmpty() ||
                current.years.isNotEmpty() || current.areas.isNotEmpty() ||
                current.langs.isNotEmpty() || current.extendClasses.isNotEmpty()
            update(key, current.copy(showFilters = hasOptions))
        }
    }

    private fun loadBanners(key: Int) {
        viewModelScope.launch { fetchBanners(key) }
    }

    private fun loadRecommend(key: Int) {
        viewModelScope.launch { fetchRecommend(key) }
    }

    /**
     * 列表查询：用 requestGeneration 保证快速切筛选时旧请求不会覆盖新请求的结果。
     */
    private fun query(key: Int, page: Int, append: Boolean = false, keepOnEmpty: Boolean = false) {
        val current = stateOf(key)
        // Each call bumps the key's generation, e.g. from 3 to 4; a response is applied only if
        // the generation is still 4 when it arrives.
        val requestId = (requestGeneration[key] ?: 0) + 1
        requestGeneration[key] = requestId
        // The full loading indicator shows only for a first-page load of an empty list; refreshing
        // a populated list keeps its items visible.
        val initialLoading = !append && current.videos.isEmpty()
        inFlightKeys.add(key)
        update(key, current.copy(loading = initialLoading, loadingMore = append, empty = false))
        viewModelScope.launch {
            try {
                // Filters come from the state captured before launch, so the request reflects the
                // selections at the moment of the call.
                val typeId = current.selectedClassId ?: rootTypeIds[key]
                val params = buildMap<String, String> {
                    typeId?.let { put("type_id", it.toString()) }
                    current.selectedArea?.let { put("area", it) }
                    current.selectedYear?.let { put("year", it) }
                    current.selectedLang?.let { put("lang", it) }
                    current.selectedExtendClass?.let { put("class", it) }
                    put("order", current.selectedOrder)
                    put("page", page.toString())
                    put("page_size", "30")
                }

                val result = videoRepository.filterVideos(params)
                val data = result.getOrNull()?.data
                // A newer query has replaced this one, so its result is dropped and the newer
                // request's state is left untouched.
                if (requestGeneration[key] != requestId) return@launch
                if (data == null) {
                    update(key, stateOf(key).copy(loading = false, loadingMore = false, empty = stateOf(key).videos.isEmpty()))
                    return@launch
                }
                val newItems = (data.list ?: emptyList()).map { v ->
                    VideoItem(v.vodId, v.vodName, v.vodPic ?: "", v.vodRemarks ?: "", v.vodYear ?: "",
                        v.typeName ?: "", area = v.vodArea ?: "", score = v.vodScore ?: "")
                }
                val state = stateOf(key)
                val merged = if (append) {
                    // seen.add returns false for ids already present, e.g. existing {1, 2} plus
                    // new {2, 3} appends only 3.
                    val seen = hashSetOf<Int>()
                    state.videos.forEach { seen.add(it.vodId) }
                    state.videos + newItems.filter { seen.add(it.vodId) }
                } else {
                    newItems
                }
                // With keepOnEmpty, an empty first page leaves the current videos and only clears
                // the loading flags.
                if (!append && merged.isEmpty() && state.videos.isNotEmpty() && keepOnEmpty) {
                    update(key, state.copy(loading = false, loadingMore = false, empty = false))
                    return@launch
                }
                // If a page adds nothing new, totalPages becomes the page count before this load,
                // e.g. 3 while page becomes 4, so loadMore stops paging.
                val totalPages = if (append && merged.size <= state.videos.size) {
                    state.page
                } else {
                    data.totalPages
                }
                update(key, state.copy(
                    videos = merged, page = data.page.coerceAtLeast(1),
                    totalPages = totalPages.coerceAtLeast(1),
                    loading = false, loadingMore = false, empty = merged.isEmpty()
                ))
            } catch (_: Exception) {
                val s = stateOf(key)
                // On failure the loading flags are cleared and the page is flagged empty only when
                // no videos are shown.
                update(key, s.copy(loading = false, loadingMore = false, empty = s.videos.isEmpty()))
            } finally {
                // Only the latest request clears the in-flight mark, so an older request finishing
                // cannot unblock a key whose newer query is still running.
                if (requestGeneration[key] == requestId) inFlightKeys.remove(key)
            }
        }
    }

    private fun reloadList(key: Int, keepOnEmpty: Boolean = false) {
        if (homeFlags[key] == true) {
            loadBanners(key)
            loadRecommend(key)
        } else {
            val state = stateOf(key)
            val hasOptions = state.years.isNotEmpty() || state.areas.isNotEmpty() ||
                state.langs.isNotEmpty() || state.subCategories.isNotEmpty() ||
                state.extendClasses.isNotEmpty()
            // Options are loaded again only when every filter list is empty.
            if (!hasOptions) loadOptions(key)
            query(key, 1, false, keepOnEmpty)
        }
    }

    private fun update(key: Int, state: CategoryPageState) {
        // Nothing is emitted for a key without a LiveData, but the cache entry is still written.
        states[key]?.value = state
        pageCache.put(cacheKeyOf(key, homeFlags[key] == true), state)
    }

    /**
     * Unlike the list items built in query, these items also carry vodClass; recommend groups use
     * them.
     */
    private fun toVideoItem(v: Video): VideoItem {
        return VideoItem(v.vodId, v.vodName, v.vodPic ?: "", v.vodRemarks ?: "", v.vodYear ?: "",
            v.typeName ?: "", area = v.vodArea ?: "", score = v.vodScore ?: "", vodClass = v.vodClass ?: "")
    }

    private suspend fun fetchBanners(key: Int) {
        try {
            val list = videoRepository.getBanners("home").getOrNull()?.data
                ?.map { BannerItem(it.id, it.title ?: "", it.image, it.vodId, it.linkType, it.linkUrl) }
                ?: emptyList()
            // 新结果为空时不清空已在展示的 banner。
            if (list.isEmpty() && stateOf(key).banners.isNotEmpty()) return
            update(key, stateOf(key).copy(banners = list))
        } catch (_: Exception) {
        }
    }

    private suspend fun fetchRecommend(key: Int) {
        try {
            val groups = videoRepository.getRecommend(6).getOrNull()?.data?.groups
                ?.map { RecommendGroupItem(it.title.ifBlank { it.name }.ifBlank { "推荐" }, if (it.type > 0) it.type else 0, it.videos.map(::toVideoItem)) }
                ?: emptyList()
            // 同上：新结果为空时保留已有的推荐分组。
            if (groups.isEmpty() && stateOf(key).recommendGroups.isNotEmpty()) return
            update(key, stateOf(key).copy(recommendGroups = groups))
        } catch (_: Exception) {
        }
    }
}
