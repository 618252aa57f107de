package com.jalsavo.app.ui.activity

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import android.util.LruCache
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.data.model.Comment
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.player.PlayUrlResolver
import com.jalsavo.app.player.PlayerType
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.utils.EpisodeLabel
import com.jalsavo.app.utils.LocalHistoryManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.player.PlayerFactory
import com.shuyu.gsyvideoplayer.player.SystemPlayerManager
import widget.ConfirmDialog
import app.dialog.ToastHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.danmaku.ijk.media.exo2.Exo2PlayerManager

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    private var maxDurationMs = 0L
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var danmakuPaused = false
    private var retryCount = 0
    private var durationMs = 0L
    private var bufferedMs = 0L
    private var isPrepared = false
    private var isPrepared2 = false
    private var hasAutoNextTriggered = false
    private var isFullscreen = false
    private var isSeeking = false
    private var isPlaying2 = false
    private var isInForeground = false
    private var isLocked = false
    private var cacheWithPlay = false
    private var bufferConfigEnabled = false
    private var danmakuSpeed = 0
    private lateinit var binding: ActivityPlayerBinding
    private var currentUrl: String? = null
    private var lastPositionMs = 0L
    private var playbackSpeed = 0f
    private var hasStarted = false
    private var autoPlayEnabled = false
    private var lastPosition = 0L
    private var commentPageSize = 0
    private var currentTitle = ""
    private lateinit var handler2: Handler
    private lateinit var progressListener: Runnable
    private lateinit var delayedTask: Runnable
    private var progressJob: Job? = null
    private var replyTarget: Comment? = null
    private lateinit var commentCache: LruCache<Any, Any>
    private var isEpisodeMode = false
    private lateinit var bindingLazy: Lazy<*>
    private lateinit var permissionLauncher: ActivityResultLauncher<*>
    private var currentIndex = 0
    private lateinit var videoCallback: VideoAllCallBack
    private lateinit var commentPager: Lazy<*>

    @Inject lateinit var videoRepository: VideoRepository

    private var episodes: List<OfflineDownloadRepository.DownloadItem> = emptyList()
    private var currentEpIdx = 0
    private var lastPosition2 = 0L
    private var unifiedColor = 0
    private var playerController2: PlayerType? = null
    private var isReversed = false
    private var commentPageCount = 0
    private var lastSaveTime = 0L
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var touchStartValue = 0f

    private var controlsAutoHideMs = 0

    private fun playPreviousEpisode() {
        val state = getPlayerViewModel().state.value ?: return
        // Does nothing on the first episode or when there is no state.
        if (state.currentEpIdx > 0) {
            getPlayerViewModel().switchEpisode(state.currentSourceIdx, state.currentEpIdx - 1)
        }
    }

    private fun resetCommentInput() {
        replyTarget = null
        binding.etComment.hint = "发表评论"
        binding.tvCommentCancel.visibility = View.GONE
    }

    private fun sendComment() {
        // Whitespace-only input counts as empty.
        val content = binding.etComment.text?.toString()?.trim() ?: ""
        if (content.isEmpty()) {
            ToastHelper.showToast(this, "请输入评论内容")
            return
        }
        if (!getUserRepository().isLoggedIn()) { showLoginDialog(); return }
        // A value of 0 or below is rejected before any network call.
        val videoId = commentPageCount
        if (videoId <= 0) { ToastHelper.showToast(this, "参数无效"); return }
        // Disabled before the coroutine starts, so further taps cannot launch another post
        // meanwhile.
        binding.tvCommentSend.isEnabled = false
        lifecycleScope.launch {
            postComment(videoId, content)
        }
    }

    private fun confirmDeleteComment(comment: Comment) {
        // Returns silently when logged out; no login prompt is shown here.
        if (!getUserRepository().isLoggedIn()) return
        ConfirmDialog.Builder(this)
            .setTitle("删除评论")
            .setMessage("确定删除这条评论吗？")
            .setPositiveButton("删除")
            .onConfirm { lifecycleScope.launch { deleteComment(comment) } }
            .show()
    }

    private fun onPlayerStateChanged(state: Int) {
        when (state) {
            // State 2 cancels the pending 20 s delayedTask and hides the loading overlay.
            2 -> {
                handler2.removeCallbacks(delayedTask)
                hideLoadingOverlay()
                autoPlayEnabled = true
            }
            // State 3 restarts the 20 s delayedTask instead of stacking a second one, so the
            // countdown begins at the latest state 3.
            3 -> {
                handler2.removeCallbacks(delayedTask)
                handler2.postDelayed(delayedTask, 20_000)
                showLoading()
            }
        }
    }

    /**
     * Order matters here: progress for the previous URL has to be saved before currentUrl is
     * overwritten. Playing the same URL again skips the save.
     */
    private fun startPlayback(url: String, type: PlayerType, cache: Boolean) {
        // 切源/切集时，先保存上一条记录
        val oldUrl = currentUrl
        if (oldUrl != null && oldUrl != url) {
            saveWatchProgress()
        }
        currentUrl = url
        cacheWithPlay = cache

        // Falls back to -1 when currentIndex is outside the episode list or the view model has no
        // state yet.
        currentEpIdx = if (isEpisodeMode) {
            episodes.getOrNull(currentIndex)?.episodeNum ?: -1
        } else {
            getPlayerViewModel().state.value?.currentEpIdx ?: -1
        }
        danmakuPaused = false
        hideErrorOverlay()
        // The retry count restarts for every new URL, so failures on one source do not use up the
        // retries of the next.
        retryCount = 0

        isPrepared2 = false

        binding.gsyPlayer.visibility = View.VISIBLE
        // ===== 复用 =====
        if (isPrepared || isInForeground) {
            if (!isInForeground) {
                try {
                    binding.gsyPlayer.release()
                } catch (e: Throwable) {
                    Log.w("PlayerActivity", "操作失败", e)
                }
            }
            isInForeground = false
            isPrepared = false
        }
        // Switching to a different player type releases the current view before the global play
        // manager is swapped. If the type is unchanged, the view is not released again here.
        if (playerController2 != type) {
            // 内核切换
            try {
                binding.gsyPlayer.release()
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
            playerController2 = type
        }
        // PlayerFactory holds a single process-wide manager, so it must be set before build()
        // below. Any other type keeps whatever manager was set last.
        when (type) {
            PlayerType.EXO  -> PlayerFactory.setPlayManager(Exo2PlayerManager::class.java)
            PlayerType.IJK  -> PlayerFactory.setPlayManager(IjkPlayerManager::class.java)
            PlayerType.SYSTEM -> PlayerFactory.setPlayManager(SystemPlayerManager::class.java)
            else -> {}
        }
        binding.tvError.visibility = View.GONE
        binding.layoutResolving.visibility = View.GONE
        try {
            // Clears the old video state before the new options are applied. A failure is only
            // logged, so playback still starts.
            binding.gsyPlayer.onVideoReset()
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "操作失败", e)
        }
        // 设置播放地址和选项
        GSYVideoOptionBuilder()
            .setUrl(url)
            .setVideoTitle(currentTitle.takeUnless { it.isBlank() } ?: getPlayerViewModel().state.value?.detail?.vodName ?: "")
            .setCacheWithPlay(cache)
            .setOverrideExtension(PlayUrlResolver.extractScheme(url))
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setIsTouchWiget(true)
            .setIsTouchWigetFull(true)
            .setNeedShowWifiTip(false)
            .setHideKey(true)
            .setStartAfterPrepared(true)
            .setReleaseWhenLossAudio(false)
            .setVideoAllCallBack(videoCallback)
            .setMapHeadData(buildRequestHeaders())  // ← 注入自定义请求头
            .setGSYStateUiListener { state ->
                onPlayerStateChanged(state)
            }
            .build(binding.gsyPlayer)

        // releasePlayer() checks this flag to tell whether there is anything to release.
        bufferConfigEnabled = true

        // ===== 记录观看历史 =====
        val detail = getPlayerViewModel().state.value?.detail
        if (detail != null) {
            // History stores a 1-based episode number: index 2 saves 3, and missing state saves 1.
            val ep = getPlayerViewModel().state.value?.currentEpIdx ?: 0
            // Runs on the IO dispatcher so the save does not block the UI. A failure is logged and
            // does not affect playback.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    LocalHistoryManager.save(
                        this@PlayerActivity, detail.vodId, detail.vodName,
                        detail.vodPic ?: "", ep + 1
                    )
                } catch (e: Throwable) {
                    Log.w("PlayerActivity", "保存观看历史失败", e)
                }
            }
        }

        configureBuffer()

        danmakuSpeed = 0
        loadDanmaku()

        // Removing first keeps only one pending progress tick. The first tick runs 5 s after
        // playback starts.
        handler2.removeCallbacks(progressListener)
        handler2.postDelayed(progressListener, 5_000)
    }

    private fun releasePlayer() {
        // Nothing is touched once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return

        hideLoadingOverlay()
        // Returns when no URL is set and no playback was built, so repeated calls are no-ops.
        if (currentUrl == null && !bufferConfigEnabled) return
        try {
            binding.gsyPlayer.release()
            binding.gsyPlayer.visibility = View.VISIBLE
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "操作失败", e)
        }
        bufferConfigEnabled = false
        // Tells the next startPlayback() that the view is already released.
        isInForeground = true
        currentUrl = null
    }

    // ==================== 工具方法 ====================

    private fun getCurrentPlayPosition(): Long {
        // Both an exception and a non-positive position are reported as 0.
        return runCatching { binding.gsyPlayer.currentPositionWhenPlaying.toLong() }.getOrDefault(0L)
            .takeIf { it > 0 } ?: 0L
    }

    /**
     * Never throws; any failure is turned into a descriptive string. The extractor is released in
     * finally on every path.
     */
    private fun describeMediaTracks(path: String): String {
        return try {
            val ex = MediaExtractor()
            try {
                ex.setDataSource(path)
                val mimes = ArrayList<String>()
                for (i in 0 until ex.trackCount) {
                    val f = ex.getTrackFormat(i)
                    val mime = f.getString(MediaFormat.KEY_MIME) ?: "?"
                    if (mime.startsWith("video/")) {
                        // Width and height read -1 when the format does not carry them.
                        val w = if (f.containsKey(MediaFormat.KEY_WIDTH)) f.getInteger(MediaFormat.KEY_WIDTH) else -1
                        val h = if (f.containsKey(MediaFormat.KEY_HEIGHT)) f.getInteger(MediaFormat.KEY_HEIGHT) else -1
                        mimes.add("$mime ${w}x$h")
                    } else {
                        mimes.add(mime)
                    }
                }
                if (mimes.isEmpty()) "可解析但 0 轨(纯音频/空文件?)"
                else "可解析, ${ex.trackCount} 轨: " + mimes.joinToString(", ")
            } finally {
                ex.release()
            }
        } catch (t: Throwable) {
            "解析失败: ${t.javaClass.simpleName} ${t.message}"
        }
    }

    private fun showEpisodeSheet() {
        val state = getPlayerViewModel().state.value ?: return
        val detail = state.detail ?: return
        val sourceIdx = state.currentSourceIdx
        val episodeList = detail.playSources?.getOrNull(sourceIdx)?.episodes ?: emptyList()
        // An empty episode list means no sheet is shown at all.
        if (episodeList.isEmpty()) return
        val labels = episodeList.mapIndexed { index, episode -> EpisodeLabel.format(episode.name, index) }
        EpisodeSheetFragment.newInstance(
            labels,
            state.currentEpIdx,
            isReversed,
            detail.vodId,
            sourceIdx,
            { index ->
                // 滚到目标位置
                onCommentsScrolled(binding.recyclerEpisode, index)
                // state is the value captured when the sheet opened. Picking the episode that was
                // current then runs runPendingSave() instead of switching.
                if (index != state.currentEpIdx) {
                    getPlayerViewModel().switchEpisode(sourceIdx, index)
                } else {
                    runPendingSave()
                }
            },
            { reversed -> setReversed(reversed) }
        ).show(supportFragmentManager, "episode_sheet")
    }

    // ==================== 动作 ====================
    private fun onSpeedClick(v: View) { if (isLocked) return; if (isFeatureEnabled("speed")) showSpeedSelector() }
    private fun onEpisodeClick(v: View) { if (isLocked) return; showSourceSelector() }
    private fun onLikeClick(v: View) { if (isLocked) return; showEpisodeSheet2() }
    private fun onCommentBarClick(v: View) {
        // While the controls are locked, every action button ignores taps.
        if (isLocked) return
        setupSettingsPanel()
    }

    // ==================== 加载动画与解析动画 ====================

    private fun stopProgressAnimation() {
        binding.progressBar?.clearAnimation()
    }

    private fun stopResolvingAnimation() {
        binding.ivResolvingIcon?.clearAnimation()
    }

    private fun stopErrorLoading() {
        binding.ivErrorLoading.clearAnimation()
    }

    private fun createGradientBackground(ctx: Context): Drawable {
        return GradientDrawable().apply {
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = intArrayOf(0xFF4A90D9.toInt(), 0xFF2C6BB0.toInt())
            // 28 dp converted to pixels; for example, density 3.0 gives 84 px.
            cornerRadius = resources.displayMetrics.density * 28f
        }
    }

    private fun onErrorLayoutClicked() {
        reloadDetail()
    }
}
