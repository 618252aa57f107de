package com.jalsavo.app.ui.activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.AnimResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.ViewIds
import com.jalsavo.app.data.api.ApiService
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.utils.UserConfigManager
import dagger.hilt.android.AndroidEntryPoint
import app.adapter.CommentAdapter
import app.adapter.SourceAdapter
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    // ===== ViewBinding =====

    private lateinit var binding: ActivityPlayerBinding

    // ===== Injections (Hilt) =====

    @Inject lateinit var videoRepository: VideoRepository

    @Inject lateinit var apiService: ApiService

    @Inject lateinit var userRepository: UserRepository
    // ===== State =====

    private var isFullscreen2 = false
    private var controlsLocked2 = false
    private var isEpisodeMode = false
    private var isAutoPlay = true
    private var currentTitle: String = ""
    private var cacheKey2: String? = null
    private var offlineVodId = 0
    private var durationMs = 0L
    private var lastSeekPosition = 0
    private var isReversed = false
    private var commentPageCount = 0
    private var pendingSpeedIdx = 2

    // ===== Handler =====

    private val handler2 = Handler(Looper.getMainLooper())

    private var hideControlsTask: Runnable? = null

    // ===== Comment =====

    private var commentAdapter: CommentAdapter? = null

    // ===== Back press =====

    private var backPressedCallback: OnBackPressedCallback? = null

    // ===== Position =====

    private var lastPositionMs = 0L

    private var lastPosition = 0L

    private inline fun hideView2(view: View?) { view?.visibility = View.GONE }

    /** 未锁定时显示控制层 */
    private fun onShowControlsClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // While controls are locked, taps never show the overlay.
        if (controlsLocked2) return
        scheduleAutoHide(true)
        setErrorButtonsEnabled(false)
        showControlsOverlay()
    }

    private fun onOverlayClick(@Suppress("UNUSED_PARAMETER") v: View) {
        showControlsOverlay()
    }

    /**
     * 切换选集排序并刷新列表
     */
    private fun onOrderToggle(btn: ImageView, epList: List<String?>, state: PlayerViewModel.PlayerState, epAdapter: EpisodeAdapter) {
        isReversed = !isReversed
        btn.setImageResource(
            if (isReversed) DrawableResources.orderIconOn
            else DrawableResources.orderIconOff
        )
        // The flag is already flipped, so reversed mode shows epList as stored and normal mode
        // shows it back to front. Example: 10 episodes at index 2 appear at position 10 - 1 - 2 =
        // 7 in normal mode.
        val listToShow = if (isReversed) epList else epList.reversed()
        val currentPosInList =
            if (isReversed) state.currentEpIdx
            else epList.size - 1 - state.currentEpIdx
        epAdapter.updateItems(listToShow, currentPosInList)
    }
    private fun updateStatusTime() {
        try {
            // Formats the current time as 24-hour hours and minutes. Failures are logged and
            // ignored.
            val format: DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            binding.tvStatusTime.text = format.format(Date())
        } catch (e: Throwable) { Log.w("PlayerActivity", "操作失败", e) }
    }

    /**
     * 隐藏倍速浮层
     */
    private fun hideSpeedOverlay() {
        binding.speedOverlay.visibility = View.GONE
    }

    private fun showSourceSelector() {
        val state = getPlayerViewModel().state.value ?: return
        val detail = state.detail ?: return
        // A null source list is treated as empty and ends in the toast below.
        val sources = detail.playSources ?: emptyList()

        if (sources.isEmpty()) {
            Toast.makeText(this, "无可用播放源", Toast.LENGTH_SHORT).show()
            return
        }
        val rv = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PlayerActivity)
            adapter = SourceAdapter(sources, state.currentSourceIdx, true) { idx ->
                resetPlayback2()
                // Playback resets on every pick. Only a different source is saved and switched,
                // keeping the current episode index.
                if (idx != state.currentSourceIdx) {
                    LocalHistoryManager.saveSource(this@PlayerActivity, detail.vodId, idx)
                    getPlayerViewModel().switchEpisode(idx, state.currentEpIdx)
                }
            }
        }
        showSheet("换源", rv, showTitle = true)
    }

    private fun adjustTitleWidth() {
        // Posted so the widths are read after layout. Before that they can still be 0.
        binding.tvTopTitle.post { fitTitleToWidth() }
    }

    private fun hideSpeedToast() {
        binding.tvSpeedToast.visibility = View.GONE
    }

    private fun onDownloadClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // When download is disabled, the tap is ignored silently.
        if (!isFeatureEnabled("download")) {
            return
        }
        openDownloadSelect()
    }

    private fun showSpeedSelector() {
        showSheet("倍速", inflateDanmakuView(), showTitle = true, wrapContent = true)
    }
    
    private fun fitTitleToWidth() {
        try {
            val clarityWidth = binding.tvClarity.width  // 反映真实宽度
            // 右侧预留：按钮区域 + 清晰度按钮
            val right = dpToPx((if (isFullscreen2) 120 else 56) + 62) + clarityWidth
            val tvTopTitle = binding.tvTopTitle
            tvTopTitle.maxWidth = binding.root.width - right
        } catch (e: Throwable) { Log.w("PlayerActivity", "操作失败", e) }
    }

    /**
     * 离线缓存模式布局
     */
    private fun showOfflineLayout() {
        setupClickListeners()
        observeViewModel()
        loadDanmakuSettings()
        initPlayerViews()
        watchNetwork()
        // Created once. Its callbacks do nothing in offline mode.
        if (commentAdapter == null) {
            commentAdapter = CommentAdapter(0, {  }, {  }, {  })
            binding.recyclerComment.adapter = commentAdapter
        }
        binding.tvTitle.text = if (currentTitle.isBlank()) "离线缓存" else currentTitle
        binding.layoutTabs.visibility = View.GONE
        binding.layoutFunctionButtons.visibility = View.GONE
        binding.tvBriefToggle.visibility = View.GONE
        binding.tabContentVideo.visibility = View.GONE
        binding.layoutRecommend.visibility = View.GONE
        binding.layoutOfflineSection.visibility = View.VISIBLE
        binding.layoutContent.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.tvBriefMeta.text = "本地播放，不消耗流量"
        // Listeners, observers and visibility are set before the cached source is resolved last.
        initViewState()
        resolveCachedSource()
    }

    /** 长按打开下载管理 */
    private fun onDownloadLongClick(@Suppress("UNUSED_PARAMETER") v: View): Boolean {
        startActivity(Intent(this, DownloadActivity::class.java))
        // Returning true consumes the long press, so the click handler doesn't also fire.
        return true
    }
    /**
     * 显示加载动画
     */
    private fun showLoading() {
        binding.loadingOverlay.visibility = View.VISIBLE
        val iv = binding.ivLoadingIcon
        // Starts the animation only if none is attached, so repeated calls don't restart it.
        if (iv.animation == null) {
            val anim = AnimationUtils.loadAnimation(this, AnimResources.loading)
            iv.startAnimation(anim)
        }
    }

    /**
     * Runs on the main looper 1200 ms later.
     */
    private fun seekDelayed(position: Long, duration: Long) { handler2.postDelayed({ checkEndOfVideo(duration, position) }, 1200) }

    override fun onEpisodeSortChanged(isReversed: Boolean) {
        this.isReversed = isReversed
    }
    
    override fun onEpisodeSelected(position: Int) {
        val st = getPlayerViewModel().state.value ?: return
        val src=st.currentSourceIdx; binding.recyclerEpisode.let{scrollToPosition(it,position)}
        // Picking the episode already playing reloads the detail instead of switching.
        if(position != st.currentEpIdx) getPlayerViewModel().switchEpisode(src,position) else reloadDetail()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both steps are posted to run after the new configuration is laid out. The error retry
        // runs 100 ms later.
        binding.layoutPlayer.post { retryFromOverlay() }
        binding.layoutPlayer.postDelayed({ retryFromError() }, 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.statusBarColor = android.graphics.Color.BLACK
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val vodId = intent.getIntExtra("vod_id", 0)
        // A missing or negative source_idx falls back to the saved source for this vod, clamped to
        // at least 0.
        val sourceIdx = intent.getIntExtra("source_idx", -1).let { if (it >= 0) it else LocalHistoryManager.getSource(this, vodId).coerceAtLeast(0) }
        val epIdx = intent.getIntExtra("ep_idx", 0)

        lastPositionMs = intent.getLongExtra("start_pos_ms", 0L)

        // 离线播放参数
        isEpisodeMode = intent.getBooleanExtra("offline_mode", false)
        currentTitle = intent.getStringExtra("offline_title") ?: ""
        cacheKey2 = intent.getStringExtra("offline_url")
        offlineVodId = intent.getIntExtra("offline_vod_id", 0)

        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Each check consumes the press, so the order is the priority: lock, companion
                // overlay, error overlay, speed overlay, bottom sheet, episode sheet.
                if (isLocked()) return
                val b = binding
                val companionOverlay = b.root.findViewById<View>(ViewIds.companionOverlay)
                val companionVisible = companionOverlay?.visibility == View.VISIBLE
                if (companionVisible) {
                    pausePlaybackFromCompanion()
                    return
                }
                val errorVisible = b.root.findViewById<View>(ViewIds.errorOverlay)?.visibility == View.VISIBLE
                if (errorVisible) { resetPlayback2(); return }
                val speedVisible = b.speedOverlay.visibility == View.VISIBLE
                if (speedVisible) { restartFromCompanion(); return }
                val bsDialog = getBottomSheet()
                if (bsDialog != null && bsDialog.isShowing) { getBottomSheet()?.dismiss(); return }
                val sheetFragment = supportFragmentManager.findFragmentByTag("episode_sheet")
                if (sheetFragment != null) { (sheetFragment as? DialogFragment)?.dismiss(); return }
                // Disabling the callback before re-dispatching lets the default back handling run.
                // If it stayed enabled, the dispatch would land back in this method. While
                // loading, back toggles fullscreen instead of leaving.
                if (isLoadingState()) { toggleFullscreen() } else { isEnabled = false; onBackPressedDispatcher.onBackPressed() }
            }
        }
        // Bound to this activity's lifecycle, so the callback is removed on destroy.
        onBackPressedDispatcher.addCallback(this, backPressedCallback!!)

        if (isEpisodeMode) {
            showOfflineLayout()
        } else {
            loadPlayerData(vodId, sourceIdx, epIdx)
            // 未登录且未启用游客模式 → 引导登录
            lifecycleScope.launch {
                // If fetching the config throws or yields null, the login check is skipped and
                // playback continues.
                runCatching {
                    UserConfigManager.fetchConfig(this@PlayerActivity, apiService)
                }.getOrNull() ?: return@launch
                // Without login or guest mode, the login screen opens and this player closes.
                if (!userRepository.isLoggedIn() && !UserConfigManager.isGuestEnabled(this@PlayerActivity)) {
                    Toast.makeText(this@PlayerActivity, "请先登录后观看", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(this@PlayerActivity, LoginActivity::class.java))
                    finish()
                }
            }
        }
    }

}
