/*
 * Backs a paged drama list screen, plus per-video detail and favorite lookups. loadInitial,
 * refresh and loadMore reset or advance the page counter, then loadVideos runs loadPageOnce in
 * viewModelScope with retries and publishes the list, both loading flags and hasMore through
 * LiveData. Details and favorite states live in two size-capped, access-ordered maps that share
 * one lock. getCachedDetail and isFavorited answer from memory, while loadVideoDetail and
 * loadFavoriteState fill the maps asynchronously. Call loadInitial before loadMore, since paging
 * starts at page 1 with no type filter.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalsavo.app.data.model.Video
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.utils.Constants

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * userRepository is internal rather than private, so code in the same module can reach it.
 */
@HiltViewModel
class DramaViewModel @Inject constructor(
    private val videoRepository: VideoRepository,
    internal val userRepository: UserRepository
) : ViewModel() {

    private val _videoList = MutableLiveData<List<Video>>()
    val videoList: LiveData<List<Video>> = _videoList

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _loadingMore = MutableLiveData(false)
    val loadingMore: LiveData<Boolean> = _loadingMore

    private val _hasMore = MutableLiveData(true)
    val hasMore: LiveData<Boolean> = _hasMore

    // Access-ordered LRU cache of loaded details
    private val _videoDetailMap = object : LinkedHashMap<Int, VideoDetail>(30, 0.75f, true) {
        // With access order on, the eldest entry is the one least recently read or written, so
        // inserting a 31st detail drops it and the map never holds more than 30.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, VideoDetail>?): Boolean {
            return size > DETAIL_CACHE_MAX
        }
    }
    /**
     * This one monitor guards both maps, and it is held only around the map access itself, never
     * across a suspend call.
     */
    private val cacheLock = Any()

    // Access-ordered LRU cache of known favorite states
    internal val _favoriteStates = object : LinkedHashMap<Int, Boolean>(200, 0.75f, true) {
        // Same eviction rule as the detail cache, capped at 200 entries; an evicted id then reads
        // as not favorited in isFavorited.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Boolean>?): Boolean {
            return size > FAVORITE_CACHE_MAX
        }
    }

    /**
     * Paging state read by loadPageOnce; only loadInitial changes typeId and pageSize.
     */
    private var currentPage = 1
    private var pageSize = 10
    private var typeId: Int? = null

    /**
     * Setting hasMore back to true before loading keeps a previously exhausted list from blocking
     * the new one.
     */
    fun loadInitial(typeId: Int?, pageSize: Int = 10) {
        this.typeId = typeId
        this.pageSize = pageSize
        this.currentPage = 1
        _hasMore.value = true
        loadVideos(isFirstPage = true)
    }

    fun loadMore() {
        // Skips while a next-page load is running or after the last page, so repeated triggers
        // cannot advance currentPage twice.
        if (_loadingMore.value == true || _hasMore.value == false) return
        currentPage++
        loadVideos(isFirstPage = false)
    }

    /**
     * Keeps the current typeId and pageSize; the old list stays visible until the first page
     * replaces it.
     */
    fun refresh() {
        currentPage = 1
        _hasMore.value = true
        loadVideos(isFirstPage = true)
    }

    private fun loadVideos(isFirstPage: Boolean) {
        // The first page drives the full loading flag and later pages drive loadingMore; the
        // finally block clears whichever was set, even on cancellation.
        if (isFirstPage) {
            _loading.value = true
        } else {
            _loadingMore.value = true
        }

        viewModelScope.launch {
            try {
                // Up to two attempts, pausing briefly after the first failure
                var loaded = false
                var attempt = 0
                while (attempt < 2) {
                    loaded = loadPageOnce(isFirstPage)
                    if (loaded) break
                    if (attempt == 0) delay(800L)
                    attempt++
                }
                // After both attempts fail, hasMore goes false so loadMore stops; a first page
                // with no prior list publishes emptyList so observers still receive a value.
                if (!loaded) {
                    _hasMore.value = false
                    if (isFirstPage && _videoList.value.isNullOrEmpty()) {
                        _videoList.value = emptyList()
                    }
                }
            } finally {
                if (isFirstPage) _loading.value = false else _loadingMore.value = false
            }
        }
    }

    private suspend fun loadPageOnce(isFirstPage: Boolean): Boolean {
        try {
            // getOrNull turns a failed result into null, and a missing body or data counts as a
            // failure so the caller retries; a thrown exception also returns false.
            val response = videoRepository.getVideoList(currentPage, pageSize, typeId, "new").getOrNull()
            val data = response?.data ?: return false
            val sortedList = sortDramaList(data.list)
            if (isFirstPage) {
                _videoList.value = sortedList
            } else {
                // Appends only ids not already shown: with existing ids 1, 2, 3 and a page of 4,
                // 3, 5, only 4 and 5 are added.
                val current = _videoList.value?.toMutableList() ?: mutableListOf()
                val existingIds = current.map { it.vodId }.toHashSet()
                val newItems = sortedList.filter { it.vodId !in existingIds }
                current.addAll(newItems)
                _videoList.value = current
            }
            // With currentPage 3 and totalPages 3 this gives false, and so does an empty page even
            // when totalPages says more remain.
            _hasMore.value = currentPage < data.totalPages && data.list.isNotEmpty()
            return true
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Items whose trimmed vodYear contains "2026" come first and the rest follow, each group
     * shuffled, so the order differs on every load; a null year falls in the second group.
     */
    private fun sortDramaList(list: List<Video>): List<Video> {
        if (list.isEmpty()) return list
        val year2026 = mutableListOf<Video>()
        val otherYears = mutableListOf<Video>()
        for (item in list) {
            val year = item.vodYear?.trim() ?: ""
            if (year.contains("2026")) {
                year2026.add(item)
            } else {
                otherYears.add(item)
            }
        }
        year2026.shuffle()
        otherYears.shuffle()
        return year2026 + otherYears
    }

    /**
     * A cache hit calls onResult at once on the caller's thread and launches nothing; a miss calls
     * it later from a coroutine in viewModelScope.
     */
    fun loadVideoDetail(vodId: Int, onResult: (VideoDetail?) -> Unit) {
        synchronized(cacheLock) {
            _videoDetailMap[vodId]
        }?.let {
            onResult(it)
            return
        }

        viewModelScope.launch {
            try {
                var result: VideoDetail? = null
                var retryCount = 0
                // Up to three attempts until a detail with play sources arrives
                while (retryCount < 3) {
                    val response = videoRepository.getVideoDetail(vodId).getOrNull()
                    val data = response?.data
                    if (data != null && data.playSources.isNotEmpty()) {
                        result = data
                        break
                    }
                    retryCount++
                    if (retryCount < 3) delay(retryCount * 600L)
                }
                // Only a detail with play sources is cached, so an empty result is fetched again
                // on the next call.
                result?.let {
                    synchronized(cacheLock) {
                        _videoDetailMap[vodId] = it
                    }
                }
                // onResult receives null after three misses or on an exception.
                onResult(result)
            } catch (e: Exception) {
                onResult(null)
            }
        }
    }

    /**
     * Reading an access-ordered map reorders it, which is why even plain reads take the lock.
     */
    fun getCachedDetail(vodId: Int): VideoDetail? {
        return synchronized(cacheLock) { _videoDetailMap[vodId] }
    }

    /**
     * Unknown or evicted ids report false.
     */
    fun isFavorited(vodId: Int): Boolean {
        return synchronized(cacheLock) { _favoriteStates[vodId] } ?: false
    }

    fun setFavoriteState(vodId: Int, isFavorited: Boolean) {
        synchronized(cacheLock) {
            _favoriteStates[vodId] = isFavorited
        }
    }

    /**
     * Learns from a logged-in user's favorites whether vodId is one, as PlayerViewModel does: at
     * most 5 pages of 20, a short page being the last. A failed page leaves the known state.
     */
    fun loadFavoriteState(vodId: Int) {
        if (!userRepository.isLoggedIn()) return
        viewModelScope.launch {
            for (p in 1..5) {
                // A failed page ends the coroutine without writing, keeping the prior state; a
                // match writes true and stops.
                val list = userRepository.getFavorites(p, Constants.DEFAULT_PAGE_SIZE).getOrNull()?.data?.list ?: return@launch
                if (list.any { it.vodId == vodId }) return@launch setFavoriteState(vodId, true)
                if (list.size < Constants.DEFAULT_PAGE_SIZE) break
            }
            // Reached when five pages were scanned without a match, or when a short page ended the
            // list early.
            setFavoriteState(vodId, false)
        }
    }

    /**
     * isFavorited is the current state: true removes the favorite and false adds it, and a code
     * 200 response flips the cached state. A logged-out user gets a failure at once, with no
     * network call.
     */
    fun toggleFavorite(video: Video, isFavorited: Boolean, onResult: (success: Boolean, message: String?) -> Unit) {
        if (!userRepository.isLoggedIn()) {
            onResult(false, "请先登录")
            return
        }

        viewModelScope.launch {
            try {
                val response = if (isFavorited) {
                    userRepository.removeFavorite(video.vodId)
                } else {
                    userRepository.addFavorite(video.vodId, video.vodName, video.vodPic ?: "")
                }.getOrNull()
                if (response != null && response.code == 200) {
                    _favoriteStates[video.vodId] = !isFavorited
                    onResult(true, null)
                } else {
                    val msg = response?.message?.takeIf { it.isNotBlank() } ?: "操作失败"
                    // A 401 response gets the same message as the logged-out case; otherwise the
                    // server message is used when not blank, else a fixed fallback.
                    onResult(false, if (response?.code == 401) "请先登录" else msg)
                }
            } catch (e: Exception) {
                onResult(false, e.message ?: "操作失败")
            }
        }
    }

    /**
     * Asks the repository on every read rather than storing the login state.
     */
    val isUserLoggedIn: Boolean
        get() = userRepository.isLoggedIn()

    companion object {
        private const val DETAIL_CACHE_MAX = 30
        private const val FAVORITE_CACHE_MAX = 200
    }
}
