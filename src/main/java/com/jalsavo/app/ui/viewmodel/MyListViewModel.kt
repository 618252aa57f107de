/*
 * Backs a screen that lists either the user's favorites or their watch history as VideoItem
 * entries, publishing one MyListState through LiveData plus a separate toast message. load records
 * the mode, cancels any earlier load and refills the state from UserRepository; history mode
 * merges server entries with those kept by LocalHistoryManager. clearHistory and removeHistory
 * delete local data first, call the server only when the user is logged in, and usually finish by
 * calling load(MODE_HISTORY) so the list reflects the change. A toast stays set until consumeToast
 * clears it.
 */
package com.jalsavo.app.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.playback.DramaHistoryStore
import app.playback.ProgressStore
import com.jalsavo.app.data.model.History
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.utils.LocalHistoryManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import javax.inject.Inject

@HiltViewModel
class MyListViewModel @Inject constructor(
    private val userRepository: UserRepository,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    /**
     * The state starts as MyListState(), which keeps the later _state.value!! reads non-null;
     * every update copies the current value, so fields left out of a copy keep their previous
     * values.
     */
    private val _state = MutableLiveData(MyListState())
    val state: LiveData<MyListState> = _state

    private val _toast = MutableLiveData<String?>()
    val toast: LiveData<String?> = _toast

    /**
     * Holds the mode last passed to load; because the delete paths call load(MODE_HISTORY), they
     * also switch this to history.
     */
    private var mode: String = MODE_FAVORITE

    /**
     * Only the newest load is tracked, so cancelling it lets a newer request stop an older one
     * from writing its results later.
     */
    private var loadJob: Job? = null

    fun load(mode: String) {
        this.mode = mode
        // Sets loading before the coroutine starts so observers react at once; videos from the
        // previous load stay in place until they are replaced.
        _state.value = _state.value!!.copy(loading = true, error = null, empty = false)
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Any mode other than MODE_HISTORY is treated as favorites.
            if (mode == MODE_HISTORY) {
                loadHistoryWithLocal()
            } else {
                // Logged-out favorites end here with the empty flag and a login error, without any
                // network call.
                if (!userRepository.isLoggedIn()) {
                    _state.value = _state.value!!.copy(
                        loading = false,
                        empty = true,
                        error = "请先登录"
                    )
                    return@launch
                }
                try {
                    // Asks for page 1 with up to 60 items; a failed Result becomes null and then
                    // an empty list.
                    val favorites = userRepository.getFavorites(1, 60).getOrNull()
                    // Throws if a newer load cancelled this job during the request, so stale
                    // favorites are never written.
                    ensureActive()
                    val list = favorites?.data?.list ?: emptyList()
                    val videos = list.map { f ->
                        VideoItem(
                            vodId = f.vodId,
                            name = f.vodName ?: "",
                            pic = f.vodPic ?: "",
                            remarks = "已收藏",
                            year = "",
                            type = "",
                            area = "",
                            score = ""
                        )
                    }
                    // Favorites carry no episode progress, so the index map is cleared.
                    _state.value = _state.value!!.copy(
                        loading = false,
                        videos = videos,
                        episodeIndexMap = emptyMap(),
                        empty = videos.isEmpty()
                    )
                } catch (e: Exception) {
                    // Cancellation is rethrown so that a superseded load does not show the
                    // load-failure error.
                    if (e is CancellationException) throw e
                    _state.value = _state.value!!.copy(
                        loading = false,
                        error = "加载失败, 请稍后再试"
                    )
                }
            }
        }
    }

    private suspend fun loadHistoryWithLocal() {
        val local = LocalHistoryManager.getAll(appContext)
        if (!userRepository.isLoggedIn()) {
            // 未登录：当前账号仅展示本机的历史记录
            val videos = local.map { h ->
                VideoItem(
                    vodId = h.vodId,
                    name = h.vodName ?: "",
                    pic = h.vodPic ?: "",
                    remarks = if (h.episode > 0) "看到第${h.episode}集" else "",
                    year = "",
                    type = "",
                    area = "",
                    score = ""
                )
            }
            // Maps each vodId to a zero-based episode index: episode 3 gives 2, and episode 0 or
            // below gives 0. When a vodId repeats, associate keeps the last entry.
            val indexMap = local.associate { h -> h.vodId to (h.episode - 1).coerceAtLeast(0) }
            _state.value = _state.value!!.copy(
                loading = false,
                videos = videos,
                history = local,
                episodeIndexMap = indexMap,
                empty = videos.isEmpty()
            )
            return
        }
        try {
            val api = userRepository.getHistory(1, 60).getOrNull()
            // Same stale-result guard as in load, using the caller's coroutine context.
            coroutineContext.ensureActive()
            val remote = api?.data?.list ?: emptyList()
            // 以远端为骨架，仅当 vodId 不在远端时补充本地条目（按 vodId 去重）
            val remoteIds = LinkedHashSet<Int>()
            val merged = ArrayList<History>()
            for (h in remote) {
                if (remoteIds.add(h.vodId)) merged.add(h)
            }
            for (h in local) {
                if (remoteIds.add(h.vodId)) merged.add(h)
            }
            val videos = merged.map { h ->
                VideoItem(
                    vodId = h.vodId,
                    name = h.vodName ?: "",
                    pic = h.vodPic ?: "",
                    remarks = if (h.episode > 0) "看到第${h.episode}集" else "",
                    year = "",
                    type = "",
                    area = "",
                    score = ""
                )
            }
            val indexMap = merged.associate { h -> h.vodId to (h.episode - 1).coerceAtLeast(0) }
            _state.value = _state.value!!.copy(
                loading = false,
                videos = videos,
                history = merged,
                episodeIndexMap = indexMap,
                empty = videos.isEmpty()
            )
        } catch (e: Exception) {
            // When the remote call fails, the screen falls back to local history alone.
            if (e is CancellationException) throw e
            // 远端失败：回退仅展示本机历史
            val videos = local.map { h ->
                VideoItem(
                    vodId = h.vodId,
                    name = h.vodName ?: "",
                    pic = h.vodPic ?: "",
                    remarks = if (h.episode > 0) "看到第${h.episode}集" else "",
                    year = "",
                    type = "",
                    area = "",
                    score = ""
                )
            }
            val indexMap = local.associate { h -> h.vodId to (h.episode - 1).coerceAtLeast(0) }
            _state.value = _state.value!!.copy(
                loading = false,
                videos = videos,
                history = local,
                episodeIndexMap = indexMap,
                empty = videos.isEmpty()
            )
        }
    }

    /**
     * Local history is always cleared first. When the user is logged out, nothing else is cleared.
     */
    fun clearHistory() {
        viewModelScope.launch {
            LocalHistoryManager.clear(appContext)
            if (!userRepository.isLoggedIn()) {
                _toast.value = "已清空播放历史"
                load(MODE_HISTORY)
                return@launch
            }
            try {
                val api = userRepository.clearHistory().getOrNull()
                // Only code 200 counts as success; any other reply shows the server's non-blank
                // message or a default, without reloading.
                if (api != null && api.code == 200) {
                    _toast.value = "已清空播放历史"
                    load(MODE_HISTORY)
                } else {
                    _toast.value = api?.message?.takeIf { it.isNotBlank() } ?: "操作失败"
                }
            } catch (e: Exception) {
                _toast.value = "网络异常, 请稍后再试"
                load(MODE_HISTORY)
            }
        }
    }

    fun removeHistory(history: History) {
        viewModelScope.launch {
            LocalHistoryManager.remove(appContext, history.vodId)
            // Drama history is removed from the local drama and progress stores and then reloaded,
            // with no login check.
            if (history.isDrama) {
                // Drama entries live only in local stores; no server call.
                DramaHistoryStore.removeHistory(history.vodId)
                ProgressStore.removeForDrama(history.vodId)
                _toast.value = "已删除"
                load(MODE_HISTORY); return@launch
            }
            if (!userRepository.isLoggedIn()) {
                _toast.value = "已删除"
                load(MODE_HISTORY)
                return@launch
            }
            // The list is reloaded whether the server deletion succeeds or fails.
            val api = userRepository.deleteHistory(history.vodId).getOrNull()
            val msg = if (api != null && api.code == 200) "已删除" else (api?.message?.takeIf { it.isNotBlank() }
                ?: "网络异常, 删除失败")
            _toast.value = msg
            load(MODE_HISTORY)
        }
    }

    /**
     * Resetting to null lets the observer tell a new message apart from one it has already shown.
     */
    fun consumeToast() { _toast.value = null }

    fun getMode(): String = mode

    companion object {
        const val MODE_FAVORITE = "favorite"
        const val MODE_HISTORY = "history"
    }
}
