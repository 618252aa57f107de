package com.jalsavo.app.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.utils.EpisodeLabel
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@Suppress("SetTextI18n")
@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    private lateinit var binding: ActivityPlayerBinding
    private val playerViewModel by viewModels<PlayerViewModel>()
    @Inject
    lateinit var videoRepository: VideoRepository

    // ===== 播放状态 =====
    private var hasStarted = false
    private var danmakuPaused = false
    private var bufferConfigEnabled = false
    private var isActivated = false

    private var controlsLocked: Boolean = false
    private var hideControlsRunnable: Runnable? = null

    // 画面比例选项：(GSYVideoType 显示类型, 显示名称)
    private val aspectRatioOptions: Array<Pair<Int, String>> = getSourceList()
    private var currentAspectRatioIndex = 0

    private var isReversed = false

    private lateinit var controlCallback: ControlListener
    private var isFullscreen = false
    private val handler = Handler(Looper.getMainLooper())

    private var detailLoaded = false

    private fun hideSidePanel() {
        val overlay = binding.root.findViewById<View>(R.id.sidePanelOverlay)
        val panel = binding.root.findViewById<View>(R.id.sidePanelContainer)
        // The distance is at least 300 px, so the panel still slides out when its width is 0
        // because it has not been laid out yet. The overlay is hidden only after the animation
        // ends.
        panel?.animate()
            ?.translationX(panel.width.toFloat().coerceAtLeast(300f))
            ?.setDuration(200)
            ?.withEndAction { overlay?.visibility = View.GONE }
            ?.start()
    }

    private fun onControlsClick(view: View) {
        controlCallback.onControl()
    }

    private fun showError(message: String) {
        // 检查 Activity 是否已经被销毁
        if (isFinishing || isDestroyed) return

        // Once playback has started, errors show no panel at all.
        if (hasStarted) {
            return
        }

        danmakuPaused = true

        val state = playerViewModel.state.value
        // When every source has failed, the subtitle is shown and the retry buttons are hidden,
        // since there is nothing left to retry.
        val isAllFailed = state?.allSourcesFailed == true
        val errorTitle = "视频加载失败"
        val subtitle = if (isAllFailed) "全部播放源暂不可用" else ""
        val showButtons = !isAllFailed

        val shouldKeepVideoOverlay = !bufferConfigEnabled

        // 显示错误面板（使用覆盖层，不遮挡视频）
        try {
            // 错误时：隐藏播放控件
            resetControls()

            // 如果有 loadingOverlay 在显示，先隐藏它
            hideLoadingOverlay()

            // The player is released only when bufferConfigEnabled is true. Otherwise the video
            // stays under the error overlay.
            if (!shouldKeepVideoOverlay) {
                releasePlayer()
            }

            // 彻底销毁弹幕
            releaseDanmaku()

            binding.tvErrorTitle.text = errorTitle
            binding.tvErrorSubtitle.text = subtitle
            binding.tvErrorSubtitle.visibility = if (isAllFailed) View.VISIBLE else View.GONE
            binding.errorButtons.visibility = if (showButtons) View.VISIBLE else View.GONE
            binding.ivErrorLoading.visibility = View.GONE
            stopErrorLoading()
            scheduleAutoHide(false)  // 错误面板显示时禁止自动隐藏控件
            if (showButtons) {
                setErrorButtonsEnabled(true) // 确保按钮可点击
            }
            binding.errorPanel.visibility = View.VISIBLE
        } catch (_: Throwable) {
        }

        // 隐藏动画相关
        try { stopErrorLoading() } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }

        // 错误时显示覆盖层和错误面板
        try {
            // These steps run outside the first try, so the panel and overlay still become visible
            // if any earlier step threw partway.
            binding.errorPanel.visibility = View.VISIBLE
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }

        try { binding.ivErrorLoading.visibility = View.GONE } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }

        // 错误时始终显示覆盖层和错误面板，隐藏独立的错误容器
        try {
            binding.errorOverlay.visibility = View.VISIBLE
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
        try { binding.tvError.visibility = View.GONE } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
    }

    private fun updateClarityText() {
        try {
            val gsyManager = binding.gsyPlayer.gsyVideoManager ?: return
            val w = gsyManager.currentVideoWidth
            val h = gsyManager.currentVideoHeight
            // 尺寸未知时保留原文本
            if (w <= 0 || h <= 0) return
            binding.tvClarity.text = "${w}x${h}"
            // The resolution label is only visible in fullscreen.
            binding.tvClarity.visibility = if (isFullscreen) View.VISIBLE else View.GONE
            // 视频尺寸可用后计算弹幕正确区域
            updateDanmakuLayout()
            // 分辨率文本出现后重新适配标题宽度
            adjustTitleWidth()
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
    }

    private fun showAspectRatioDialog() {
        val titles = aspectRatioOptions.map { it.second }

        val rv = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PlayerActivity)
            adapter = OptionAdapter(titles, currentAspectRatioIndex, { idx ->
                currentAspectRatioIndex = idx
                val (showType, title) = aspectRatioOptions[idx]
                try {
                    // The show type is set on GSYVideoType globally. The render view must be laid
                    // out again for the new type to take effect.
                    GSYVideoType.setShowType(showType)
                    val renderView = binding.gsyPlayer.renderProxy
                    renderView?.requestLayout()
                    binding.layoutPlayer.post { showControls() }
                } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
                onAspectRatioChanged()
                refreshAfterSwitch()
                Toast.makeText(this@PlayerActivity, "画面比例: $title", Toast.LENGTH_SHORT).show()
            })
        }
        showSidePanel("画面比例", rv, compact = true)
    }

    private fun updateTitle() {
        // The title is left unchanged until both the state and its detail are available.
        val state = playerViewModel.state.value ?: return
        val detail = state.detail ?: return
        binding.tvTopTitle.text = detail.vodName + "-" + state.currentEpName
        adjustTitleWidth()
    }

    private fun hideSettingsPanel() {
        val settingsOverlay = binding.root.findViewById<View>(R.id.settingsOverlay)
        val settingsPanel = settingsOverlay?.findViewById<View>(R.id.settingsPanel)
        settingsPanel?.animate()
            ?.translationX(settingsPanel.width.toFloat().coerceAtLeast(300f))
            ?.setDuration(200)
            ?.withEndAction { settingsOverlay?.visibility = View.GONE }
            ?.start()
    }

    private fun onPlayButtonClick(view: View) {
        // Taps are ignored while the controls are locked.
        if (controlsLocked) return
        // After playback has started, this button leads to activation instead of retrying.
        if (hasStarted) {
            scheduleAutoHide(true)
            if (isActivated) {
                showMiniprogramClaimDialog()
                scheduleAutoHide(false)
            } else {
                startActivity(Intent(this, ActivateActivity::class.java))
            }
            return
        }
        scheduleAutoHide(true)
        // The error buttons are disabled before retrying so that repeated taps cannot start
        // several resolves at once.
        setErrorButtonsEnabled(false)
        showErrorOverlay()
        // 重新解析播放源
        playerViewModel.retryResolve()
    }

    private fun showEpisodeSheet() {
        val state = playerViewModel.state.value ?: return
        val detail = state.detail ?: return
        val sourceIdx = state.currentSourceIdx
        // getOrNull turns an out-of-range source index into an empty list, and then no sheet is
        // shown.
        val episodes = detail.playSources?.getOrNull(sourceIdx)?.episodes ?: emptyList()
        if (episodes.isEmpty()) return
        val currentEpIdx = state.currentEpIdx
        val captionNames = episodes.mapIndexed { idx, ep -> EpisodeLabel.format(ep.name, idx) }
        val rv = RecyclerView(this)
        rv.layoutManager = GridLayoutManager(this@PlayerActivity, 5)
        val displayList = if (isReversed) captionNames else captionNames.reversed()
        // The list is shown in natural order only when isReversed is true. Otherwise it is
        // mirrored, so positions map back with size-1-idx. With 10 episodes and current index 2 in
        // mirrored order, the highlight sits at 7, and tapping 7 gives back 2.
        val adjustedPosition = if (isReversed) currentEpIdx else (captionNames.size - 1 - currentEpIdx)
        val episodeAdapter = EpisodeAdapter(displayList, adjustedPosition) { idx ->
            val actualIdx = if (isReversed) idx else (captionNames.size - 1 - idx)
            refreshAfterSwitch()
            val rvEpisode = binding.recyclerEpisode
            onCommentsScrolled(rvEpisode, actualIdx)
            if (actualIdx != currentEpIdx) {
                playerViewModel.switchEpisode(sourceIdx, actualIdx)
            } else {
                // Picking the episode that is already playing never switches. It only runs the
                // pending save.
                runPendingSave()
            }
        }
        rv.adapter = episodeAdapter
        showSidePanel("选集", rv, true, false)

        // 设置顶部排序按钮
        val btnOrder = binding.root.findViewById<ImageView>(R.id.btnOrder)
        btnOrder?.let {
            it.setImageResource(if (isReversed) R.drawable.ic_reverse_red else R.drawable.ic_reverse)
            it.setOnClickListener { v ->
                isReversed = !isReversed
                it.setImageResource(if (isReversed) R.drawable.ic_reverse_red else R.drawable.ic_reverse)
                // 重新加载当前显示的集数列表
                val newDisplayList = if (isReversed) captionNames else captionNames.reversed()
                // currentEpIdx was captured when the sheet opened, so the highlight follows that
                // episode, not any later switch.
                val newAdjustedPosition = if (isReversed) currentEpIdx else (captionNames.size - 1 - currentEpIdx)
                episodeAdapter.updateList(newDisplayList, newAdjustedPosition)
            }
        }
    }

    // ===== 屏幕适配（弹幕与视频画面对齐）=====

    /**
     * 根据 GSYVideoType 当前设置和实际视频尺寸，计算视频画面在覆盖层中的实际显示区域，
     * 并更新弹幕容器的尺寸和位置，确保弹幕与视频画面精确对齐。
     */
    private fun updateDanmakuLayout() {
        try {
            // Worked example: a 1080x1920 overlay showing a 1920x1080 video gives videoRatio
            // ≈1.778 and overlayRatio 0.5625, so renderW=1080, renderH=607 and
            // offsetY=(1920-607)/2=656. The danmaku then covers only the picture, not the black
            // bars.
            val overlay = binding.layoutPlayer
            val containerW = overlay.width
            val containerH = overlay.height
            val lp = binding.danmakuContainer.layoutParams as? RelativeLayout.LayoutParams ?: return

            // 获取视频实际尺寸
            val currentWidth = binding.gsyPlayer.gsyVideoManager?.currentVideoWidth ?: 0
            val currentHeight = binding.gsyPlayer.gsyVideoManager?.currentVideoHeight ?: 0

            // 容器或视频尺寸无效时，填满整个覆盖层
            if (containerW <= 0 || containerH <= 0 || currentWidth <= 0 || currentHeight <= 0) {
                lp.leftMargin = 0
                lp.topMargin = 0
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                binding.danmakuContainer.layoutParams = lp
                binding.danmakuContainer.requestLayout()
                return
            }

            // currentAspectRatioIndex must stay a valid index into aspectRatioOptions. It is only
            // set from an option picked in the aspect ratio list.
            val showType = aspectRatioOptions[currentAspectRatioIndex].first

            // 计算视频在覆盖层中的实际渲染尺寸和偏移
            val renderW: Int
            val renderH: Int
            val offsetX: Int
            val offsetY: Int

            // Only the default show type is assumed to letterbox. Every other type is treated as
            // filling the whole overlay, so a new option that keeps aspect ratio also needs a
            // branch here.
            if (showType == GSYVideoType.SCREEN_TYPE_DEFAULT) {
                // 默认比例：视频按原始宽高比居中缩放
                val videoRatio = currentWidth.toFloat() / currentHeight
                val overlayRatio = containerW.toFloat() / containerH

                if (videoRatio > overlayRatio) {
                    // 视频更宽，上下留黑边（fitCenter 行为）
                    renderW = containerW
                    // coerceIn keeps the height between 1 px and the container height, so rounding
                    // can never push it outside the overlay.
                    renderH = (containerW / videoRatio).toInt().coerceIn(1, containerH)
                    offsetX = 0
                    offsetY = (containerH - renderH) / 2
                } else {
                    // 视频更高，左右留黑边
                    renderH = containerH
                    renderW = (containerH * videoRatio).toInt().coerceIn(1, containerW)
                    offsetX = (containerW - renderW) / 2
                    offsetY = 0
                }
            } else {
                // 其他比例：填满整个覆盖层
                renderW = containerW
                renderH = containerH
                offsetX = 0
                offsetY = 0
            }

            lp.leftMargin = offsetX
            lp.topMargin = offsetY
            lp.width = renderW
            lp.height = renderH
            binding.danmakuContainer.layoutParams = lp
            binding.danmakuContainer.requestLayout()
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
    }

    private fun onRetryClick(view: View) {
        playerViewModel.retryResolve()
    }
}
