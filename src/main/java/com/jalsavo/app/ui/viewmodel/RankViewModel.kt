/*
 * Keeps one observable state holder per ranking tab and category, and loads its list from
 * VideoRepository in viewModelScope. pageFor creates a page and starts its first load once, and
 * refresh reloads it with forceRefresh. Each load bumps the page's generation, and every later
 * write first checks that generation, so a newer load always wins. Failures keep any existing list
 * and retry once after a delay. After a successful load, items with a blank actor are filled from
 * detail requests in batches.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.repository.VideoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 排行榜（order=app_day|app_week|app_month|app_total） */
@HiltViewModel
class RankViewModel @Inject constructor(private val videoRepository: VideoRepository) : ViewModel() {

    /**
     * 单个排行榜页面的可观察状态（每个 (type, categoryTypeId) 拥有自己独立的 rankList/loading/empty/failed）。
     *
     * generation：每次新发起一次 loadData 就自增，协程尾部用它丢弃过期结果。
     */
    class RankPage {
        val rankList = MutableLiveData<List<VideoItem>>(emptyList())
        val loading = MutableLiveData(false)
        val empty = MutableLiveData(false)
        /** 加载未取到有效结果（请求失败或异常） */
        val failed = MutableLiveData(false)
        internal var order: String = "app_day"
        internal var categoryTypeId: Int? = null
        /**
         * Only read and written on the main thread through viewModelScope, so no locking is used.
         */
        internal var generation: Int = 0
    }

    /** 已访问过的页：(type, categoryTypeId) */
    private val pages = mutableMapOf<String, RankPage>()
    /** 已触发过首次加载的页 key，避免每次 pageFor 都刷新 */
    private val loadedKeys = mutableSetOf<String>()

    /**
     * A null category and category 0 share one key, so ("week", null) and ("week", 0) both map to
     * "week|0" and get the same page.
     */
    private fun keyOf(type: String, categoryTypeId: Int?) = "$type|${categoryTypeId ?: 0}"

    /**
     * Repeated calls for the same key return the same RankPage instance, so observers attached
     * earlier keep receiving updates.
     */
    fun pageFor(type: String, categoryTypeId: Int?): RankPage {
        val key = keyOf(type, categoryTypeId)
        val page = pages.getOrPut(key) {
            RankPage().apply {
                order = orderOf(type)
                this.categoryTypeId = categoryTypeId
            }
        }
        // add returns true only the first time a key is seen, so only the first call starts a load
        // and later calls just return the page.
        if (loadedKeys.add(key)) {
            loadData(page, forceRefresh = false)
        }
        return page
    }

    fun refresh(page: RankPage) {
        loadData(page, forceRefresh = true)
    }

    /**
     * Any unrecognised type, such as "year", falls back to "app_day".
     */
    private fun orderOf(type: String): String = when (type) {
        "week" -> "app_week"
        "month" -> "app_month"
        "total" -> "app_total"
        else -> "app_day"
    }

    /**
     * @param retriesLeft 加载失败且无数据时剩余的延迟重试次数
     * @param keepEmpty 为 true 时不重置旧的「空」标记
     */
    private fun loadData(page: RankPage, forceRefresh: Boolean, retriesLeft: Int = 1, keepEmpty: Boolean = false) {
        // A retry from onLoadFailed passes true, so the empty flag that the failure set stays up
        // while the retry runs.
        if (!keepEmpty) {
            // 重拉时先清掉旧的「空」标记
            page.empty.value = false
        }
        page.loading.value = true
        // The value captured in myGen identifies this request; any later loadData on the same page
        // makes it stale.
        page.generation += 1
        val myGen = page.generation
        val order = page.order
        val typeId = page.categoryTypeId
        viewModelScope.launch {
            try {
                val list = videoRepository.getRankList(order, typeId, forceRefresh)
                // 过期结果：页面已被其它请求接管，丢弃，避免旧请求清空新请求的加载/空状态
                if (page.generation != myGen) return@launch
                // A null list is treated like an exception and goes through the same failure and
                // retry path.
                if (list == null) { onLoadFailed(page, myGen, forceRefresh, retriesLeft); return@launch }
                if (list.isEmpty()) { page.rankList.value = emptyList(); page.empty.value = true; page.failed.value = false; page.loading.value = false; return@launch }
                // 把「补过的 blurb / 字段」按 vodId 回填，刷新接口空字段也不清掉
                val previous = page.rankList.value.orEmpty().associateBy { it.vodId }
                val items = list.map { v ->
                    val cached = previous[v.vodId]
                    val type = v.typeName?.takeIf { it.isNotBlank() } ?: ""
                    val baseBlurb = buildBlurb(v.vodContent, v.vodActor)
                    val fresh = VideoItem(
                        v.vodId, v.vodName, v.vodPic ?: "", v.vodRemarks ?: "", v.vodYear ?: "", type,
                        area = v.vodArea ?: "",
                        score = v.vodScore ?: "",
                        vodClass = v.vodClass ?: "",
                        blurb = baseBlurb,
                        actor = v.vodActor ?: ""
                    )
                    // Non-blank cached fields win over fresh ones, so a cached pic "a.jpg"
                    // survives a refresh whose vodPic is null. Name and remarks always come from
                    // the fresh response.
                    if (cached == null) {
                        fresh
                    } else {
                        fresh.copy(
                            pic = cached.pic.ifBlank { fresh.pic },
                            year = cached.year.ifBlank { fresh.year },
                            type = cached.type.ifBlank { fresh.type },
                            area = cached.area.ifBlank { fresh.area },
                            score = cached.score.ifBlank { fresh.score },
                            blurb = buildBlurb(
                                if (cached.blurb.isNotBlank()) cached.blurb else v.vodContent,
                                if (cached.actor.isNotBlank()) cached.actor else v.vodActor
                            ),
                            actor = cached.actor.ifBlank { fresh.actor }
                        )
                    }
                }
                // The state is published before enrichment starts, so the enrichment coroutine
                // reads this exact list from rankList.
                page.rankList.value = items
                page.empty.value = false
                page.failed.value = false
                page.loading.value = false
                // 主演为空的 item 并发拉详情补全
                enrichItemsMissingActor(page, items, myGen)
            } catch (e: Exception) {
                onLoadFailed(page, myGen, forceRefresh, retriesLeft)
            }
        }
    }

    /** 加载失败/异常：非过期才更新状态；仍无数据且还有重试次数时延迟再拉一次 */
    private suspend fun onLoadFailed(page: RankPage, myGen: Int, forceRefresh: Boolean, retriesLeft: Int) {
        if (page.generation != myGen) return
        // When an earlier load left items, they stay on screen and only failed turns true; empty
        // is set only when nothing is shown.
        val hasContent = !page.rankList.value.isNullOrEmpty()
        page.empty.value = !hasContent
        page.failed.value = true
        page.loading.value = false
        // With the default retriesLeft of 1, a page gets at most one delayed retry, since the
        // retry passes 0.
        if (!hasContent && retriesLeft > 0) {
            delay(1200)
            // The generation is checked again after the delay because a refresh may have started
            // during the 1200 ms wait.
            if (page.generation != myGen) return
            loadData(page, forceRefresh, retriesLeft = retriesLeft - 1, keepEmpty = true)
        }
    }

    /**
     * 主演为空时拉详情补 vod_content、vod_actor，
     * 以及年份、评分、地区、类型、海报等卡片摘要字段。结果写回当前页 rankList。
     */
    private fun enrichItemsMissingActor(page: RankPage, items: List<VideoItem>, expectedGen: Int) {
        // 只做「字段是否缺失」判断，完全不动列表请求本身
        val needEnrich = items.filter { it.actor.isBlank() }
        if (needEnrich.isEmpty()) return
        viewModelScope.launch {
            // 过期结果：已被新一轮 loadData 接管，回填会写到新数据上，直接放弃
            if (page.generation != expectedGen) return@launch
            val list = page.rankList.value ?: return@launch
            // Edits go to this copy, and the whole list is republished, so observers get a new
            // list object each time.
            val base = ArrayList(list)
            // 每批最多 6 个并发请求
            needEnrich.chunked(6).forEach { chunk ->
                if (page.generation != expectedGen) return@launch
                val deferreds = chunk.map { item ->
                    async {
                        val detail = try {
                            // A failed Result or an exception both become null, and that item is
                            // skipped without changing anything.
                            videoRepository.getVideoDetail(item.vodId).getOrNull()?.data
                        } catch (e: Exception) { null }
                        item to detail
                    }
                }
                var changed = false
                for (deferred in deferreds) {
                    val (item, detail) = deferred.await()
                    if (detail == null) continue
                    // Items are found by vodId because base is the published list and may not
                    // match the order of needEnrich.
                    val idx = base.indexOfFirst { it.vodId == item.vodId }
                    if (idx < 0) continue
                    val prev = base[idx]
                    // Blank fields are filled from the detail, but the blurb prefers the detail's
                    // content over the previous blurb.
                    base[idx] = prev.copy(
                        type = prev.type.ifBlank { detail.typeName ?: "" },
                        blurb = buildBlurb(detail.vodContent ?: prev.blurb, detail.vodActor ?: prev.actor),
                        actor = prev.actor.ifBlank { detail.vodActor ?: "" },
                        score = prev.score.ifBlank { detail.vodScore ?: "" },
                        area = prev.area.ifBlank { detail.vodArea ?: "" },
                        year = prev.year.ifBlank { detail.vodYear ?: "" },
                        pic = prev.pic.ifBlank { detail.vodPic ?: "" }
                    )
                    changed = true
                }
                // Updates are published after each batch, so cards fill in progressively rather
                // than all at the end.
                if (changed) {
                    page.rankList.value = base
                }
            }
        }
    }

    // 简介优先 vod_content（剧情内容），为空才回退主演
    private fun buildBlurb(vodContent: String?, vodActor: String?): String {
        // Whitespace runs collapse to one space, so "  a\n b " becomes "a b".
        vodContent?.trim()?.takeIf { it.isNotEmpty() }?.let { return it.replace("\\s+".toRegex(), " ") }
        vodActor?.trim()?.takeIf { it.isNotEmpty() }?.let { return "主演：${it.replace("\\s+".toRegex(), " ")}" }
        return ""
    }
}
