package com.jalsavo.app.ui.activity

import android.content.res.ColorStateList
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.a_2
import com.jalsavo.app.R
import com.jalsavo.app.data.model.DanmakuItem
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    @Inject
    lateinit var videoRepository: VideoRepository

    private lateinit var binding: ActivityPlayerBinding

    private var lastPosition: Long = 0L
    private var lastSaveTime: Long = 0L

    private var retryCount = 0
    private var episodeIndex = 0

    private var isPlayerReleased: Boolean = false
    private var isFullscreen: Boolean = false
    private var isPausedByUser: Boolean = false

    // Buffer tuning: enabled flag and whether the larger buffer sizes are used
    private var bufferConfigEnabled: Boolean = false
    private var useLargeBuffer: Boolean = false

    // Network monitoring
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private var danmakuEnabled: Boolean = false

    // Danmaku items later than this time are dropped when it is above zero
    private var danmakuCutoffMs: Long = 0L
    private val maxDanmakuCount: Int

    private var commentPageCount = 0
    private var modeIndex = 0
    private var hasLoadedComments = false
    private var isLoading = false

    private var bottomSheet: a_2? = null

    private val handler: Handler
    private val saveInterval: Long
    private val maxRetryCount: Int

    private var fontScale: Float = 0.5f
    private var areaRatio: Float = 0.4f
    private var opacity: Float = 0.8f
    private val minSpeedFactor: Float
    private val maxSpeedFactor: Float

    private var speedFactor: Float = 1.0f
    private var colorMode: Int = 1
    private var unifiedColor: Int = -1
    private var strokeWidthDp: Float = 1.4f
    private var shadowEnabled: Boolean = false
    private var shadowRadiusDp: Float = 0f

    private var skipEnabled: Boolean = false
    private var skipStartSeconds: Int = 0
    private var skipEndSeconds: Int = 0

    private fun loadComments(refresh: Boolean) {
        // Only one comment request can run at a time. The flag is cleared in the finally block
        // whatever the outcome.
        if (this.isLoading) {
            return
        }
        // commentPageCount is sent as the id of the comment request, and any value of zero or
        // below stops the load.
        val id = this.commentPageCount
        if (id <= 0) {
            showToast("参数无效")
            return
        }
        this.isLoading = true
        // A refresh always asks for page 1; otherwise the page after modeIndex is requested.
        // modeIndex only advances on success, so a failed later page is asked for again next time.
        val page = if (refresh) 1 else this.modeIndex + 1
        if (refresh) {
            this.modeIndex = 1
            this.hasLoadedComments = true
            showCommentLoading()
        }
        lifecycleScope.launch {
            try {
                val body = getApiService().getComments(id, page, 20)
                val data = body.data

                val list = data?.list ?: emptyList()
                val totalPages = data?.totalPages ?: 0

                if (body.code == 200) {
                    if (refresh) {
                        commentAdapter?.submitList(list) {
                            // Highlight the pending comment once the new list is shown
                            if (highlightCommentId > 0L) {
                                commentAdapter?.highlight(highlightCommentId)
                                highlightCommentId = 0L
                            }
                        }
                    } else {
                        val currentList = commentAdapter?.currentList
                        val combinedList = (currentList ?: emptyList()) + list
                        commentAdapter?.submitList(combinedList)
                    }
                    modeIndex = page
                    // When data is null, totalPages is 0, so no further pages are offered.
                    hasMoreComments = page < totalPages
                    commentsLoaded = true
                    if (refresh && list.isEmpty()) {
                        showCommentEmpty()
                    } else {
                        showCommentList()
                    }
                } else {
                    // Errors are shown only for a refresh. A failed later page leaves the current
                    // list untouched and shows nothing.
                    if (refresh) {
                        val msg = body.message
                        showCommentError(if (msg.isBlank()) "评论加载失败，请稍后重试" else msg)
                    }
                }
            } catch (e: Exception) {
                if (refresh) {
                    showCommentError("评论加载失败，请稍后重试")
                }
            } finally {
                isLoading = false
                finishLoading()
            }
        }
    }

    private fun loadMoreIfNeeded() {
        // Further pages load only after a refresh has set hasLoadedComments.
        if (!isLoading && hasLoadedComments) {
            loadComments(false)
        }
    }

    private fun showPanel(title: String, view: View, showIcon: Boolean = false, centerTitle: Boolean = false, scrollable: Boolean = false) {
        val rootView = binding.root
        val sidePanel = rootView.findViewById<View>(R.id.sidePanel)
        if (sidePanel == null) return

        val panelContent = rootView.findViewById<View>(R.id.panelContent)
        val tvPanelTitle = rootView.findViewById<TextView>(R.id.tvPanelTitle)
        val ivPanelIcon = rootView.findViewById<ImageView>(R.id.ivPanelIcon)
        val scrollView2 = rootView.findViewById<FrameLayout>(R.id.scrollView2)

        tvPanelTitle?.text = title
        tvPanelTitle?.gravity = if (centerTitle) Gravity.CENTER else Gravity.START
        ivPanelIcon?.visibility = if (showIcon) View.VISIBLE else View.GONE

        sidePanel.setOnClickListener { hidePanel() }

        // Clears whatever the previous panel showed before adding the new view, so only one view
        // is hosted at a time.
        scrollView2?.removeAllViews()
        // The scrollable variant wraps the view in a ScrollView that fills the host and has no
        // overscroll effect.
        if (scrollable) {
            val scrollView = ScrollView(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                overScrollMode = View.OVER_SCROLL_NEVER
            }
            scrollView.addView(view)
            scrollView2?.addView(scrollView)
        } else {
            scrollView2?.addView(view)
        }

        // The content starts offset by its own width, but at least 300 px, because width reads 0
        // before the first layout. It then animates to 0 over 250 ms.
        sidePanel.visibility = View.VISIBLE
        // Slide the panel in from the right edge
        panelContent?.translationX = panelContent.width.toFloat().coerceAtLeast(300f)
        panelContent?.animate()?.translationX(0f)?.setDuration(250)?.start()
        binding.gsyPlayer.hideControls()
    }

    /**
     * Thins the list to at most maxDanmakuCount items by taking evenly spaced indices. With 1000
     * items and a limit of 300, step is about 3.33 and picks indices 0, 3, 6, 10 and so on. The
     * last index, (max-1)*step, stays below size, so it never goes out of range.
     */
    private fun submitDanmakuList(items: List<DanmakuItem>) {
        var list = items
        // Sample evenly across the list when there are more items than the overlay keeps
        if (list.size > maxDanmakuCount) {
            val step = list.size.toFloat() / maxDanmakuCount
            val sampled = ArrayList<DanmakuItem>(maxDanmakuCount)
            for (i in 0 until maxDanmakuCount) {
                sampled.add(list[(i * step).toInt()])
            }
            list = sampled
        }
        // The cutoff is applied after sampling, so the overlay can receive fewer than
        // maxDanmakuCount items even when enough items fall before the cutoff.
        if (danmakuCutoffMs > 0L && list.isNotEmpty()) {
            list = list.filter { it.timeMs <= danmakuCutoffMs }
        }
        getDanmakuOverlay().setDanmakus(list)
        getDanmakuOverlay().seekTo(getCurrentPositionMs())
        // If the player throws while reporting its state, the overlay is treated as paused rather
        // than letting the error escape.
        var playing = false
        try {
            playing = binding.gsyPlayer.isInPlayingState()
        } catch (e: Throwable) {
        }
        getDanmakuOverlay().setPlaying(danmakuEnabled && playing)
    }

    private fun loadDanmakuSettings() {
        // Each stored value is clamped into its allowed range, so out-of-range preferences cannot
        // reach the overlay.
        danmakuEnabled = getDanmakuPrefs().getBoolean("enabled", true)
        fontScale = getDanmakuPrefs().getFloat("font_scale", 0.5f).coerceIn(0.5f, 1.0f)
        areaRatio = getDanmakuPrefs().getFloat("area_ratio", 0.4f).coerceIn(0.1f, 1.0f)
        opacity = getDanmakuPrefs().getFloat("opacity", 0.8f).coerceIn(0.1f, 1.0f)
        speedFactor = getDanmakuPrefs().getFloat("speed_factor", 1.0f).coerceIn(minSpeedFactor, maxSpeedFactor)
        colorMode = getDanmakuPrefs().getInt("color_mode", 1)
        unifiedColor = getDanmakuPrefs().getInt("unified_color", -1)
        strokeWidthDp = getDanmakuPrefs().getFloat("stroke_width_dp", 1.4f).coerceIn(0.0f, 6.0f)
        shadowEnabled = getDanmakuPrefs().getBoolean("shadow_enabled", false)
        shadowRadiusDp = getDanmakuPrefs().getFloat("shadow_radius_dp", 2.0f).coerceIn(0.0f, 8.0f)
        applyDanmakuStyle()
        // Only the disabled state changes the container and the toggle icon here.
        if (!danmakuEnabled) {
            binding.danmakuContainer.visibility = View.GONE
            binding.btnDanmakuToggle.setImageResource(R.drawable.ic_danmaku_off)
        }
    }

    private fun applyBufferConfig() {
        val largeBuffer = useLargeBuffer
        // Buffer sizes are in milliseconds: 20 s and 60 s for the large buffer, 10 s and 30 s
        // otherwise.
        val minBufferMs = if (largeBuffer) 20000 else 10000
        val maxBufferMs = if (largeBuffer) 60000 else 30000
        if (!bufferConfigEnabled) {
            return
        }
        // A failure while applying the buffer settings is logged and playback continues with the
        // player's current buffers.
        try {
            binding.gsyPlayer.setBufferDurations(minBufferMs, maxBufferMs)
            binding.gsyPlayer.applyBufferSettings()
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "操作失败", e)
        }
    }

    private fun showSkipSettingsPanel() {
        val panel = binding.root.findViewById<View>(R.id.skipPanel)
        panel?.setOnClickListener { onSkipPanelClick(it) }

        val skipSwitch = panel?.findViewById<SwitchCompat>(R.id.switchSkip)
        skipSwitch?.isChecked = skipEnabled
        // The thumb is tinted opaque white, since -1 has all ARGB bits set.
        skipSwitch?.thumbTintList = ColorStateList.valueOf(-1)
        skipSwitch?.trackTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0)),
            intArrayOf(-14059009, -11908534)
        )
        skipSwitch?.setOnCheckedChangeListener { button, checked -> onSkipSwitchChanged(button, checked) }

        panel?.findViewById<View>(R.id.btnSkipPanelAction)?.setOnClickListener { onSkipPanelButtonClick(it) }

        val startBar = panel?.findViewById<SeekBar>(R.id.seekSkipStart)
        val startLabel = panel?.findViewById<TextView>(R.id.tvSkipStart)
        // Bar progress is measured in whole seconds and is written straight into the skip fields.
        startBar?.progress = skipStartSeconds
        startLabel?.text = formatSeconds(skipStartSeconds)
        startBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                skipStartSeconds = if (progress == 0) 0 else progress
                startLabel?.text = formatSeconds(skipStartSeconds)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Settings are saved only when dragging ends, not on every progress change.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                saveSkipSettings()
            }
        })

        val endBar = panel?.findViewById<SeekBar>(R.id.seekSkipEnd)
        val endLabel = panel?.findViewById<TextView>(R.id.tvSkipEnd)
        endBar?.progress = skipEndSeconds
        endLabel?.text = formatSeconds(skipEndSeconds)
        endBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                skipEndSeconds = if (progress == 0) 0 else progress
                endLabel?.text = formatSeconds(skipEndSeconds)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                saveSkipSettings()
            }
        })

        // The skip panel slides in the same way as the side panel, starting at least 300 px off to
        // the right.
        panel?.visibility = View.VISIBLE
        // Slide the panel in from the right edge
        val panelContent = panel?.findViewById<View>(R.id.skipPanelContent)
        panelContent?.translationX = panelContent.width.toFloat().coerceAtLeast(300f)
        panelContent?.animate()?.translationX(0f)?.setDuration(250)?.start()
        binding.gsyPlayer.hideControls()
    }
}
