/*
 * Backs the home screen by exposing categories, videos and a loading flag as read-only LiveData,
 * each fed by a private mutable copy. loadData fetches top-level categories from the repository,
 * falls back to filtering the full category list, and puts an all-category entry first.
 * selectCategory turns the chosen item into a type filter and starts a video list request. Each
 * request gets a number, and only the newest one may publish results or clear the loading flag.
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
class HomeViewModel @Inject constructor(
    private val videoRepository: VideoRepository
) : ViewModel() {

    private val _categories = MutableLiveData<List<CategoryItem>>()
    val categories: LiveData<List<CategoryItem>> = _categories

    private val _videos = MutableLiveData<List<VideoItem>>()
    val videos: LiveData<List<VideoItem>> = _videos

    private val _banners = MutableLiveData<List<BannerItem>>()
    val banners: LiveData<List<BannerItem>> = _banners

    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    /**
     * Null means no type filter. Only selectCategory sets it.
     */
    private var currentTypeId: Int? = null
    /**
     * Each loadVideos call increments this counter. If requests 1 and 2 are both in flight and 1
     * finishes last, 1 != 2, so its result is dropped.
     */
    private var videosRequest = 0

    /**
     * Loads categories only. Videos load when selectCategory is called.
     */
    fun loadData() {
        loadCategories()
    }

    private fun loadBanners() {
        viewModelScope.launch {
            try {
                val response = videoRepository.getBanners("home").getOrNull()
                val list = response?.data ?: emptyList()
                val banners = list.map { b ->
                    BannerItem(b.id, b.title ?: "", b.image, b.vodId, b.linkType, b.linkUrl)
                }
                _banners.value = banners
            } catch (e: Exception) {
                _banners.value = emptyList()
            }
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            try {
                // Try level=0 first (top-level only)
                var cats = run {
                    val response = videoRepository.getCategories(0).getOrNull()
                    val data = response?.data
                    // Null or empty data yields null so the fallback runs. A non-empty list that
                    // filters down to nothing stays empty and skips the fallback.
                    if (!data.isNullOrEmpty()) {
                        data.filter { c -> c.typeId > 0 }
                            .map { c -> CategoryItem(c.typeId, c.typeName) }
                    } else null
                }

                // Fallback: get all and filter by typePid = 0
                if (cats == null) {
                    // getOrNull turns a failed Result into null, so a failed call ends as an empty
                    // list instead of throwing.
                    val response = videoRepository.getCategories().getOrNull()
                    val list = response?.data ?: emptyList()
                    cats = list.filter { c -> c.typePid == 0 }
                        .filter { c -> c.typeId > 0 }
                        .map { c -> CategoryItem(c.typeId, c.typeName) }
                }

                // Add "全部" as first item
                val result = mutableListOf(CategoryItem(0, "全部", true))
                // The all entry with typeId 0 always stays first, ahead of the fetched categories.
                result.addAll(cats)
                _categories.value = result
            } catch (e: Exception) {
                // Any exception still leaves the all entry, so the screen always has one category
                // to select.
                _categories.value = listOf(CategoryItem(0, "全部", true))
            }
        }
    }

    fun selectCategory(cat: CategoryItem) {
        // Choosing the all entry passes null, not typeId 0, so the list is unfiltered.
        currentTypeId = if (cat.isAll) null else cat.typeId
        loadVideos(currentTypeId, "new")
    }

    private fun loadVideos(typeId: Int?, order: String) {
        // The increment happens before launch, so this call's number is captured before any older
        // coroutine can compare against it.
        val request = ++videosRequest
        _loading.value = true
        viewModelScope.launch {
            try {
                // Always requests the first page of 21 items. No paging state is kept.
                val response = videoRepository.getVideoList(page = 1, pageSize = 21, typeId = typeId, order = order).getOrNull()
                val list = response?.data?.list ?: emptyList()
                val videos = list.map { v ->
                    VideoItem(v.vodId, v.vodName, v.vodPic ?: "", v.vodRemarks ?: "",
                        v.vodYear ?: "", v.typeName ?: "", area = v.vodArea ?: "",
                        score = v.vodScore ?: "", vodClass = v.vodClass ?: "")
                }
                if (request == videosRequest) _videos.value = videos
            } catch (e: Exception) {
                if (request == videosRequest) _videos.value = emptyList()
            } finally {
                // Only the newest request clears the flag, so loading stays true while that
                // request is pending, even after older ones finish.
                if (request == videosRequest) _loading.value = false
            }
        }
    }
}
