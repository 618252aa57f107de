package com.jalsavo.app.ui.activity

import app.adapter.EpisodeAdapter2
import com.jalsavo.app.ui.activity.OptionAdapter
import app.adapter.SourceAdapter
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalsavo.app.R
import com.jalsavo.app.data.api.ApiService
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.databinding.DialogSourceSelectBinding
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.ui.viewmodel.VideoItem
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    private var danmakuController: EpisodeAdapter2? = null
    private var currentEpIdx = 0
    private var isLocked = false
    private var speedButtonIndex = 0
    private var modeIndex = 0
    private var sourceDialog: BottomSheetDialog? = null
    private var isFullscreen = false
    private var renderModeIndex = 0
    private var shadowRadius = 0f
    private var shadowEnabled = false
    private lateinit var binding: ActivityPlayerBinding
    private var lastPositionReportTime = 0L

    @Inject lateinit var videoRepository: VideoRepository
    @Inject lateinit var apiService: ApiService

    private var currentTitle: String? = null
    private var skipIntroEnabled = false
    private var cacheKey: String? = null
    private var offlineVodId = 0
    private var currentAdaptedEp = 0
    private var controlsVisible = false
    private val permissionLauncher: ActivityResultLauncher<Array<String>>
    private val viewModel: PlayerViewModel by viewModels()
    private var retryCount = 0
    private var episodes: List<OfflineDownloadRepository.DownloadItem> = emptyList()
    private var lastPosition = 0L
    private var optionAdapter: OptionAdapter? = null
    private var swipeDirection = 0
    private var isLongPressSpeeding = false
    private val aspectRatioOptions: Array<Pair<String, Int>>
    private var playbackSpeed = 1f
    private val speedValues: FloatArray
    private val minSpeed: Float
    private val maxSpeed: Float

    // Per-speed-button overrides, keyed by index into speedValues
    private val speedOverrides: MutableMap<Int, Float>
    private var longPressSpeed = 2.0f
    private val minLongPressSpeed: Float
    private val maxLongPressSpeed: Float
    private val maxRetries: Int
    private var speedFactor = 1f
    private var fontScale = 1f
    private var areaRatio = 1f
    private var opacity = 1f
    private var colorMode = 0
    private var unifiedColor = 0
    private var strokeWidthDp = 1.5f
    private var skipIntroSeconds = 0
    private var skipOutroSeconds = 0

    private fun applyDanmakuSettings() {
        danmakuOverlay.setTextScale(fontScale)
        danmakuOverlay.setSpeedFactor(speedFactor)
        danmakuOverlay.setAreaRatio(areaRatio)
        danmakuOverlay.setColorMode(colorMode, unifiedColor)
        danmakuOverlay.setStrokeWidthDp(strokeWidthDp)
        // With shadow off, both values are 0. With shadow on, the second is half the radius, so a
        // radius of 4 gives 2.
        danmakuOverlay.setShadow(
            if (shadowEnabled) shadowRadius else 0f,
            if (shadowEnabled) shadowRadius / 2f else 0f
        )
        // Opacity is applied to the container's alpha, not through the overlay.
        binding.danmakuContainer.alpha = opacity
    }

    private fun loadOfflineEpisodes() {
        // A vodId of zero or less means there is no offline group to load.
        if (offlineVodId <= 0) return

        val group = OfflineDownloadRepository.groupItems(applicationContext).find { it.vodId == offlineVodId }
        // Only finished downloads are listed, and an unknown vodId leaves the list empty.
        episodes = group?.items?.filter { it.isCompleted } ?: emptyList()
        // This guard makes the indexing below valid, since episodes holds at least one item from
        // here on.
        if (episodes.isEmpty()) return

        // indexOfFirst gives -1 when cacheKey is null or matches no completed item, so the
        // highlight falls back to the first episode.
        currentAdaptedEp = episodes.indexOfFirst { it.playUrl == cacheKey }.coerceAtLeast(0)

        binding.recyclerOfflineEpisodes.layoutManager = LinearLayoutManager(this)
        val adapter = EpisodeAdapter2(episodes, episodes[currentAdaptedEp].episodeNum) { item ->
            playOfflineEpisode(item)
        }
        binding.recyclerOfflineEpisodes.adapter = adapter
        // The episode adapter is kept in danmakuController.
        danmakuController = adapter
    }

    private fun onLoginRequiredClick(view: View) {
        if (!userRepository.isLoggedIn()) {
            showLoginDialog()
        }
    }

    private fun onSettingsCloseClick(view: View) {
        closePlayerPanel()
    }

    private fun updateErrorButtonSize() {
        val large = isFullscreen
        val height = dpToPx(if (large) 46 else 34)
        val horizontalPadding = dpToPx(if (large) 24 else 16)
        val iconSize = dpToPx(if (large) 20 else 14)
        val textSize = if (large) 15f else 12f
        val spacing = dpToPx(if (large) 16 else 12)

        fun applyButtonSize(view: View, marginStart: Int) {
            val layoutParams = view.layoutParams
            // Existing LinearLayout params are edited in place so their other fields survive. Any
            // other type is replaced with MATCH_PARENT width.
            if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.height = height
                // A margin of 0 leaves the current marginStart untouched, which the first button
                // relies on.
                if (marginStart > 0) {
                    layoutParams.marginStart = marginStart
                }
                view.layoutParams = layoutParams
            } else {
                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                if (marginStart > 0) {
                    params.marginStart = marginStart
                }
                view.layoutParams = params
            }
            view.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        }

        applyButtonSize(binding.btnErrorChangeSource, 0)
        applyButtonSize(binding.btnErrorRetry, spacing)
        binding.ivErrorRetry.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
        binding.ivErrorChangeSource.layoutParams = LinearLayout.LayoutParams(iconSize, iconSize)
        binding.tvErrorRetry.textSize = textSize
        binding.tvErrorChangeSource.textSize = textSize
    }

    private fun loadPlaybackSettings() {
        // Stored values are clamped, so a speed saved under other limits still lands in range.
        playbackSpeed = prefs.getFloat("speed", 1.0f).coerceIn(minSpeed, maxSpeed)
        longPressSpeed = prefs.getFloat("long_press_speed", 2.0f).coerceIn(minLongPressSpeed, maxLongPressSpeed)
        // This keeps the saved render mode a valid index into aspectRatioOptions.
        renderModeIndex = prefs.getInt("scale_type", 0).coerceIn(0, aspectRatioOptions.size - 1)
        skipIntroEnabled = prefs.getBoolean("skip_intro_enabled", false)
        // Skip lengths default to 90 seconds and are used unclamped.
        skipIntroSeconds = prefs.getInt("skip_intro_seconds", 90)
        skipOutroSeconds = prefs.getInt("skip_outro_seconds", 90)
        // Overrides are cleared before parsing so that entries removed from prefs do not linger.
        speedOverrides.clear()
        // Stored as "index=speed;index=speed;..."
        val raw = prefs.getString("speed_overrides", "") ?: ""
        if (raw.isNotEmpty()) {
            // Entries without exactly one "=" or with unparsable numbers are skipped.
            // "0=1.25;3=2.5" gives {0=1.25, 3=2.5}. An index outside speedValues is dropped, a
            // repeated index keeps its last value, and speeds are not clamped.
            for (entry in raw.split(";")) {
                val parts = entry.split("=")
                if (parts.size == 2) {
                    val index = parts[0].toIntOrNull()
                    val speed = parts[1].toFloatOrNull()
                    if (index != null && speed != null && index in speedValues.indices) {
                        speedOverrides[index] = speed
                    }
                }
            }
        }
        // A failure here is only logged, and the settings read above stay applied.
        try {
            binding.gsyPlayer.setAutoResumeAfterFocusLoss(prefs.getBoolean("auto_resume_after_focus", true))
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "\u64cd\u4f5c\u5931\u8d25", e)
        }
    }

    private fun onEpisodeSheetClick(view: View) {
        showEpisodeSheet(true)
    }

    private fun onSkipIntroToggled(button: CompoundButton, isChecked: Boolean) {
        skipIntroEnabled = isChecked
        saveSkipSettings()
    }

    private fun loadRecommendations(detail: VideoDetail) {
        val typeId = detail.typeId
        lifecycleScope.launch {
            try {
                val videos = withContext(Dispatchers.IO) {
                    videoRepository.getVideosByType(typeId)
                }
                // The current video is removed before take(6), so up to six other titles are
                // shown.
                val items = (videos ?: emptyList())
                    .filter { it.vodId != detail.vodId }
                    .take(6)
                    .map { video ->
                        VideoItem(
                            video.vodId,
                            video.vodName,
                            video.vodPic ?: "",
                            video.vodRemarks ?: "",
                            video.vodYear ?: "",
                            video.typeName ?: "",
                            area = video.vodArea ?: "",
                            score = video.vodScore ?: "",
                            vodClass = video.vodClass ?: "",
                            content = video.vodContent ?: "",
                            actor = video.vodActor ?: ""
                        )
                    }
                // Results only make the section visible while recommendations are enabled. An
                // empty result or any exception hides it.
                if (items.isNotEmpty()) {
                    recommendAdapter.submitList(items)
                    if (isRecommendEnabled) {
                        binding.layoutRecommend.visibility = View.VISIBLE
                    }
                } else {
                    binding.layoutRecommend.visibility = View.GONE
                }
            } catch (e: Exception) {
                binding.layoutRecommend.visibility = View.GONE
            }
        }
    }

    private fun applyBottomInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
        // The navigation bar height is added to the 8dp bottom padding. The insets are returned
        // unconsumed so child views still receive them.
        view.setPadding(dpToPx(12), dpToPx(8), dpToPx(12), dpToPx(8) + bottom)
        return insets
    }

    private fun onPanelCloseClick(view: View) {
        closePlayerPanel()
    }

    private fun enterImmersiveMode() {
        // Content is laid out behind the system bars, which reappear briefly on a swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, binding.root)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        // The cutout mode attribute exists only from API 28.
        if (Build.VERSION.SDK_INT >= 28) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    private fun createOptionView(item: OptionItem): TextView {
        val view = TextView(this)
        view.text = item.label
        view.textSize = 15f
        view.gravity = Gravity.CENTER
        view.setSingleLine(true)
        view.isSelected = item.selected
        view.setTypeface(null, if (item.selected) Typeface.BOLD else Typeface.NORMAL)
        // Unselected labels use white at about 80% alpha (0xCC of 0xFF).
        view.setTextColor(if (item.selected) Color.WHITE else Color.parseColor("#CCFFFFFF"))
        view.background = ContextCompat.getDrawable(this, R.drawable.bg_option_item)
        view.setOnClickListener { item.onClick() }
        return view
    }

    private fun onEpisodeListClick(view: View) {
        toggleEpisodeList()
    }

    private fun showSourceSelectDialog() {
        // Without loaded state or detail, nothing happens and no message is shown.
        val state = viewModel.state.value ?: return
        val detail = state.detail ?: return
        val playSources = detail.playSources ?: emptyList()
        if (playSources.isEmpty()) {
            Toast.makeText(this, "\u65e0\u53ef\u7528\u64ad\u653e\u6e90", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = BottomSheetDialog(this)
        val dialogBinding = DialogSourceSelectBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        val adapter = SourceAdapter(playSources, state.currentSourceIdx) { index ->
            dialog.dismiss()
            // The sheet is dismissed first, and picking the source already playing triggers no
            // reload.
            if (index != state.currentSourceIdx) {
                viewModel.selectSource(detail, index)
            }
        }
        dialogBinding.recyclerSourceBottom.layoutManager = LinearLayoutManager(this)
        dialogBinding.recyclerSourceBottom.adapter = adapter

        // Fit the list between the player and the bottom of the screen
        val density = resources.displayMetrics.density
        val itemHeight = Math.round(52 * density)
        val reservedHeight = Math.round(80 * density)
        val contentHeight = playSources.size * itemHeight
        val screenHeight = resources.displayMetrics.heightPixels
        val location = IntArray(2)
        binding.layoutPlayer.getLocationOnScreen(location)
        val available = screenHeight - (location[1] + binding.layoutPlayer.height) - reservedHeight
        // When the player leaves one row or less below it, the list falls back to three rows. With
        // density 3, rows are 156px and 240px is reserved; on a 2400px screen with the player
        // ending at 800px, 1360px is available.
        val maxHeight = if (available <= itemHeight) itemHeight * 3 else available
        val recyclerSourceBottom = dialogBinding.recyclerSourceBottom
        val layoutParams = recyclerSourceBottom.layoutParams
        // At most maxHeight and at least one row. Ten sources (1560px) become 1360px in the
        // example above, and a single source stays 156px.
        layoutParams.height = contentHeight.coerceAtMost(maxHeight).coerceAtLeast(itemHeight)
        recyclerSourceBottom.layoutParams = layoutParams
        // The reference is cleared on every dismissal, whether from a pick or a back swipe, so
        // sourceDialog only points at a showing sheet.
        dialog.setOnDismissListener { sourceDialog = null }
        dialog.show()
        sourceDialog = dialog
    }

    private fun applyPlayerSpeed(speed: Float) {
        // A player that rejects the speed only produces a log entry.
        try {
            binding.gsyPlayer.setSpeed(speed)
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "\u64cd\u4f5c\u5931\u8d25", e)
        }
    }

    private fun onEpisodeListMoreClick(view: View) {
        toggleEpisodeList()
    }
}
