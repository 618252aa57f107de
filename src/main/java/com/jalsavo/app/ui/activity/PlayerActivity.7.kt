package com.jalsavo.app.ui.activity

import adapter.EpisodeAdapter
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalsavo.app.AnimResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.player.PlayerType
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.utils.LocalHistoryManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var lastPlayTimeMs = 0L
    private var isPrepared = false
    private var retryCount = 0
    private var isLocked = false

    private lateinit var binding: ActivityPlayerBinding

    lateinit var videoRepository: VideoRepository

    private var forceReload = false
    private var hasPlaybackError = false
    private var currentUrl: String? = null
    private var hasStarted = false
    private var cacheWithPlay = false
    private var canRetryBuffering = false
    private var offlinePath: String? = null
    private var isStopped = false
    private var isInForeground = false
    private var bufferedMs = 0L

    private val permissionLauncher: ActivityResultLauncher<String>
    private val viewModel: PlayerViewModel by viewModels()

    private var playerEngine: PlayerType? = null
    private var lastPositionMs = 0L
    private var restoreProgressPending = false
    private var buffering = false
    private var danmakuPaused = false
    private val maxBufferingMs: Long
    private var errorStage: String? = null
    private var detailLoaded = false
    private val maxBufferRetries: Int

    private var touchStartX = 0f
    private var touchStartY = 0f
    private val touchSlop: Float

    // Buffering timeout: reload the current url a limited number of times, then show the load error
    private val bufferTimeoutRunnable = Runnable {
        // The runnable can fire after the activity has begun finishing or has stopped, so it bails
        // out before touching the binding or the player.
        if (isFinishing || isDestroyed) return@Runnable
        if (isStopped) return@Runnable
        val url = currentUrl
        val retries = retryCount
        // A reload is attempted only while the retry budget lasts, a url is known and
        // canRetryBuffering is set. Otherwise it falls through to the load error.
        if (retries < maxBufferRetries && url != null && canRetryBuffering) {
            retryCount = retries + 1
            try {
                binding.layoutResolving.visibility = View.VISIBLE
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
            try {
                binding.gsyPlayer.release()
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
            // Cleared before restarting, so this stall cannot trigger another reload until the
            // flag is set again.
            canRetryBuffering = false
            hasStarted = false
            // A state emission with the same url still reloads, and takes the forced path that
            // keeps seekPositionMs and the playback stats.
            forceReload = true
            startPlayback(url, playerEngine, cacheWithPlay)
            return@Runnable
        }
        // Resets the budget so the next stall gets a full set of retries. With maxBufferRetries =
        // 2, the third timeout in a row shows the error.
        retryCount = 0
        val path = offlinePath
        Log.e(
            "PlayerActivity",
            "缓冲超时触发错误 url=$url offline=${!(path == null || path.length == 0)} cacheWithPlay=$cacheWithPlay"
        )
        try {
            binding.layoutResolving.visibility = View.GONE
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "操作失败", e)
        }
        hasPlaybackError = true
        errorStage = "load"
        showError("视频加载失败")
    }

    private val logTag: String
    private val maxRetries: Int
    private var resolveGeneration = 0

    private fun observeViewModel() {
        viewModel.toast.observe(this) { message ->
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                // LiveData redelivers its last value to new observers, so the message is consumed
                // to avoid showing it again.
                viewModel.consumeToast()
            }
        }
        viewModel.isFavorite.observe(this) { favorite ->
            if (favorite == true) {
                binding.tvFuncFavorite.text = "已收藏"
                binding.ivFuncFavorite.setImageResource(DrawableResources.favoriteActive)
            } else {
                binding.tvFuncFavorite.text = "收藏"
                binding.ivFuncFavorite.setImageResource(DrawableResources.favoriteInactive)
            }
        }
        viewModel.state.observe(this) { state ->
            if (isFinishing || isDestroyed) return@observe
            // In offline mode the view model state is ignored and the UI is left as it is.
            if (isOfflineMode) return@observe
            try {
                if (state.isLoading) {
                    binding.progressBar.visibility = View.VISIBLE
                    startProgressAnimation()
                    binding.layoutContent.visibility = View.GONE
                } else {
                    binding.progressBar.visibility = View.GONE
                    stopProgressAnimation()
                    if (!isFullscreen) {
                        binding.layoutContent.visibility = View.VISIBLE
                    }
                }
                try {
                    if (state.isAutoSwitchingSource) {
                        // During a silent retry the resolving and error overlays are kept hidden
                        // so the retry is not visible.
                        if (!isSilentRetry) {
                            binding.layoutResolving.visibility = View.GONE
                            stopResolvingAnimation()
                            resetErrorState()
                            binding.errorOverlay.visibility = View.VISIBLE
                            binding.errorPanel.visibility = View.GONE
                            binding.errorButtons.visibility = View.GONE
                            binding.ivErrorLoading.visibility = View.VISIBLE
                            startErrorLoadingAnimation()
                        }
                    } else if (state.isResolving) {
                        if (!isSilentRetry) {
                            resetErrorState()
                            hideErrorOverlay()
                            binding.layoutResolving.visibility = View.VISIBLE
                            startResolvingAnimation()
                        }
                    } else if (state.error != null) {
                        binding.layoutResolving.visibility = View.GONE
                        stopResolvingAnimation()
                        hasPlaybackError = true
                        val error = state.error!!
                        // Errors whose text mentions "会员" or "VIP" go to the VIP prompt. Other
                        // errors are classed as "parse" if they mention "解析", else "load".
                        if (!error.contains("会员") && !error.contains("VIP")) {
                            errorStage = if (error.contains("解析")) "parse" else "load"
                            // Posted, so the error UI is shown after this observer pass finishes.
                            mainHandler.post { showError(error) }
                        } else {
                            mainHandler.post { showVipRequired() }
                        }
                    } else if (!keepErrorVisible && !isSilentRetry) {
                        binding.layoutResolving.visibility = View.GONE
                        stopResolvingAnimation()
                        resetErrorState()
                        binding.tvError.visibility = View.GONE
                    }
                    // The resolve flags settle whenever neither resolving nor auto-switching,
                    // including on error.
                    if (!state.isResolving && !state.isAutoSwitchingSource) {
                        awaitingResolve = false
                        resolveCompleted = true
                    }
                } catch (e: Throwable) {
                    Log.e("PlayerActivity", "state observer 错误UI更新异常", e)
                }
                try {
                    // A cleared resolvedUrl while something is loaded means a new resolve is under
                    // way, so the old stream is paused.
                    if (state.resolvedUrl == null && currentUrl != null) {
                        pausePlayback()
                    }
                } catch (e: Throwable) {
                    Log.e("PlayerActivity", "state observer 暂停旧播放异常", e)
                }
                val detail = state.detail
                if (detail != null) {
                    try {
                        binding.tvTitle.text = detail.vodName
                        showDetailInfo(detail)
                        // onVideoChanged runs only when the vodId actually differs, not on every
                        // emission.
                        if (currentVodId != detail.vodId) {
                            currentVodId = detail.vodId
                            onVideoChanged()
                        }
                        if (state.resolvedUrl == null) {
                            onDetailLoaded(detail)
                        }
                    } catch (e: Throwable) {
                        Log.e("PlayerActivity", "state observer 详情UI更新异常", e)
                    }
                    val playSources = detail.playSources ?: emptyList()
                    // The adapter is rebuilt only when the source changes. The selected episode is
                    // refreshed on every emission below.
                    if (displayedSourceIdx != state.currentSourceIdx) {
                        try {
                            displayedSourceIdx = state.currentSourceIdx
                            episodeListRebuilt = true
                            val sourceIdx = state.currentSourceIdx
                            val episodes = playSources.getOrNull(sourceIdx)?.episodes ?: emptyList()
                            episodeAdapter = EpisodeAdapter(episodes) { epIdx ->
                                viewModel.playEpisode(sourceIdx, epIdx)
                            }
                            val recyclerEpisode = binding.recyclerEpisode
                            recyclerEpisode.layoutManager =
                                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                            recyclerEpisode.adapter = episodeAdapter
                            scrollToEpisode(binding.recyclerEpisode, state.currentEpIdx)
                        } catch (e: Throwable) {
                            Log.e("PlayerActivity", "state observer 选集重建异常", e)
                        }
                    }
                    episodeAdapter.setSelectedIndex(state.currentEpIdx)
                    updateEpisodeUi()
                }
                val resolvedUrl = state.resolvedUrl
                try {
                    // Playback starts only once resolving is done and the url is non-empty, and
                    // then only for a forced reload, a new url or a pending replay.
                    if (!state.isResolving && resolvedUrl != null && resolvedUrl.length > 0 &&
                        (forceReload || resolvedUrl != currentUrl || pendingReplay)
                    ) {
                        val forced = forceReload
                        forceReload = false
                        val engine = PlayerType.from(state.playerEngine)
                        if (restoreProgressPending) {
                            val progress = if (state.detail != null) {
                                LocalHistoryManager.getProgress(this, state.detail.vodId, state.currentEpIdx)
                            } else {
                                0L
                            }
                            // Stored progress of 5000 ms or less counts as no history, so the
                            // pending resume position is used instead. For example, 3000 uses the
                            // pending value, while 90000 seeks to 90 s.
                            seekPositionMs = if (progress <= 5000L) pendingResumePositionMs else progress
                            pendingResumePositionMs = 0L
                        } else if (!forced) {
                            seekPositionMs = 0L
                        }
                        restoreProgressPending = false
                        if (!forced) {
                            resetPlaybackStats()
                        }
                        val cache = !resolvedUrl.startsWith("file://") &&
                            (isOfflineMode || state.detail != null &&
                                OfflineDownloadRepository.findTask(
                                    this,
                                    state.detail.vodId,
                                    state.currentSourceIdx,
                                    state.currentEpIdx
                                ) != null)
                        startPlayback(resolvedUrl, engine, cache)
                    }
                } catch (e: Throwable) {
                    Log.e("PlayerActivity", "state observer 播放启动异常", e)
                    hasPlaybackError = true
                    // Checked again inside the post, since the activity may finish before it runs.
                    mainHandler.post {
                        if (!isFinishing && !isDestroyed) {
                            showError("播放启动失败，请重试")
                        }
                    }
                }
            } catch (e: Throwable) {
                Log.e("PlayerActivity", "state observer 异常", e)
            }
        }
    }

    private fun onPlayerClick(view: View) {
        // While locked, taps do not toggle the controls.
        if (isLocked) return
        toggleControls()
    }

    private fun startErrorLoadingAnimation() {
        val ivErrorLoading: View = binding.ivErrorLoading
        // Starts the rotation only if none is attached, so repeated calls do not restart it.
        if (ivErrorLoading.animation == null) {
            ivErrorLoading.startAnimation(AnimationUtils.loadAnimation(this, AnimResources.loadingRotate))
        }
    }

    companion object
}
