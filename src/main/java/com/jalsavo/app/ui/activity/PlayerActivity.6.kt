package com.jalsavo.app.ui.activity

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.utils.UserConfigManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    private lateinit var binding: ActivityPlayerBinding
    // Hilt注入的播放器ViewModel
    private val playerViewModel: PlayerViewModel by viewModels()
    lateinit var videoRepository: VideoRepository

    private var isFullscreen = false
    private var isLocked = false
    private var longPressSpeed = 1.0f
    private var hasStarted = false
    private var retryCount = 0
    private var errorMessage: String? = null
    private var bufferConfigEnabled = false
    private var danmakuPaused = false
    private var danmakuReleased = false
    private var isMiniprogramClaim = false
    private var isPanelGesture = false

    private val clockHandler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms until it is removed from clockHandler.
     */
    private val clockRunnable = object : Runnable {
        override fun run() {
            updateStatusTime()
            clockHandler.postDelayed(this, 1000)
        }
    }

    private fun onDialogDismiss(dialog: DialogInterface) {
        val state = playerViewModel.state.value
        // A null state counts as not resolving, so the buttons are re-enabled and auto-hide is
        // scheduled again.
        if (state == null || !state.isResolving()) {
            scheduleAutoHide(false)
            setErrorButtonsEnabled(true)
        }

        // The same resolving check applies here. The stored message is shown again only after the
        // error panel has been shown.
        if (danmakuPaused && (state == null || !state.isResolving())) {
            showError(errorMessage)
        }
    }

    private fun updateFullscreenViews() {
        try {
            binding.layoutStatus.visibility = if (isFullscreen && !isLocked) View.VISIBLE else View.GONE
            binding.btnAspectRatio.visibility =
                    if (isFullscreen && !isLocked) View.VISIBLE else View.GONE
            binding.tvTopTitle.visibility = if (isFullscreen) View.VISIBLE else View.GONE
            binding.tvClarity.visibility = if (isFullscreen) View.VISIBLE else View.GONE

            if (isFullscreen && !isLocked) {
                updateStatusTime()
                registerBatteryReceiver()
                // Removing the callback first keeps repeated calls from queuing a second clock
                // loop that would tick twice per second.
                clockHandler.removeCallbacks(clockRunnable)
                clockHandler.postDelayed(clockRunnable, 1000)
            } else {
                unregisterBatteryReceiver()
                clockHandler.removeCallbacks(clockRunnable)
            }

            // This cast throws if tvClarity's parent is not a LinearLayout. The catch then also
            // skips adjustTitleWidth.
            val lp = binding.tvClarity.layoutParams as LinearLayout.LayoutParams
            // The end margin is 120 dp in fullscreen and 56 dp otherwise.
            lp.marginEnd = dpToPx(if (isFullscreen) 120 else 56)
            binding.tvClarity.layoutParams = lp

            adjustTitleWidth()
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "操作失败", e)
        }
    }

    private fun playNextEpisode() {
        val state = playerViewModel.state.value
        if (state == null) return
        // Does nothing on the last episode. With episodeCount 0 the bound is -1, so nothing plays.
        if (state.currentEpIdx < state.episodeCount - 1) {
            playerViewModel.switchEpisode(state.currentSourceIdx, state.currentEpIdx + 1)
        }
    }

    private fun showSpeedToast() {
        binding.tvSpeedToast.text = formatSpeed(longPressSpeed) + "x快进中"
        val p = binding.tvSpeedToast.layoutParams as? RelativeLayout.LayoutParams
        val h = binding.layoutPlayer.height
        // Height is 0 before the first layout, and then the old margin is kept. For example, an
        // 800 px player puts the toast 100 px from its top.
        if (p != null && h > 0) {
            p.topMargin = h / 8
            binding.tvSpeedToast.layoutParams = p
        }
        binding.tvSpeedToast.visibility = View.VISIBLE
    }

    private fun showVideoDetail(detail: VideoDetail) {
        binding.tvBriefMeta.text = "任何播放问题请点击下方切换播放源"

        // 年份/分类/地区
        val metaParts = listOfNotNull(
            detail.vodYear?.takeIf { it.isNotBlank() },
            detail.typeName?.takeIf { it.isNotBlank() },
            detail.vodArea?.takeIf { it.isNotBlank() }
        )
        val score = detail.vodScore?.takeIf { it.isNotBlank() }

        // 拼接后的简要信息，当前未使用
        val metaLine = StringBuilder().apply {
            append(metaParts.joinToString(" · "))
            if (score != null) {
                append("  ⭐ $score")
            }
            // 备注/状态
            if (!detail.vodRemarks.isNullOrBlank()) {
                append("  " + detail.vodRemarks)
            }
        }.toString()

        // Blank fields are dropped. For example, year 2023, type 剧情 and a blank area give "2023 /
        // 剧情".
        binding.tvMetaFull.text = metaParts.joinToString(" / ")

        binding.tvDirector.text =
            detail.vodDirector?.takeIf { it.isNotBlank() }?.let { "导演: $it" } ?: ""
        // Hidden when the director is null or blank, because the text is then empty.
        binding.tvDirector.visibility =
            if (binding.tvDirector.text.isBlank()) View.GONE else View.VISIBLE

        binding.tvActor.text =
            detail.vodActor?.takeIf { it.isNotBlank() }?.let { "主演: $it" } ?: ""
        binding.tvActor.visibility =
            if (binding.tvActor.text.isBlank()) View.GONE else View.VISIBLE

        // 去掉HTML标签和&nbsp;
        val description = detail.vodContent
            ?.let { Regex("<[^>]*>").replace(it, "") }
            ?.replace("&nbsp;", " ")
            ?.trim() ?: ""
        // Tags are stripped and &nbsp; becomes a space, so "<p>a&nbsp;b</p>" shows as "a b". The
        // placeholder is used only when the result is blank.
        binding.tvDescription.text = if (description.isBlank()) "暂无简介" else description
    }


    private fun showPlaybackErrorPanel() {
        // Views are not touched once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        hasStarted = true
        // Marks that this panel was shown. onDialogDismiss checks this flag to show errorMessage
        // again after a dialog closes.
        danmakuPaused = true
        val shouldShowBufferConfig = !bufferConfigEnabled
        try {
            resetPlaybackViews()
            hideLoadingOverlay()
            // The second player is released only when bufferConfigEnabled is true. When it is
            // false, that player is left alive.
            if (!shouldShowBufferConfig) releasePlayer2()
            releaseDanmaku()
            if (isMiniprogramClaim) {
                binding.tvErrorTitle.text = UserConfigManager.getMiniprogramClaimOverlayTitle(this)
                binding.tvErrorSubtitle.text =
                    UserConfigManager.getMiniprogramClaimOverlaySubtitle(this).replace("/", "\n")
            } else {
                binding.tvErrorTitle.text = "会员专享"
                binding.tvErrorSubtitle.text = "开通会员后即可观看完整内容"
            }
            binding.tvErrorSubtitle.visibility = View.VISIBLE
            binding.btnErrorChangeSource.visibility = View.GONE
            binding.ivErrorRetry.visibility = View.GONE
            binding.tvErrorRetry.text =
                if (isMiniprogramClaim) UserConfigManager.getMiniprogramClaimOverlayBtnText(this)
                else "开通会员"
            (binding.tvErrorRetry.layoutParams as ViewGroup.MarginLayoutParams)
                .marginStart = 0
            (binding.btnErrorRetry.layoutParams as ViewGroup.MarginLayoutParams)
                .marginStart = 0
            binding.btnErrorRetry.requestLayout()
            binding.errorPanel.gravity = Gravity.CENTER_HORIZONTAL
            binding.errorButtons.layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT
            binding.errorButtons.gravity = Gravity.CENTER_HORIZONTAL
            binding.errorButtons.requestLayout()
            binding.btnErrorRetry.background = createGradientBackground(this)
            binding.errorButtons.visibility = View.VISIBLE
            binding.ivErrorLoading.visibility = View.GONE
            refreshErrorOverlay()
            scheduleAutoHide(false)
            setErrorButtonsEnabled(true)
            binding.errorPanel.visibility = View.VISIBLE
        } catch (e: Throwable) {
            // 出错时也要在下面保证错误面板可见
        } finally {
            // Runs even when the setup above throws, so the panel and overlay always end up
            // visible and the loading spinner hidden. Each step has its own try so that one
            // failure cannot skip the others.
            try {
                refreshErrorOverlay()
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
            try {
                binding.errorPanel.visibility = View.VISIBLE
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
            try {
                binding.ivErrorLoading.visibility = View.GONE
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
            try {
                binding.errorOverlay.visibility = View.VISIBLE
            } catch (e: Throwable) {
                Log.w("PlayerActivity", "操作失败", e)
            }
        }
        // This runs after the finally block, so the plain error text is hidden once the panel is
        // up.
        try {
            binding.tvError.visibility = View.GONE
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "操作失败", e)
        }
    }

}
