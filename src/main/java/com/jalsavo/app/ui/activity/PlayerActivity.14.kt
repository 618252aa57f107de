package com.jalsavo.app.ui.activity

import app.adapter.CommentAdapter
import app.adapter.VideoGridAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PlayerActivity : com.jalsavo.app.ui.activity.Hilt_PlayerActivity(), com.jalsavo.app.ui.fragment.EpisodeSheetFragment.EpisodeSheetListener {

    private val TAG = "PlayerActivity"

    private lateinit var binding: ActivityPlayerBinding

    // 播放器
    private lateinit var controlCallback: ControlListener
    private var hasStarted = false
    private var lastPosition2 = 0L

    // 数据
    lateinit var dao: com.jalsavo.app.data.repository.VideoRepository

    // 评论列表
    private var commentAdapter: CommentAdapter? = null
    private var currentUserId: Int = 0

    // 推荐视频网格
    private lateinit var videoGridAdapter: VideoGridAdapter

    // 状态
    private var controlsLocked = false
    private var isFullscreen = false
    private var danmakuPaused = false
    private var retryCount = 0
    private var unifiedColor: Int = 0
    private var colorMode: Int = 0
    private var maxDurationMs: Long = 0
    private var longPressSpeed: Float = 0f
    private var lastSeekPosition: Int = 0
    private var batteryReceiverRegistered: Boolean = false
    private var danmakuMaxTimeMs: Long = 0
    private var fontScale: Float = 0f
    private var durationMs: Long = 0
    private var bufferedMs: Long = 0
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: android.content.Intent) {
            // Broadcasts can still arrive while the activity is finishing, so the binding is not
            // touched then.
            if (isFinishing || isDestroyed) return
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            // Both extras default to -1 when absent. A zero scale would divide by zero, so any
            // missing or invalid value skips the update.
            if (level < 0 || scale <= 0) return
            // Integer division truncates. For example, level 37 of scale 50 gives 74.
            val percentage = level * 100 / scale
            updateBatteryIcon(percentage)
        }
    }

    private fun updateBatteryIcon(level: Int) {
        // Branches are tested top-down and the first match wins. 89 picks the second icon, and
        // anything under 15 (including 0) picks the last.
        val resId = when {
            level >= 90 -> DrawableResources.drawableRes28
            level >= 65 -> DrawableResources.drawableRes31
            level >= 40 -> DrawableResources.drawableRes30
            level >= 15 -> DrawableResources.drawableRes29
            else -> DrawableResources.drawableRes27
        }
        try {
            binding.ivBattery.setImageResource(resId)
        } catch (t: Throwable) {
            Log.w(TAG, "操作失败", t)
        }
    }

    // 记录目前见到的最大时长
    private fun updateMaxDuration(durationMs: Long): Long {
        // The value only ever grows. 120000 followed by 90000 still returns 120000, and zero or
        // negative durations never replace the starting 0.
        if (durationMs > maxDurationMs) {
            maxDurationMs = durationMs
        }
        return maxDurationMs
    }

    private fun hideCommentLoading() {
        binding.commentLoading.visibility = View.GONE
    }

    private var autoHideRunnable: Runnable? = null

    private fun resetPlaybackControls() {
        // This runs while autoHideRunnable is still set, and the reference is cleared only
        // afterwards.
        scheduleAutoHide(false)
        autoHideRunnable = null
        setErrorButtonsEnabled(true)
    }

    private fun setErrorButtonsEnabled(enabled: Boolean) {
        binding.btnErrorRetry.isEnabled = enabled
        binding.btnErrorChangeSource.isEnabled = enabled
        // Disabled buttons are drawn at half opacity in addition to being non-clickable.
        binding.btnErrorRetry.alpha = if (enabled) 1f else 0.5f
        binding.btnErrorChangeSource.alpha = if (enabled) 1f else 0.5f
    }

// ━━━ 释放电池广播 ━━━

    private fun unregisterBatteryReceiver() {
        // Unregistering a receiver that isn't registered throws, so this flag guards repeated
        // calls.
        if (!batteryReceiverRegistered) return
        try {
            unregisterReceiver(batteryReceiver)
        } catch (t: Throwable) {
            Log.w(TAG, "注销电量广播失败", t)
        }
        // The flag is cleared even when unregistering throws, so a later call returns early
        // instead of failing again.
        batteryReceiverRegistered = false
    }

    private fun hideErrorOverlay() {
        if (isFinishing || isDestroyed) return
        isFullscreen = false
        try {
            binding.errorOverlay.visibility = View.GONE
            binding.errorPanel.visibility = View.GONE
            binding.errorButtons.visibility = View.GONE
            binding.tvErrorSubtitle.visibility = View.GONE
            binding.ivErrorLoading.visibility = View.GONE
            stopErrorLoading()
        } catch (t: Throwable) {
            Log.w(TAG, "操作失败", t)
        }
    }

// ━━━ 弹幕 ━━━

    private fun initDanmaku() {
        // The provider is read on each call, so the overlay gets the live position instead of a
        // snapshot.
        getDanmakuOverlay().setPositionProvider { getCurrentPositionMs(this) }
        getDanmakuOverlay().setTotalDurationMs(danmakuMaxTimeMs)
        syncDanmakuState()
    }

// ━━━ 释放网络回调 ━━━

    private fun unregisterNetworkCallback2() {
        try {
            networkCallback?.let {
                val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                cm.unregisterNetworkCallback(it)
            }
        } catch (_: Exception) {}
        // The callback is dropped even if unregistering failed, and a null callback makes this a
        // no-op.
        networkCallback = null
    }

    private fun hideLoadingOverlay() {
        binding.loadingOverlay.visibility = View.GONE
        binding.ivLoadingIcon?.clearAnimation()
    }

// ━━━ 点击事件 ━━━

    private fun setupClickListeners() {
        try {
            // A failure here is logged and the remaining listeners still get attached.
            binding.gsyPlayer.setUiCallback(controlCallback)
        } catch (t: Throwable) {
            Log.w(TAG, "操作失败", t)
        }

        // === 顶栏 ===
        binding.btnTopBack.setOnClickListener { onControlsClick(this, it) }
        binding.tvError.setOnClickListener { onRetryClick2(this, it) }

        // === 错误操作 ===
        binding.btnErrorRetry.setOnClickListener { onPlayButtonClick(this, it) }
        binding.btnErrorChangeSource.setOnClickListener {
            onControlsClick2(this, it)
        }

        // === 功能按钮 ===
        binding.btnFuncChangeSource.setOnClickListener { onBackClick(this, it) }
        binding.btnFuncDownload.setOnClickListener { onDownloadClick(this, it) }
        binding.btnFuncDownload.setOnLongClickListener { onDownloadLongClick(this,it) }
        binding.btnFuncFavorite.setOnClickListener { onFavoriteClick(this, it) }
        binding.btnFuncShare.setOnClickListener { onPlayClick(this, it) }
        binding.tvAllEpisodes.setOnClickListener { onActionClick(this, it) }

        // === 选项卡切换 ===
        binding.tabVideo.setOnClickListener { onLockClick(this, it) }
        binding.tabDiscuss.setOnClickListener { onPanelCloseClick(this, it) }

        val cachedUser = getUserRepository().cachedUser
        // With no cached user the adapter receives id 0.
        currentUserId = cachedUser?.id ?: 0

        // === 评论列表 ===
        commentAdapter = CommentAdapter(
            currentUserId,
            { comment -> onCommentSelected(this, comment) },
            { comment -> onCommentSelected2(this, comment) },
            { comment -> onCommentSelected3(this, comment) }
        )
        binding.recyclerComment.layoutManager = LinearLayoutManager(this)
        binding.recyclerComment.adapter = commentAdapter
        binding.recyclerComment.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    if (getPinnedComment(this@PlayerActivity) != null) refreshComments(this@PlayerActivity)
                    getPlayerHelper(this@PlayerActivity)?.clearExpanded()
                }
                // Any vertical scroll resets pinned and expanded state above. Only downward
                // scrolls go on to the near-end check.
                if (dy <= 0) return
                val lm = rv.layoutManager as? LinearLayoutManager ?: return
                val lastVisible = lm.findLastVisibleItemPosition()
                // With itemCount 20 this fires once the last visible position reaches 18. With no
                // helper the threshold becomes -2, so even an empty list (position -1) triggers
                // it.
                if (lastVisible >= ((getPlayerHelper(this@PlayerActivity)?.itemCount ?: 0) - 2)) {
                    applySpeedChange(this@PlayerActivity)
                }
            }
        })

        // === 评论输入 ===
        binding.tvCommentSend.setOnClickListener { onPanelToggleClick(this, it) }
        binding.tvCommentCancel.setOnClickListener { onRefreshClick(this, it) }
        binding.etComment.setOnEditorActionListener { v, actionId, event ->
            onEditorAction(this, v, actionId, event)
        }
        binding.etComment.setOnClickListener {
            onCommentBarClick(this, it)
        }

        // === 评论加载重试 ===
        binding.btnCommentRetry.setOnClickListener { onCommentRetryClick(this, it) }

        // === 评论输入栏 ===
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutCommentInput) { view, insets ->
            applyCommentInputInsets(this, view, insets)
        }

        // === 速度调节 ===
        binding.btnSpeedCancel.setOnClickListener { onSpeedClick(this, it) }
        binding.speedOverlay.setOnClickListener { onEpisodeClick(this, it) }

        binding.tvBriefToggle.setOnClickListener { onLikeClick(this, it) }
        binding.btnLock.setOnClickListener { onCommentsClicked(this, it) }
        binding.btnAspectRatio.setOnClickListener { onRetryClick(this, it) }

        // === 投屏 ===
        binding.btnCast.setOnClickListener { onCastClicked(this, it) }

        // === 播放控制 ===
        binding.btnPlayPause.setOnClickListener { onPlayPauseClick(this, it) }
        binding.btnPrevEpisode.setOnClickListener { onDanmakuOpenClicked(this, it) }
        binding.btnNextEpisode.setOnClickListener { onStopClicked(this, it) }

        // === 推荐视频 ===
        binding.recyclerRecommend.layoutManager = GridLayoutManager(this, 3)
        // videoGridAdapter is lateinit and must be assigned before this method runs, or this
        // access throws.
        binding.recyclerRecommend.adapter = videoGridAdapter

        // 弹幕初始化
        initDanmaku()

        // 弹幕开关
        binding.btnDanmakuToggle.setOnClickListener { onDanmakuToggle(this, it) }

        // 弹幕设置
        binding.btnDanmakuSettings.setOnClickListener { onDanmakuSettingsClicked(this, it) }

        // 跳过片头
        binding.btnSkipIntro.setOnClickListener { onSkipIntroClick(this, it) }

        // 倍速
        binding.btnSpeed.setOnClickListener { onSpeedButtonClick(this, it) }

        // 换源
        binding.btnChangeSource.setOnClickListener { onChangeSourceClick(this, it) }

        // 选集
        binding.btnSelectEpisode.setOnClickListener { onSelectEpisodeClick(this, it) }
    }

    private fun showErrorOverlay() {
        if (isFinishing || isDestroyed) return
        // The player is released before the overlay appears. Only the loading spinner is shown,
        // while the panel, buttons and subtitle stay hidden.
        releasePlayer2()
        try {
            binding.errorOverlay.visibility = View.VISIBLE
            binding.errorPanel.visibility = View.GONE
            binding.errorButtons.visibility = View.GONE
            binding.tvErrorSubtitle.visibility = View.GONE
            binding.ivErrorLoading.visibility = View.VISIBLE
            startErrorLoadingAnimation()
        } catch (_: Throwable) {}
    }

// ━━━ 选项卡颜色 ━━━

    private fun createButtonBackground(activity: PlayerActivity, isSelected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            cornerRadius = dpToPx(activity, 8).toFloat()
            // A selected tab gets a solid fill. An unselected one gets a dark fill with a 1dp
            // translucent white outline.
            if (isSelected) setColor(0xFF2979FF.toInt()) else {
                setColor(0xFF2A2A2A.toInt())
                setStroke(dpToPx(activity, 1), 0x33FFFFFF)
            }
        }
    }

    private fun updateTabHighlights(tabViews: List<Pair<Int, TextView>>, activity: PlayerActivity) {
        for (pair in tabViews) {
            val colorMode = pair.component1()
            val tv = pair.component2()
            // The local colorMode shadows the field, and the match is against the activity's
            // value.
            val isSel = activity.colorMode == colorMode
            tv.setTextColor(if (isSel) Color.WHITE else 0xFFB3B3B3.toInt())
            tv.background = createButtonBackground(activity, isSel)
        }
    }

    // colorMode 为 1 时色块可选，否则半透明显示
    private fun updateColorSwatches(activity: PlayerActivity, swatchViews: List<View>, colors: IntArray) {
        // colors needs at least as many entries as swatchViews, or indexing throws.
        val enabled = activity.colorMode == 1
        swatchViews.forEachIndexed { index, view ->
            val isSel = enabled && activity.unifiedColor == colors[index]
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(colors[index])
            if (isSel) {
                drawable.setStroke(dpToPx(activity, 2), 0xFF2979FF.toInt())
            } else {
                drawable.setStroke(dpToPx(activity, 1), 0x66FFFFFF)
            }
            view.background = drawable
            view.alpha = if (enabled) 1f else 0.4f
        }
    }
}
