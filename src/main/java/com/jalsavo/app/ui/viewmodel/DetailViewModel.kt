/*
 * Holds one video's detail for the detail screen. loadDetail fetches it on viewModelScope and
 * publishes the data to detail or a message to error, leaving the other LiveData untouched.
 */
package com.jalsavo.app.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.VideoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 视频详情页：加载一部视频的详情（GET videos/detail/{vod_id}）
 */
@HiltViewModel
class DetailViewModel @Inject constructor(
    private val videoRepository: VideoRepository
) : ViewModel() {

    private val _detail = MutableLiveData<VideoDetail?>()
    val detail: LiveData<VideoDetail?> = _detail

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * A successful load does not clear an earlier error, and a failed one does not clear an
     * earlier detail. A blank server message becomes the default text.
     */
    fun loadDetail(vodId: Int) {
        viewModelScope.launch {
            videoRepository.getVideoDetail(vodId)
                .onSuccess { res ->
                    // 非 200 或无数据时展示服务端消息
                    if (res.code == 200 && res.data != null) _detail.value = res.data
                    else _error.value = res.message.ifBlank { "加载失败" }
                }
                .onFailure { _error.value = "加载失败：${it.message ?: "网络错误"}" }
        }
    }
}
