/*
 * Drives a filterable, paged video list: it loads year, area and language options plus
 * sub-categories for a root type, then queries filtered videos from the repository. Every
 * selection change writes the new choice into a single FilterState held in LiveData and starts a
 * fresh page-1 query, while loadMore appends later pages. Each query builds its parameters from a
 * state snapshot taken when it is called. A generation counter lets newer page-1 queries discard
 * late responses from older ones. init must run first so the root type is known.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.repository.VideoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class FilterViewModel @Inject constructor(
    private val videoRepository: VideoRepository
) : ViewModel() {

    private val _state = MutableLiveData(FilterState())
    val state: LiveData<FilterState> = _state

    /**
     * Set only by init; sent as type_id when no sub-category is chosen, and used to fetch
     * sub-categories.
     */
    private var rootTypeId: Int? = null

    /**
     * Bumped on every page-1 query; responses carrying an older value are dropped.
     */
    private var queryGen = 0

    /**
     * Runs only while no videos and no year options are present, so a repeat call after data has
     * arrived does nothing, while a call after both loads came back empty retries.
     */
    fun init(typeId: Int?) {
        if (_state.value!!.videos.isEmpty() && _state.value!!.years.isEmpty()) {
            rootTypeId = typeId
            loadOptions()
            refresh()
        }
    }

    private fun loadOptions() {
        // Options and sub-categories load in separate coroutines that may finish in either order;
        // each copies the state current at completion, so neither overwrites the other's fields.
        viewModelScope.launch {
            try {
                // 年份/地区/语言选项
                videoRepository.getFilterOptions(rootTypeId).onSuccess {
                    val opts = it.data
                    if (opts != null) {
                        _state.value = _state.value!!.copy(
                            years = opts.years,
                            areas = opts.areas,
                            langs = opts.langs
                        )
                    }
                }
            } catch (e: Exception) {
                // 加载失败时保持原状态
            }
        }
        // 二级分类
        rootTypeId?.let { root ->
            viewModelScope.launch {
                try {
                    videoRepository.getCategories(root).onSuccess {
                        val list = it.data ?: emptyList()
                        // An empty or null list keeps whatever sub-categories are already shown.
                        if (list.isNotEmpty()) _state.value = _state.value!!.copy(subCategories = list)
                    }
                } catch (e: Exception) {
                    // 加载失败时保持原状态
                }
            }
        }
    }

    private fun refresh() { query(1, false) }

    /**
     * Returns whether a request was started; false while any load runs, when the list is empty, or
     * on the last page, e.g. page 3 of 3.
     */
    fun loadMore(): Boolean {
        val s = _state.value ?: return false
        if (s.loading || s.loadingMore || s.empty) return false
        if (s.page >= s.totalPages) return false
        query(s.page + 1, true)
        return true
    }

    /**
     * Refreshes even when nothing was selected, so it also serves as a plain reload.
     */
    fun reset() {
        _state.value = _state.value!!.copy(
            selectedClassId = null,
            selectedLang = null,
            selectedArea = null,
            selectedYear = null,
            selectedOrder = "new"
        )
        refresh()
    }

    fun selectClass(i: Int) {
        // Index 0 means "all" (null); index i maps to item i-1, and an out-of-range index also
        // yields null. The same mapping applies to language, area and year.
        val id = if (i == 0) null else _state.value!!.subCategories.getOrNull(i - 1)?.typeId
        if (id != _state.value!!.selectedClassId) {
            _state.value = _state.value!!.copy(selectedClassId = id)
            refresh()
        }
    }

    fun selectLang(i: Int) {
        val v = if (i == 0) null else _state.value!!.langs.getOrNull(i - 1)
        if (v != _state.value!!.selectedLang) {
            _state.value = _state.value!!.copy(selectedLang = v)
            refresh()
        }
    }
    fun selectArea(i: Int) {
        val v = if (i == 0) null else _state.value!!.areas.getOrNull(i - 1)
        if (v != _state.value!!.selectedArea) {
            _state.value = _state.value!!.copy(selectedArea = v)
            refresh()
        }
    }
    fun selectYear(i: Int) {
        val v = if (i == 0) null else _state.value!!.years.getOrNull(i - 1)
        if (v != _state.value!!.selectedYear) {
            _state.value = _state.value!!.copy(selectedYear = v)
            refresh()
        }
    }
    fun selectOrder(i: Int) {
        // 1 maps to hot, 2 to score, and any other index, including 0, to new.
        val v = when (i) { 1 -> "hot"; 2 -> "score"; else -> "new" }
        if (v != _state.value!!.selectedOrder) {
            _state.value = _state.value!!.copy(selectedOrder = v)
            refresh()
        }
    }

    private fun query(page: Int, loadMore: Boolean) {
        val snapshot = _state.value ?: return
        // Only page-1 queries advance the generation.
        if (!loadMore) queryGen++
        val gen = queryGen
        // Setting the loading flags before launch makes loadMore refuse overlapping requests.
        _state.value = snapshot.copy(
            loading = !loadMore,
            loadingMore = loadMore,
            empty = false
        )
        viewModelScope.launch {
            try {
                val params = buildMap<String, String> {
                    (snapshot.selectedClassId ?: rootTypeId)?.let { put("type_id", it.toString()) }
                    snapshot.selectedArea?.let { put("area", it) }
                    snapshot.selectedYear?.let { put("year", it) }
                    snapshot.selectedLang?.let { put("lang", it) }
                    put("order", snapshot.selectedOrder)
                    put("page", page.toString())
                    put("page_size", "30")
                }
                val result = videoRepository.filterVideos(params)
                // A newer page-1 query has started, so this result is dropped without touching the
                // flags that the newer query now owns.
                if (gen != queryGen) return@launch
                result.onSuccess {
                    val data = it.data
                    // Null data only clears the flags, keeping the current list and page.
                    if (data == null) {
                        val cur = _state.value ?: return@onSuccess
                        _state.value = cur.copy(loading = false, loadingMore = false)
                        return@onSuccess
                    }
                    val videos = (data.list ?: emptyList()).map { v ->
                        VideoItem(
                            vodId = v.vodId,
                            name = v.vodName,
                            pic = v.vodPic ?: "",
                            remarks = v.vodRemarks ?: "",
                            year = v.vodYear ?: "",
                            type = v.typeName ?: "",
                            area = v.vodArea ?: "",
                            score = v.vodScore ?: ""
                        )
                    }
                    val cur = _state.value ?: return@onSuccess
                    // A load-more that returns no items sets totalPages to the current page, e.g.
                    // page 2 requesting 3 gets totalPages 2, so loadMore stops; both values are
                    // kept at least 1.
                    _state.value = cur.copy(
                        videos = if (loadMore) cur.videos + videos else videos,
                        page = data.page.coerceAtLeast(1),
                        totalPages = (if (loadMore && videos.isEmpty()) cur.page else data.totalPages).coerceAtLeast(1),
                        loading = false,
                        loadingMore = false,
                        empty = (if (loadMore) cur.videos + videos else videos).isEmpty()
                    )
                }.onFailure {
                    val cur = _state.value ?: return@onFailure
                    _state.value = cur.copy(loading = false, loadingMore = false)
                }
            } catch (e: Exception) {
                // Exceptions respect the generation too, then only clear the loading flags.
                if (gen != queryGen) return@launch
                val cur = _state.value ?: return@launch
                _state.value = cur.copy(loading = false, loadingMore = false)
            }
        }
    }
}
