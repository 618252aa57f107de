package com.jalsavo.app.ui.activity

import adapter.EpisodeAdapter
import adapter.RelatedVideoAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.player.CustomGSYVideoPlayer
import com.jalsavo.app.player.PlayerType
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.ui.viewmodel.VideoItem
import com.jalsavo.app.utils.LocalHistoryManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : BaseActivity(), EpisodeSheetFragment.EpisodeSheetListener {
    /**
     * Picking a related video opens a new player and finishes this one, so Back does not return to
     * the previous video.
     */
    private val playerController: RelatedVideoAdapter = RelatedVideoAdapter(true) { item: VideoItem ->
        PlayerActivity.launch(this@PlayerActivity, item.vodId, -1, -1)
        finish()
    }

    @Inject
    lateinit var videoRepository: VideoRepository

    private val playerViewModel: PlayerViewModel by viewModels()

    private val handler: Handler = Handler(Looper.getMainLooper())

    /**
     * This is lazy because getSharedPreferences needs the base context, which is not attached when
     * fields are initialised.
     */
    private val bindingLazy: Lazy<SharedPreferences> = lazy { getSharedPreferences("player_settings", MODE_PRIVATE) }
    private val danmakuPrefs: Lazy<SharedPreferences> = lazy { getSharedPreferences("danmaku_settings", MODE_PRIVATE) }

    /**
     * The cache holds at most 5 entries and evicts the least recently used one.
     */
    private val commentCache: LruCache<String, Boolean> = LruCache(5)
    private val sourceLatencyMap = mutableMapOf<String, Long>()
    private var episodeAdapter: EpisodeAdapter = EpisodeAdapter(emptyList()) { }

    /**
     * registerForActivityResult must be called before the activity is STARTED. Initialising it as
     * a property satisfies that.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            onPermissionResult(granted)
        }

    private var playerController2 = PlayerType.EXO
    private var lastPosition = 0L

    private var lastPosition2 = -1L
    private var buffering = true

    private var errorMessage: String = ""
    private var episodeList: List<Any> = emptyList()
    private var currentPage = 1
    private var isFirstLoad = true
    private var lastSourceIdx = -1
    private var pendingTask: Runnable? = null

    /**
     * This task repeats every 3 s and stops on its own once the activity is finishing or
     * destroyed.
     */
    private val controlsHideTask = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed) return
            getPlaybackHelper().update()
            handler.postDelayed(this, 3000L)
        }
    }
    private var renderMode = true

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Missing extras default to -1, which the check below rejects.
                val level = intent?.getIntExtra("level", -1) ?: -1
                val scale = intent?.getIntExtra("scale", -1) ?: -1
                // scale > 0 guards against division by zero. For example, level 45 with scale 50
                // gives 90. The result is clamped to 0..100.
                if (level >= 0 && scale > 0) {
                    updateBatteryLevel((level * 100 / scale).coerceIn(0, 100))
                }
            } catch (t: Throwable) {
                Log.w("PlayerActivity", "操作失败", t)
            }
        }
    }

    private val handler2: Handler = Handler(Looper.getMainLooper())

    // 每秒刷新一次
    private val clockTask = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed) return
            updateClock()
            handler2.postDelayed(this, 1000L)
        }
    }

    /**
     * Each pair holds a show type passed to GSYVideoType.setShowType and its label.
     */
    private val aspectRatioOptions: Array<Pair<Int, String>> = arrayOf(
        0 to "适应", -4 to "拉伸", 4 to "填充"
    )

    private var statusVisible = true

    private var errorType = "load"

    private var speedIndex = -1

    private var currentSpeed = 1.0f

    /**
     * speedLabels is parallel to speedValues: the label at each index describes the value at that
     * index. Both arrays must keep the same length and order.
     */
    private val speedValues = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f, 3.0f, 4.0f)
    private val speedLabels = arrayOf("0.5X", "0.75X", "1.0X (正常)", "1.25X", "1.5X", "2.0X", "3.0X", "4.0X")

    private val minSpeed = 0.25f
    private val maxSpeed = 4.0f

    private var longPressSpeed = 2.0f
    private val longPressSpeeds = floatArrayOf(1.5f, 2.0f, 2.5f, 3.0f, 4.0f, 5.0f, 6.0f, 7.0f)

    private val normalSpeed = 1.0f
    private val maxLongPressSpeed = 7.0f

    private var isAutoHideEnabled = true
    private var isBatteryReceiverRegistered = true
    private val defaultAspectRatio = 2

    private var danmakuEnabled = true

    private var fontScale = 0.5f
    private var areaRatio = 0.40f
    private var danmakuAlpha = 0.8f


    private var colorMode = 1
    private var unifiedColor = Color.WHITE
    private var strokeWidthDp = 1.4f

    private val commentCacheVideoIndex = 3

    private val progressHandler: Handler = Handler(Looper.getMainLooper())

    private val delayedTask: Runnable = Runnable {
        handleBufferTimeout()
    }

    /**
     * Runs every 5 s for as long as it keeps rescheduling itself. Each run skips the ending when
     * it is reached and saves progress while a title is loaded.
     */
    private val progressListener = object : Runnable {
        override fun run() {
            try {
                adjustPosition(binding.gsyPlayer.duration)
            } catch (t: Throwable) {
                Log.w("PlayerActivity", "跟踪时长失败", t)
            }
            if (isPausedState() && getSecondSeekValue() > 0 && !isPipMode) {
                try {
                    val currentState = binding.gsyPlayer.currentState
                    if (currentState == GSYVideoView.CURRENT_STATE_PLAYING ||
                        currentState == GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START) {
                        val position = binding.gsyPlayer.currentPositionWhenPlaying
                        val duration = binding.gsyPlayer.reliableDurationMs
                        // A throw while reading the playing flag counts as not playing, so no skip
                        // happens on that run.
                        val inPlayingState = try { binding.gsyPlayer.isInPlayingState } catch (t: Throwable) { false }
                        // The skip window is getSecondSeekValue() seconds before the end. For
                        // example, with 90 s and a 1_500_000 ms duration, the skip fires once
                        // position reaches 1_410_000. The window is skipped entirely when the
                        // duration is not longer than it.
                        if (inPlayingState &&
                            duration > getSecondSeekValue() * 1000L &&
                            position >= duration - getSecondSeekValue() * 1000L) {
                            skipEnding(position, duration)
                        }
                    }
                } catch (t: Throwable) { Log.w("PlayerActivity", "\u64cd\u4f5c\u5931\u8d25", t) }
            }
            // Save progress periodically during playback
            val state = playerViewModel.state.value
            val detail = state?.detail
            if (state != null && detail != null) {
                // If reading the state throws, -1 matches none of the states below, so nothing is
                // saved this run.
                val playerState = try { binding.gsyPlayer.currentState } catch (t: Throwable) { -1 }
                if (playerState == GSYVideoView.CURRENT_STATE_PLAYING ||
                    playerState == GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START ||
                    playerState == GSYVideoView.CURRENT_STATE_PAUSE) {
                    var pos = -1L
                    var dur = -1L
                    try {
                        pos = binding.gsyPlayer.currentPositionWhenPlaying
                        dur = adjustPosition(binding.gsyPlayer.duration)
                    } catch (t: Throwable) {
                        Log.w("PlayerActivity", "读取播放位置/时长失败, 本次不保存", t)
                    }
                    // pos and dur stay at -1 when either read throws, so a failed read never
                    // writes a zero or negative progress.
                    if (pos >= 0 && dur > 0) {
                        // The player's own episode index wins when it is set (>= 0). Otherwise the
                        // view model's index is used.
                        val epIdx = if (getCurrentIndex() >= 0) getCurrentIndex() else state.currentEpIdx
                        lifecycleScope.launch {
                            syncProgress(detail, epIdx, pos, dur)
                        }
                        openVideoSourceFromPlayback(
                            detail.vodId,
                            detail.vodName,
                            detail.vodPic ?: "",
                            state.currentSourceIdx,
                            epIdx,
                            pos
                        )
                    }
                }
            }
            progressHandler.postDelayed(this, 5000L)
        }
    }

    private val controlCallback = object : GSYSampleCallBack() {
        override fun onAutoComplete(url: String?, vararg objects: Any?) {
            progressHandler.removeCallbacks(delayedTask)
            hideControls()
            val state = playerViewModel.state.value ?: return
            // Autoplay advances to the next episode in the same source. On the last episode it
            // only shows a toast.
            if (state.currentEpIdx < state.episodeCount - 1) {
                playerViewModel.switchEpisode(state.currentSourceIdx, state.currentEpIdx + 1)
            } else {
                Toast.makeText(this@PlayerActivity, "已是最后一集", Toast.LENGTH_SHORT).show()
            }
        }

        override fun onPrepared(url: String?, vararg objects: Any?) {
            if (isFinishing || isDestroyed) return
            progressHandler.removeCallbacks(delayedTask)
            // On a successful prepare, the per-load counters are reset, so retry and source-switch
            // limits count per load.
            setAspectRatioMode(0)
            setPendingEpisodeIdx(0)
            setModeIndex(0)
            setPlaying2(false)
            setSavedPosition(0L)
            try { binding.layoutResolving.visibility = View.GONE } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
            try { binding.tvError.visibility = View.GONE } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
            resetPlaybackState()
            val state = playerViewModel.state.value
            if (state != null) {
                setPageIndex(state.currentSourceIdx)
            }
            // 应用已记住的倍速
            try {
                val speed = getPlaybackSpeed()
                // Only a non-default speed is pushed to the player.
                if (speed != 1.0f) binding.gsyPlayer.setSpeed(speed)
            } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
            // 应用当前的画面比例
            try {
                val sourceList = getSourceList()
                // The first element of the chosen pair is passed to setShowType, and requestLayout
                // applies it to the current render view.
                GSYVideoType.setShowType(sourceList[getWaitCount()].first)
                binding.gsyPlayer.renderProxy?.requestLayout()
            } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
            var duration = 0L
            try { duration = binding.gsyPlayer.duration } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
            duration = adjustPosition(duration)
            if (duration > 0) {
                try { binding.gsyPlayer.setVideoDurationMs(duration) } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
            }
            // 已保存的进度接近片尾(<5秒)时不应续播，直接重置起点
            if (getLastPosition() > 5_000L && duration > 0 && getLastPosition() >= duration - 5_000) {
                setStartTime(0L)
                LocalHistoryManager.clearProgress(
                    this@PlayerActivity,
                    playerViewModel.state.value?.detail?.vodId ?: 0,
                    playerViewModel.state.value?.currentEpIdx ?: 0
                )
            }
            // Only saved positions above 5 s are resumed. Smaller ones fall through to the opening
            // skip.
            if (getLastPosition() > 5_000L) {
                try { binding.gsyPlayer.seekTo(getLastPosition()) } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
                setStartTime(0L)
            } else if (isPausedState() && getFirstSeekValue() > 0 && duration > getFirstSeekValue() * 1000L) {
                val seekPos = getFirstSeekValue() * 1000L
                // 只在尚未播放到该位置时才跳转
                fun controlCallbackSeek(seekPos2: Long) {
                    try {
                        if (isFinishing || isDestroyed) return
                        val current = binding.gsyPlayer.currentPositionWhenPlaying
                        // The seek goes forward only. If playback is already past seekPos, it is
                        // left alone.
                        if (current in 0L..seekPos2) {
                            binding.gsyPlayer.seekTo(seekPos2)
                        }
                    } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
                }
                // The opening seek waits 500 ms after prepare before it runs.
                progressHandler.postDelayed({ controlCallbackSeek(seekPos) }, 500L)
            }
            setRestoringPosition(false)
            hideControlsOnBack()
            resetPlayback()
            setLastPositionSafe(if (duration > 0) duration else 0L)
            // Pass the total duration to the danmaku overlay
            try { danmakuOverlay.setTotalDurationMs(getLastSpeed()) } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
        }

        override fun onStartPrepared(url: String?, vararg objects: Any?) {
            if (isFinishing || isDestroyed) return
            setControlsLocked(false)
            resetPlaybackState()
            handleNextEpisode()
            progressHandler.removeCallbacks(delayedTask)
            // This is a 20 s watchdog for preparing. onPrepared, onAutoComplete and onPlayError
            // cancel it. Otherwise delayedTask calls handleBufferTimeout.
            progressHandler.postDelayed(delayedTask, 20_000L)
        }

        override fun onPlayError(url: String?, vararg objects: Any?) {
            if (isFinishing || isDestroyed) return
            // 防止重复处理
            if (isErrorPending()) return
            if (isRetrying()) return
            // This flag is set for the duration of error handling. The finally block clears it on
            // every path, including the offline return.
            setFullscreen(true)

            try {
                val message = objects.joinToString(", ") { it.toString() }
                Log.e("PlayerActivity", "onPlayError url=$url objects=[$message] offline=$offlineMode bufferingRetry=$bufferingRetryCount")

                if (offlineMode) {
                    showOfflineMessage(url, message)
                    return
                }

                progressHandler.removeCallbacks(delayedTask)

                try { binding.layoutResolving.visibility = View.GONE } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
                hideControls()

                // 先重试解析当前源
                if (isResumeOnReady()) {
                    setResumeOnReady(false)
                    setPlaybackFlag(true)
                    try {
                        setStartTime(binding.gsyPlayer.currentPositionWhenPlaying)
                    } catch (t: Throwable) {
                        setStartTime(0L)
                    }
                    playerViewModel.retryResolve()
                } else {
                    // 403/410/Forbidden/Gone 时重新解析当前源
                    val lowerMsg = objects.firstOrNull()?.toString() ?: ""
                    if ((lowerMsg.contains("403") || lowerMsg.contains("410") ||
                            lowerMsg.contains("Forbidden") || lowerMsg.contains("Gone")) &&
                        getPendingSeekIndex() < getMaxRetry()
                    ) {
                        setPendingEpisodeIdx(getPendingSeekIndex() + 1)
                        try { setStartTime(binding.gsyPlayer.currentPositionWhenPlaying) } catch (t: Throwable) { setStartTime(0L) }
                        setPlaybackFlag(true)
                        playerViewModel.retryResolve()
                    } else if (getSourceAttempt() < getMaxSourceAttempts() && playerViewModel.autoSwitchSource()) {
                        // 自动切换到下一个源
                        setModeIndex(getSourceAttempt() + 1)
                        resumeFromSaved()
                    } else {
                        // The toast appears only when attempts are exhausted, not when
                        // autoSwitchSource() returned false.
                        if (getSourceAttempt() >= getMaxSourceAttempts()) {
                            Toast.makeText(this@PlayerActivity, "视频加载失败，请稍后再试", Toast.LENGTH_SHORT).show()
                        }
                        setDanmakuPaused(true)
                        setErrorType("load")
                        showPlaybackError("视频加载失败")
                    }
                }
            } finally {
                setFullscreen(false)
            }
        }
    }

    private val controlListener = object : CustomGSYVideoPlayer.ControlListener {
        override fun onPlayStateChanged(playing: Boolean) {
            binding.btnPlayPause.setImageResource(if (playing) R.drawable.ic_pause else R.drawable.ic_play)
            updatePlayingState(playing)
        }

        // Long press applies longPressSpeed only temporarily. onLongPressEnd restores
        // getPlaybackSpeed().
        override fun onLongPressStart() {
            if (isLocked()) return
            showSpeedOverlay()
            try {
                binding.gsyPlayer.setSpeed(longPressSpeed)
            } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
        }

        // While locked, visibility changes are ignored. Landscape toggles the whole control set,
        // while portrait toggles only the cast button.
        override fun onControlsVisibilityChanged(visible: Boolean) {
            setControlsVisible(visible)
            val visibility = if (visible) View.VISIBLE else View.GONE
            if (isLandscape()) {
                if (!isLocked()) {
                    binding.bottomControls.visibility = visibility
                    binding.topBar.visibility = visibility
                    binding.btnCast.visibility = visibility
                    binding.btnAspectRatio.visibility = visibility
                    binding.layoutStatus.visibility = visibility
                    binding.btnLock.visibility = visibility
                }
            } else if (!isLocked()) {
                binding.btnCast.visibility = visibility
                if (visible) {
                    binding.layoutTopRight.bringToFront()
                }
            }
        }

        override fun onPositionChanged() {
            hideControlsOnBack()
            resetPlayback()
            updateProgressUi()
        }

        override fun onBackClick() {
            if (isLocked()) return
            // In landscape, Back rotates to portrait instead of closing the player.
            if (isLandscape()) {
                toggleOrientation()
            } else {
                finish()
            }
        }

        override fun onLongPressEnd() {
            hideSpeedOverlay()
            try {
                binding.gsyPlayer.setSpeed(getPlaybackSpeed())
            } catch (t: Throwable) { Log.w("PlayerActivity", "操作失败", t) }
        }

        override fun onFullscreenClick() {
            if (isLocked()) return
            toggleOrientation()
        }
    }

    private val cacheKey = "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
    private val maxRetries = 4

    private val autoHideDelay = 5000L
    private var isPlaying = false

    private var bottomSheetDialog: BottomSheetDialog? = null


    private var speedFactor = 1.0f

    private val minSpeedFactor = 0.5f
    private val maxSpeedFactor = 2.0f
    private var isSwitchingSource = false
    private var retryCount2 = -1

    private var bufferedMs = 0L
    private val defaultMaxRetries = 2

    private var switchScheduled = false
    private var retryCount = 0
    private var hasStarted = false
    private var danmakuBeTop = false
    private val controlsAutoHideMs = 3000
    private var canRetryResolve: Boolean = true

    private var orientationAngle = 90
    private var lastOrientationAngle = 90
}
