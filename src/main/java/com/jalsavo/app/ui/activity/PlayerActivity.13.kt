package com.jalsavo.app.ui.activity

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.utils.LocalHistoryManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    @Inject
    lateinit var videoRepository: VideoRepository

    private lateinit var binding: ActivityPlayerBinding

    private val vm: PlayerViewModel by viewModels()

    private var isFullscreen2 = false
    private var currentEpIdx = -1

    private var isLocked = false

    private var danmakuPaused = false

    private val handler = Handler(Looper.getMainLooper())

    private lateinit var delayedTask: Runnable

    private var currentSpeed = 2.0f

    private var longPressSpeed = 3.0f

    private var scaleType = 0

    private var skipIntroEnabled = false

    private var skipIntroSeconds = 0

    private var skipOutroSeconds = 0

    private val speedOverrides = mutableMapOf<String, Float>()

    private var isInForeground = false

    private var errorMessage = ""

    private var autoHideRunnable: Runnable? = null

    private var controlsLocked2 = false

    private var retryCount3 = 0

    private var danmakuEnabled = true

    private var fontScale = 0.5f

    private var areaRatio = 0.4f

    private var opacity = 0.8f

    private var danmakuSpeedFactor = 1.0f

    private var strokeWidthDp = 1.4f

    private var shadowEnabled = false

    private var shadowRadiusDp = 2.0f

    private var colorMode = 1

    private var unifiedColor = 0xFFFFFFCC.toInt()

    private fun saveDanmakuSettings() {
        // apply() writes asynchronously, so the UI thread does not wait for disk.
        getPrefs().edit()
            .putBoolean("enabled", danmakuEnabled)
            .putFloat("font_scale", fontScale)
            .putFloat("area_ratio", areaRatio)
            .putFloat("opacity", opacity)
            .putFloat("speed_factor", danmakuSpeedFactor)
            .putInt("color_mode", colorMode)
            .putInt("unified_color", unifiedColor)
            .putFloat("stroke_width_dp", strokeWidthDp)
            .putBoolean("shadow_enabled", shadowEnabled)
            .putFloat("shadow_radius_dp", shadowRadiusDp)
            .apply()
    }

    /** 选中统一颜色色板中的一项：切换为统一颜色模式并刷新色块与模式按钮 */
    private fun onUnifiedColorClick(
        unifiedPalette: IntArray,
        index: Int,
        swatchViews: List<View>,
        modeBtns: List<View>
    ) {
        // Picking a swatch always switches to colour mode 1. The overlay is updated first, then
        // the choice is saved, then the views are refreshed.
        colorMode = 1
        unifiedColor = unifiedPalette[index]
        getDanmakuOverlay().setColorMode(colorMode, unifiedColor)
        saveDanmakuSettings()
        updateOptionViews(swatchViews, unifiedPalette)
        updateTabHighlights(modeBtns)
    }

    /**
     * 保存当前播放进度：仅在播放、缓冲或暂停状态下记录，
     * 接近片尾（最后 5 秒内）时清除该集进度。
     */
    private fun saveWatchProgress() {
        val state = vm.state.value ?: return
        val detail = state.detail ?: return
        // currentEpIdx is -1 until set, and then the view model's episode index is used.
        val epIdx = currentEpIdx.takeIf { it >= 0 } ?: state.currentEpIdx
        try {
            val currentState = binding.gsyPlayer.currentState
            // Only states 2, 3 and 5 are recorded. Any other state, or an exception while reading
            // it, returns before anything is saved or reported.
            if (currentState != 2 && currentState != 3 && currentState != 5) return
        } catch (e: Throwable) {
            return
        }
        try {
            val position: Long = binding.gsyPlayer.getCurrentPositionWhenPlaying()
            val duration: Long = updateMaxDuration(binding.gsyPlayer.getDuration())
            // Within the last 5000 ms the saved progress for this episode is cleared instead of
            // saved. For example, with a duration of 600000 ms, a position of 595000 clears it and
            // 594999 saves it. A duration of 0 or less always saves.
            if (duration > 0 && position >= duration - 5000) {
                LocalHistoryManager.clearProgress(this, detail.vodId, epIdx)
            } else {
                LocalHistoryManager.saveProgress(this, detail.vodId, epIdx, position, duration)
            }
            // The history report is sent whether progress was cleared or saved.
            reportWatchHistory(
                detail.vodId, detail.vodName, detail.vodPic ?: "",
                state.currentSourceIdx, epIdx, position, true
            )
        } catch (e: Throwable) {
            android.util.Log.w("PlayerActivity", "操作失败", e)
        }
    }

    /** 恢复弹幕设置的默认值并重建设置面板 */
    private fun onResetDanmakuClick() {
        fontScale = 0.5f
        danmakuSpeedFactor = 1.0f
        areaRatio = 0.4f
        opacity = 0.8f
        colorMode = 1
        // As an ARGB int, -1 is 0xFFFFFFFF, opaque white.
        unifiedColor = -1
        strokeWidthDp = 1.4f
        shadowEnabled = false
        shadowRadiusDp = 2.0f
        // Settings are saved before the panel is rebuilt, so the rebuilt controls show the reset
        // values.
        resetDanmakuLayout()
        saveDanmakuSettings()
        buildSettingsPanel()
    }

    private fun scheduleAutoHide(enabled: Boolean) {
        // Any pending auto-hide is cancelled first, so at most one is ever queued.
        autoHideRunnable?.let { handler.removeCallbacks(it) }
        controlsLocked2 = enabled
        if (enabled) {
            autoHideRunnable = Runnable {
                resetPlaybackControls()
            }
            // Controls are reset 10 seconds after scheduling unless this is called again first.
            handler.postDelayed(autoHideRunnable!!, 10000L)
        } else {
            autoHideRunnable = null
        }
    }

    // =============================================================
    // 下载到「我的下载」
    // =============================================================

    private fun openDownloadSelect() {
        // Downloading is blocked while the player is locked.
        if (isLocked) return
        requestNotificationPermission()
        val state = vm.state.value ?: return
        val detail = state.detail ?: return
        // Only the episodes of the current source are checked, but all sources are passed on.
        val episodes = detail.playSources?.getOrNull(state.currentSourceIdx)?.episodes
        if (episodes.isNullOrEmpty()) {
            Toast.makeText(this, "暂无集数信息", Toast.LENGTH_SHORT).show()
            return
        }
        // The activity may be finishing by now, and launching from it is skipped.
        if (isFinishing || isDestroyed) return
        DownloadSelectActivity.launch(
            context = this,
            vodId = detail.vodId,
            vodName = detail.vodName,
            vodPic = detail.vodPic ?: "",
            sources = detail.playSources ?: emptyList(),
            sourceIdx = state.currentSourceIdx,
            epIdx = state.currentEpIdx
        )
    }

    private fun savePlayerSettings() {
        getSettingsPrefs().edit()
            .putFloat("speed", currentSpeed)
            .putFloat("long_press_speed", longPressSpeed)
            .putInt("scale_type", scaleType)
            .putBoolean("skip_intro_enabled", skipIntroEnabled)
            .putInt("skip_intro_seconds", skipIntroSeconds)
            .putInt("skip_outro_seconds", skipOutroSeconds)
            .putString("speed_overrides", speedOverrides.entries.joinToString(";") { "${it.key}=${it.value}" })
            .apply()
    }

    private fun onRefreshClick2() {
        hideSidePanel()
    }

    private fun toggleLock() {
        // Lock mode can only be toggled in fullscreen.
        if (!isFullscreen2) return
        isLocked = !isLocked
        if (isLocked) {
            binding.btnLock.setImageResource(DrawableResources.iconLock)
            binding.btnLock.visibility = View.VISIBLE
            binding.btnCast.visibility = View.GONE
            binding.bottomControls.visibility = View.GONE
            binding.topBar.visibility = View.GONE
            binding.btnAspectRatio.visibility = View.GONE
            binding.gsyPlayer.enterLockMode()
            binding.gsyPlayer.setIsTouchWiget(false)
            binding.gsyPlayer.setIsTouchWigetFull(false)
            binding.lockOverlay.visibility = View.VISIBLE
            // While locked, tapping the overlay only shows or hides the lock button, which stays
            // the way to unlock.
            binding.lockOverlay.setOnClickListener {
                if (binding.btnLock.visibility == View.VISIBLE) {
                    binding.btnLock.visibility = View.GONE
                } else {
                    binding.btnLock.visibility = View.VISIBLE
                }
            }
        } else {
            binding.btnLock.setImageResource(DrawableResources.iconUnlock)
            binding.btnCast.visibility = View.VISIBLE
            binding.bottomControls.visibility = View.VISIBLE
            binding.topBar.visibility = View.VISIBLE
            binding.btnAspectRatio.visibility = View.VISIBLE
            binding.gsyPlayer.setIsTouchWiget(true)
            binding.gsyPlayer.setIsTouchWigetFull(true)
            binding.lockOverlay.visibility = View.GONE
            // The tap listener is removed so the hidden overlay keeps no reference to this
            // handler.
            binding.lockOverlay.setOnClickListener(null)
            binding.gsyPlayer.exitLockMode()
        }
        updateLockUi()
    }

    private fun handlePlaybackError(url: String?, errMsg: String) {
        handler.removeCallbacks(delayedTask)
        try { binding.layoutResolving.visibility = View.GONE } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
        hideLoadingOverlay()
        // file:// 本地文件或已离线缓存的地址视为缓存播放
        val isCachePlay = url != null && (url.startsWith("file://") ||
            OfflineDownloadRepository.isAvailableOffline(this, url))
        android.util.Log.w("PlayerActivity",
            "离线播放失败 url=$url hasCache=$isCachePlay retryFromStart=$retryCount3 err=$errMsg")
        if (isCachePlay) {
            // Cache playback gets one retry from the start while retryCount3 is 0. The next cache
            // failure falls through to the error screen.
            if (retryCount3 < 1) {
                retryCount3++
                Toast.makeText(this, "该位置缓存不完整，已从头播放", Toast.LENGTH_LONG).show()
                // The player is released before the cached source is resolved again.
                try { binding.gsyPlayer.release() } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
                isInForeground = true
                resolveCachedSource()
                return
            }
        }
        danmakuPaused = true
        errorMessage = "offline"
        // Cache playback and uncached playback get different messages, and neither shows the error
        // buttons.
        showError(if (isCachePlay) "离线播放失败，缓存可能不完整" else "该视频未缓存完整")
        // 离线错误只展示提示文字，隐藏错误按钮
        try { binding.errorButtons.visibility = View.GONE } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
        try {
            binding.tvErrorSubtitle.text = diagnoseSource(url, errMsg)
            binding.tvErrorSubtitle.visibility = View.VISIBLE
        } catch (e: Throwable) { android.util.Log.w("PlayerActivity", "操作失败", e) }
        Toast.makeText(this, "请在「我的下载」中删除该集后重新下载", Toast.LENGTH_LONG).show()
    }

    /**
     * 分步建段式创建 Section：返回段落容器，调用方自行 addView 子行
     */
    private fun createSection(parent: LinearLayout, title: String): LinearLayout {
        val section = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            background = GradientDrawable().apply {
                // 0x12 alpha makes the white background about 7% opaque.
                setColor(0x12FFFFFF.toInt()); cornerRadius = dpToPx(12).toFloat()
            }
            setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12))
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = dpToPx(12)
            }
        }
        val headerRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
        }
        val accentBar = View(this).apply {
            background = GradientDrawable().apply {
                setColor(0xFF2979FF.toInt()); cornerRadius = dpToPx(2).toFloat()
            }
            layoutParams = LinearLayout.LayoutParams(dpToPx(3), dpToPx(13))
        }
        headerRow.addView(accentBar)
        headerRow.addView(TextView(this).apply {
            text = title; setTextColor(0xFFFFFFFF.toInt()); textSize = 13f
            typeface = Typeface.DEFAULT_BOLD; setPadding(dpToPx(6), 0, 0, 0)
        })
        section.addView(headerRow)
        // The section is already attached to parent when returned, so callers add rows to it but
        // must not add it to a parent again.
        parent.addView(section)
        return section
    }

    /**
     * 分享当前正在观看的剧集到系统分享面板。
     * 文案模板来自 AppConfig.shareTemplate（占位符 {name} / {ep}），为空时使用默认文案。
     */
    private fun shareCurrentEpisode() {
        val state = vm.state.value ?: return
        val detail = state.detail ?: return
        // Launched in lifecycleScope, so the config fetch and the share are cancelled if the
        // activity is destroyed. The episode name comes from the state read before the fetch.
        lifecycleScope.launch {
            val config = videoRepository.getAppConfig()
            // A blank template falls back to the default text.
            val template = config.shareTemplate.takeIf { it.isNotBlank() }
                ?: "我在示例视频观看《{name}》{ep}，推荐给你！"
            // Every occurrence of each placeholder is replaced, and a template without
            // placeholders is shared unchanged.
            val shareText = template
                .replace("{name}", detail.vodName, ignoreCase = false)
                .replace("{ep}", state.currentEpName, ignoreCase = false)

            val sendIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            }
            startActivity(Intent.createChooser(sendIntent, "分享"))
        }
    }

}
