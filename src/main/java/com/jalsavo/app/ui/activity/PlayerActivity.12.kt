package com.jalsavo.app.ui.activity

import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.Comment
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.danmaku.DanmakuOverlayView
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import dagger.hilt.android.AndroidEntryPoint
import dialogs.ConfirmDialog
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Hosts the player, the danmaku overlay and its settings, and the episode sheet, whose selections
 * arrive through EpisodeSheetListener.
 */
@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    private lateinit var binding: ActivityPlayerBinding

    @Inject
    lateinit var videoRepository: VideoRepository

    private var commentTotalCount = 0
    private var hasStarted = false
    private var isEpisodeMode = false
    private var retryCount = 0
    private var errorMessage: String = ""

    private var progressJob: kotlinx.coroutines.Job? = null
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    private val progressListener = ProgressRunnable()
    private val controlCallback = ControlListener()
    private val videoCallback = TickerRunnable()
    private val delayedTask = ControlsHideTask()

    private fun onSheetDismissed(activity: PlayerActivity, di: DialogInterface) {
        // Drops the reference once the sheet is dismissed, so a closed dialog is not held or
        // dismissed again.
        activity.bottomSheetDialog = null
    }

    private fun getDanmakuOverlay(): DanmakuOverlayView {
        return binding.danmakuOverlay
    }

    private fun reportComment(comment: Comment) {
        // Guests get the login prompt instead of the confirm dialog, so no report is sent while
        // logged out.
        if (!userRepository.isLoggedIn) {
            showLoginDialog()
            return
        }
        ConfirmDialog.Builder(this)
            .setTitle("举报评论").setMessage("确定要举报这条评论吗？").setConfirmText("举报").setOnConfirm {
                lifecycleScope.launch { reportCommentAction(this@PlayerActivity, comment) }
            }.show()
    }

    private val minSpeedFactor = 0.5f
    private var speedFactor = 1f

    private var danmakuEnabled = true

    private var isAutoHideEnabled = false

    /**
     * Reposts itself every 16 ms, turning the button 6 degrees per frame (about 375 degrees a
     * second) until it is removed from the handler.
     */
    private val delayedTask2: Runnable = object : Runnable {
        override fun run() {
            binding.btnDanmakuSettings.rotation += 6f
            handler.postDelayed(this, 16)
        }
    }

    private var isLocked = false

    private var fontScale: Float = 0.8f

    private fun addModeOption(activity: PlayerActivity, modeBtns: MutableList<Pair<Int, TextView>>, container: LinearLayout, swatchViews: List<*>, unifiedPalette: IntArray, label: String, mode: Int) {
        val tv = TextView(activity).apply {
            text = label; textSize = 12f; gravity = Gravity.CENTER; setPadding(toPx(activity, 6), toPx(activity, 9), toPx(activity, 6), toPx(activity, 9))
            setOnClickListener { view -> onPaletteModeSelected(activity, mode, modeBtns, swatchViews, unifiedPalette, view) }
            // Width 0 with weight 1 gives every mode option an equal share of the row.
            layoutParams = LinearLayout.LayoutParams(0, -2, 1f).apply { marginStart = toPx(activity, 3); marginEnd = toPx(activity, 3) }
        }
        modeBtns.add(mode to tv)
        container.addView(tv)
    }

    private fun onPaletteModeSelected(activity: PlayerActivity, mode: Int, modeBtns: List<*>, swatchViews: List<*>, unifiedPalette: IntArray, view: View) {
        // The mode is applied to the overlay and saved before the highlights and swatches are
        // redrawn, so the redraw sees the new mode.
        activity.colorMode = mode
        activity.getDanmakuOverlay().setColorMode(activity.colorMode, activity.unifiedColor)
        activity.saveDanmakuSettings()
        updateTabHighlights(modeBtns, activity)
        updateOptionViews(activity, swatchViews, unifiedPalette)
    }

    private val danmakuPrefs: SharedPreferences by lazy { getSharedPreferences("danmaku_settings", MODE_PRIVATE) }
    private var colorMode = 0
    /**
     * Opaque white in ARGB; the toInt keeps the bit pattern as a negative Int.
     */
    private var unifiedColor = 0xFFFFFFFF.toInt()
    private var modeIndex = 0

    /** 切换弹幕显示 */
    private fun toggleDanmaku() {
        danmakuEnabled = !danmakuEnabled
        if (danmakuEnabled) {
            binding.danmakuContainer.visibility = View.VISIBLE
            binding.btnDanmakuToggle.setImageResource(DrawableResources.danmakuOnIcon)
            // A failure while reading the player state is only logged; the toggle still completes
            // and is saved.
            try {
                getDanmakuOverlay().setPlaying(binding.gsyPlayer.isInPlayingState)
            } catch (e: Throwable) {
                android.util.Log.w("PlayerActivity", "操作失败", e)
            }
        } else {
            binding.danmakuContainer.visibility = View.GONE
            binding.btnDanmakuToggle.setImageResource(DrawableResources.danmakuOffIcon)
            getDanmakuOverlay().setPlaying(false)
        }
        saveDanmakuSettings()
    }

    /** 切换全屏 */
    private fun toggleFullscreen() {
        // Runs before isFullscreen flips, so it still sees the previous mode.
        applyDuration()

        val nextFullscreen = !isFullscreen
        isFullscreen = nextFullscreen
        if (nextFullscreen) {
            // 竖屏→全屏
            isLocked = false
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            binding.gsyPlayer.setFullscreenMode(true)
            binding.gsyPlayer.setFullscreenIcon(true)
            binding.btnLock.setImageResource(DrawableResources.lockIcon)
            binding.btnLock.visibility = View.VISIBLE
            binding.bottomControls.visibility = View.VISIBLE
            binding.topBar.visibility = View.VISIBLE
            binding.layoutTopRight.visibility = View.VISIBLE
            binding.gsyPlayer.onEnterFullscreen()
            adjustPlayerLayout()
            val lp = binding.layoutPlayer.layoutParams
            // The cast assumes layoutPlayer sits in a LinearLayout and throws otherwise.
            val lpLin = lp as LinearLayout.LayoutParams
            // Height 0 with weight 1 lets the player fill whatever space the parent has left.
            lpLin.height = 0
            lpLin.weight = 1f
            binding.layoutPlayer.layoutParams = lpLin
            binding.layoutContent.visibility = View.GONE
            val activity = this
            // Posted so the danmaku layout is recomputed after the new size has been laid out.
            binding.layoutPlayer.post { onFullscreenLayoutPosted(activity) }
        } else {
            // 全屏→竖屏
            isLocked = false
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            binding.gsyPlayer.setFullscreenMode(false)
            binding.gsyPlayer.setFullscreenIcon(false)
            binding.lockOverlay.visibility = View.GONE
            binding.lockOverlay.setOnClickListener(null)
            binding.gsyPlayer.setIsTouchWiget(true)
            binding.gsyPlayer.setIsTouchWigetFull(true)
            binding.btnLock.visibility = View.GONE
            if (danmakuEnabled) binding.danmakuContainer.visibility = View.VISIBLE
            binding.bottomControls.visibility = View.GONE
            binding.topBar.visibility = View.VISIBLE
            binding.layoutTopRight.visibility = View.VISIBLE
            hideSettingsPanel()
            hideSidePanel()
            hideSpeedOverlay()
            sidePanelDialog?.dismiss()
            // The episode sheet is dismissed by its tag, so it does not stay open over the
            // portrait layout.
            supportFragmentManager.findFragmentByTag("episode_sheet")?.let {
                (it as? androidx.fragment.app.DialogFragment)?.dismiss()
            }
            // Gives the system bars back and fits content inside them again when leaving
            // fullscreen.
            WindowCompat.setDecorFitsSystemWindows(window, true)
            WindowInsetsControllerCompat(window, binding.root).show(WindowInsetsCompat.Type.systemBars())
            val lp = binding.layoutPlayer.layoutParams
            val lpLin = lp as LinearLayout.LayoutParams
            // Portrait uses a fixed 200 dp height with no weight.
            lpLin.height = dpToPx(200)
            lpLin.weight = 0f
            binding.layoutPlayer.layoutParams = lpLin
            val activity = this
            binding.layoutPlayer.post { onFullscreenLayoutDelayed(activity) }
            // Later refreshes at 200 ms and 500 ms run after the rotation back to portrait has
            // settled.
            binding.layoutPlayer.postDelayed({ onLockRefresh(activity) }, 200)
            binding.layoutPlayer.postDelayed({ onResetRefresh(activity) }, 500)
            binding.layoutContent.visibility = View.VISIBLE

        }
        refreshControls()
        updateTitle()
        refreshSpeedDisplay()
        // When danmakuPaused is set, errorMessage is shown again after the layout swap.
        if (danmakuPaused) showError(errorMessage)
    }

    private val settingsPrefs: SharedPreferences by lazy { getSharedPreferences("player_settings", MODE_PRIVATE) }

    private var bottomSheetDialog: BottomSheetDialog? = null
    private var sidePanelDialog: BottomSheetDialog? = null
    private var isFullscreen = false
    private var danmakuPaused = false
    private var lastPosition = 0L
    private var cacheWithPlay = false

    private val commentPager by viewModels<VideoViewModel>()
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    private var bufferedMs = 0L
    private var lastSavedPosition = 0L

    private fun addSliderRow(activity: PlayerActivity, layout: LinearLayout, label: String, value: Float, min: Float, max: Float, step: Float, format: (Float) -> CharSequence, onChange: (Float) -> Unit) {
        val row = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; layoutParams = LinearLayout.LayoutParams(-1, -2).apply { topMargin = toPx(activity, 12) } }
        val valTv = TextView(activity).apply { text = format(value); setTextColor(0xFF2979FF.toInt()); textSize = 13f; typeface = Typeface.DEFAULT_BOLD; gravity = Gravity.END }
        row.addView(TextView(activity).apply { text = label; setTextColor(0xCCFFFFFF.toInt()); textSize = 13f }, LinearLayout.LayoutParams(0, -2, 1f))
        row.addView(valTv); layout.addView(row)
        val seekBar = SeekBar(activity).apply {
            // Steps across the range; for example min 0.5, max 2 and step 0.25 give 6. The floor
            // of 1 keeps a range narrower than one step usable.
            this.max = ((max - min) / step).toInt().coerceAtLeast(1)
            // A value outside the range is clamped to the nearest end, and toInt truncates to a
            // whole step.
            progress = ((value - min) / step).toInt().coerceIn(0, this.max)
            progressTintList = ColorStateList.valueOf(0xFF2979FF.toInt())
            progressBackgroundTintList = ColorStateList.valueOf(0x33FFFFFF.toInt())
            thumbTintList = ColorStateList.valueOf(0xFFFFFFFF.toInt())
            // Fires for user and code changes alike, since the fromUser flag is ignored. Each
            // change maps back to min + p * step, then updates the label and applies the value.
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener { override fun onProgressChanged(sb: SeekBar, p: Int, f: Boolean) { val nv = min + p * step; valTv.text = format(nv); onChange(nv); onSettingsChanged(activity) }; override fun onStartTrackingTouch(sb: SeekBar) {}; override fun onStopTrackingTouch(sb: SeekBar) {} })
        }
        layout.addView(seekBar)
    }

    private fun onFullscreenLayoutPosted(activity: PlayerActivity) {
        activity.updateDanmakuLayout()
    }

    private fun onFullscreenLayoutDelayed(activity: PlayerActivity) {
        activity.updateDanmakuLayout()
    }

    private fun resetPlaybackState() {
        commentTotalCount++
        progressJob?.cancel()
        getDanmakuOverlay().setPlaying(false)
        if (danmakuEnabled) {
            binding.danmakuContainer.visibility = View.VISIBLE
            binding.btnDanmakuToggle.setImageResource(DrawableResources.danmakuOnIcon)
        }
        loadDanmaku()
    }

    private fun reportWatchHistory(vodId: Int, vodName: String, episodeKey: String, episodeIndex: Int, sourceIndex: Int, positionMs: Long, forced: Boolean = false) {
        // Nothing is reported in episode mode, for a non-positive id, or while logged out.
        if (isEpisodeMode) return
        if (vodId <= 0) return
        if (!userRepository.isLoggedIn) return
        // 非强制上报至少间隔 30 秒；强制上报时跳过与上次相同的位置
        val now = android.os.SystemClock.elapsedRealtime()
        // bufferedMs holds the time of the last report. For example, a last report at 100 000 ms
        // and now at 120 000 ms gives a gap of 20 000 ms, so the call is skipped.
        if (!forced && now - bufferedMs < 30_000L) return
        val posMs = positionMs
        if (forced && posMs == lastSavedPosition) return
        // Both marks are set before the launch, and runCatching swallows failures, so a failed
        // report still restarts the 30 s window.
        bufferedMs = now
        lastSavedPosition = posMs
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            runCatching { userRepository.reportWatchHistory(vodId, vodName, episodeKey, episodeIndex, sourceIndex, posMs) }
        }
    }

    private fun toPx(activity: PlayerActivity, i2: Int): Int {
        // Truncates; for example, density 2.75 times 6 gives 16.5, which becomes 16 px.
        return (activity.resources.displayMetrics.density * i2).toInt()
    }
}
