/*
 * Holds video search state for one screen, published as results, loading and error LiveData.
 * search cancels any earlier job, then launches a coroutine in viewModelScope that asks the
 * repository for page 1 of matches for the keyword. Each returned entry is mapped to a VideoItem
 * before it is published. Any failure other than cancellation sets the error flag and empties the
 * results. reset puts all three values back to empty and false without touching a running job.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalsavo.app.data.repository.VideoRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import javax.inject.Inject

@HiltViewModel
class SearchViewModel @Inject constructor(
    private val videoRepository: VideoRepository
) : ViewModel() {

    private val _results = MutableLiveData<List<VideoItem>>()
    val results: LiveData<List<VideoItem>> = _results

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _hasError = MutableLiveData<Boolean>()
    val hasError: LiveData<Boolean> = _hasError

    /**
     * Holds the search still in flight so the next search call can cancel it; it is null before
     * the first search.
     */
    private var searchJob: Job? = null

    fun reset() {
        _results.value = emptyList()
        _isLoading.value = false
        _hasError.value = false
    }

    fun search(keyword: String) {
        // Runs on the main thread, as setting value requires. Earlier searches are cancelled,
        // so only the latest keyword's results appear.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            try {
                _isLoading.value = true
                _hasError.value = false
                val result = videoRepository.searchVideos(keyword, 1)
                // A failed result is raised and handled as an error
                val response = result.getOrThrow()
                // A null response, or missing data or list, gives an empty result rather than an
                // error, so hasError stays false.
                val list = response?.data?.list ?: emptyList()
                // Missing optional fields become empty strings, or 0 for typeId, so the screen
                // gets non-null values for them.
                _results.value = list.map { v ->
                    VideoItem(
                        vodId = v.vodId,
                        name = v.vodName,
                        pic = v.vodPic ?: "",
                        remarks = v.vodRemarks ?: "",
                        year = v.vodYear ?: "",
                        type = v.typeName ?: "",
                        typeId = v.typeId ?: 0,
                        area = v.vodArea ?: "",
                        score = v.vodScore ?: "",
                        vodClass = v.vodClass ?: "",
                        blurb = v.vodContent ?: "",
                        actor = v.vodActor ?: ""
                    )
                }
                _isLoading.value = false
            } catch (e: Exception) {
                // Rethrowing cancellation keeps a search replaced by a newer one from setting
                // hasError or clearing the newer results.
                if (e is CancellationException) throw e
                _isLoading.value = false
                _hasError.value = true
                _results.value = emptyList()
            }
        }
    }
}
