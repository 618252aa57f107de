package com.jalsavo.app.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import android.util.LruCache
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.ColorResources
import com.jalsavo.app.data.model.Comment
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.player.OfflineDownloadRepository.DownloadItem
import com.jalsavo.app.player.PlayerType
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import app.adapter.CommentAdapter
import adapter.EpisodeAdapter
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    companion object {
        private const val TAG = "PlayerActivity"
    }

    
    private lateinit var binding: ActivityPlayerBinding
    private val permissionLauncher: ActivityResultLauncher<String>

    
    lateinit var videoRepository: VideoRepository
    private val handler: Handler
    private val commentCache: LruCache<String, List<*>>
    private var progressJob: Job? = null
    private val batteryReceiver: BroadcastReceiver
    private var networkCallback: android.net.ConnectivityManager.NetworkCallback? = null

    private var cacheKey: String? = null
    private var currentTitle: String = ""
    private var episodes: List<DownloadItem> = emptyList()
    private var currentIndex = 0
    private var danmakuController: EpisodeAdapter? = null

    
    private var detailLoaded = false
    private var commentPage = 1
    private var replyTarget: Comment? = null
    private var commentAdapter: CommentAdapter? = null

    
    private var isWifiConnected = false

    private var isNetworkAvailable = false
    
    private var playbackSpeed = 1.0f

    // Number of chips per row in populateRows
    private val maxRetries: Int

    private var canRetryResolve = false

    
    private var isBatteryReceiverRegistered = false

    
    private var autoProgressEnabled = true

    
    private var danmakuEnabled = true

    
    private var danmakuShadowEnabled = true

    // Snapshot handed to each danmaku load
    private var danmakuPage = 0

    private var currentUrl: String? = null
    private var lastPositionMs = 0L
    private var durationMs = 0L
    private var bufferedMs = 0L

    
    private var buffering = false

    
    private var battery2 = false

    // Set once the GSY player has been made ready for playback
    private var playerPrepared = false

    
    private var retryCount2 = 0


    
    /**
     * Truncates toward zero rather than rounding: 42dp at density 2.75 is 115.5, which becomes
     * 115px.
     */
    private fun dpToPx2(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }


    
    private fun registerBatteryReceiver() {
        // Registers at most once. The flag is set only after registerReceiver returns, so a failed
        // attempt is tried again on the next call.
        if (isBatteryReceiverRegistered) return
        try {
            val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // broadcasts to it.
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                registerReceiver(batteryReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(batteryReceiver, filter)
            }
            isBatteryReceiverRegistered = true
        } catch (t: Throwable) {
            Log.w(TAG, "注册电量广播失败", t)
        }
    }

    
    private fun showCommentList() {
        binding.commentLoading.visibility = View.GONE
        binding.commentEmpty.visibility = View.GONE
        binding.commentError.visibility = View.GONE
        binding.recyclerComment.visibility = View.VISIBLE
    }

    
    private fun switchItem(item: DownloadItem) {
        if (isFinishing || isDestroyed) return
        // Switching to the URL that is already playing does nothing.
        if (item.playUrl == currentUrl) return

        cacheKey = item.playUrl
        currentTitle = item.vodName
        // indexOf gives -1 when the item is not in episodes; that is clamped to 0.
        currentIndex = episodes.indexOf(item).coerceAtLeast(0)

        binding.tvTitle.text = if (currentTitle.isBlank()) "离线缓存" else currentTitle
        danmakuController?.currentPlayingId = item.epIdx

        
        // Per-item playback state is reset before the new URL starts, so the new item does not
        // inherit position or retries.
        buffering = false
        lastPositionMs = 0L
        retryCount2 = 0

        // The finishing check is repeated inside the posted block because the activity may be
        // finishing by the time it runs.
        handler.post {
            if (isFinishing || isDestroyed) return@post
            try {
                binding.layoutResolving.visibility = View.GONE
            } catch (t: Throwable) {
                Log.w(TAG, "操作失败", t)
            }

            currentUrl = item.playUrl

            startPlayback(item.playUrl, PlayerType.EXO, true)
        }
    }

    
    private fun watchNetwork() {
        try {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val network = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(network)

            
            isWifiConnected = capabilities?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) == true
            // A network counts as available whenever the active network reports any capabilities,
            // even without Wi-Fi.
            isNetworkAvailable = capabilities != null

            
            val request = android.net.NetworkRequest.Builder()
                .addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            
            val nc = object : android.net.ConnectivityManager.NetworkCallback() {
                
                override fun onAvailable(network: android.net.Network) {
                    super.onAvailable(network)
                    // Network callbacks arrive off the main flow, so field updates are posted to
                    // handler.
                    handler.post {
                        // True only when the previous state had no network at all.
                        var wasCellular = !isNetworkAvailable
                        isNetworkAvailable = true

                        
                        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                        val isWifi = cm.getNetworkCapabilities(network)?.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) == true
                        isWifiConnected = isWifi

                        // Resume playback once the connection comes back
                        if (wasCellular) {
                            try {
                                if (binding.gsyPlayer.currentState == 3) {
                                    binding.gsyPlayer.onVideoResume()
                                }
                            } catch (t: Throwable) {
                                Log.w(TAG, "操作失败", t)
                            }
                        }
                        refreshDisplay()
                    }
                }

                
                override fun onCapabilitiesChanged(
                    network: android.net.Network,
                    networkCapabilities: android.net.NetworkCapabilities
                ) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    handler.post {
                        val isWifi = networkCapabilities.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)
                        // onCapabilitiesChanged can fire many times for one network, so the
                        // display is redrawn only when the Wi-Fi transport flips.
                        if (isWifi != isWifiConnected) {
                            isWifiConnected = isWifi
                            refreshDisplay()
                        }
                    }
                }

                
                override fun onLost(network: android.net.Network) {
                    super.onLost(network)
                    handler.post {
                        
                        // Losing one network does not mean being offline, so the active network is
                        // queried again.
                        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                        val active = cm.activeNetwork
                        isNetworkAvailable = active != null
                    }
                }
            }

            
            networkCallback = nc
            cm.registerNetworkCallback(request, nc)
        } catch (_: Exception) {
        }
    }

    
    private fun showEmptyComments() {
        binding.commentLoading.visibility = View.GONE
        binding.commentEmpty.visibility = View.VISIBLE
        binding.commentError.visibility = View.GONE
        binding.recyclerComment.visibility = View.GONE

        
        // Posted so the heights are read after layout. With content 1200 and tabs 150, the empty
        // view is at least 1050 tall. It is left unchanged when the result is not positive.
        binding.commentEmpty.post {
            if (isFinishing || isDestroyed) return@post
            val contentH = binding.layoutContent.height
            val tabsH = binding.layoutTabs.height
            val rest = contentH - tabsH
            if (rest > 0) binding.commentEmpty.minimumHeight = rest
        }
    }

    
    private fun loadDanmaku() {
        val state = getPlayerViewModel().state.value ?: return
        val detail = state.detail ?: return
        // The cache key is the video id and episode index, e.g. "42_3". A cached list is shown
        // without a fetch.
        val key = "${detail.vodId}_${state.currentEpIdx}"
        val cached = commentCache.get(key)
        if (cached != null) {
            updateDanmakuList(cached)
            return
        }
        
        // The earlier fetch is cancelled so a result for a previous episode cannot arrive after
        // this one.
        progressJob?.cancel()
        // The page is copied before launch, so a later change to danmakuPage does not affect this
        // fetch.
        val page = danmakuPage
        progressJob = lifecycleScope.launch {
            fetchDanmaku(key, this@PlayerActivity, page, detail, state)
        }
    }

    
    private fun releasePlayer2() {
        if (isFinishing || isDestroyed) return
        // Runs once, until playerPrepared is cleared again.
        if (playerPrepared) return

        
        if (battery2) {
            try {
                binding.gsyPlayer.release()
            } catch (t: Throwable) {
                Log.w(TAG, "操作失败", t)
            }
            // Cleared even when release threw, so release is not attempted twice.
            battery2 = false
        }

        
        try {
            binding.gsyPlayer.visibility = View.VISIBLE
        } catch (t: Throwable) {
            Log.w(TAG, "操作失败", t)
        }
        // Clearing the URL means switchItem will not treat the next item as already playing.
        currentUrl = null
        playerPrepared = true
    }

    
    private fun requestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33. Older versions are
        // not asked.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            val granted = ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
            if (granted != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    // ==================== 页签切换 ====================

    private fun switchTab(showVideo: Boolean) {
        // Retrying the resolve step is allowed only while the video tab is shown.
        canRetryResolve = showVideo
        // A pending reply is dropped when tabs change, so it cannot be posted from a hidden
        // context.
        if (replyTarget != null) resetCommentInput()
        commentAdapter?.clearExpanded()
        if (showVideo) {
            binding.tabContentVideo.visibility = View.VISIBLE
            binding.tabContentDiscuss.visibility = View.GONE
            binding.layoutCommentInput.visibility = View.GONE
            binding.layoutTitleRow.visibility = View.VISIBLE
            binding.layoutBriefHeader.visibility = View.VISIBLE
            binding.layoutFunctionButtons.visibility = View.VISIBLE
            binding.layoutRecommend.visibility = View.VISIBLE
            binding.tabVideo.setTextColor(ContextCompat.getColor(this, ColorResources.TAB_TEXT_SELECTED))
            binding.tabVideo.setTypeface(null, android.graphics.Typeface.BOLD)
            binding.tabDiscuss.setTextColor(ContextCompat.getColor(this, ColorResources.TAB_TEXT_NORMAL))
            binding.tabDiscuss.setTypeface(null, android.graphics.Typeface.NORMAL)
            binding.tabVideoIndicator.visibility = View.VISIBLE
            binding.tabDiscussIndicator.visibility = View.GONE
        } else {
            binding.tabContentVideo.visibility = View.GONE
            binding.tabContentDiscuss.visibility = View.VISIBLE
            binding.layoutCommentInput.visibility = View.VISIBLE
            binding.layoutTitleRow.visibility = View.GONE
            binding.layoutBriefHeader.visibility = View.GONE
            binding.layoutFunctionButtons.visibility = View.GONE
            binding.layoutRecommend.visibility = View.GONE
            binding.tabVideo.setTextColor(ContextCompat.getColor(this, ColorResources.TAB_TEXT_NORMAL))
            binding.tabVideo.setTypeface(null, android.graphics.Typeface.NORMAL)
            binding.tabDiscuss.setTextColor(ContextCompat.getColor(this, ColorResources.TAB_TEXT_SELECTED))
            binding.tabDiscuss.setTypeface(null, android.graphics.Typeface.BOLD)
            binding.tabVideoIndicator.visibility = View.GONE
            binding.tabDiscussIndicator.visibility = View.VISIBLE

            // Comments load on every switch to the discussion tab while detailLoaded is false.
            if (!detailLoaded) {
                commentPage = getPlayerViewModel().state.value?.detail?.vodId ?: 0
                loadComments(true)
                loadCommentCount()
            }
        }
    }

    // ==================== 辅助 ====================

    private fun formatDuration(seconds: Int): String = when {
        // Zero or negative means off. 60 gives "60秒", 90 gives "1分30秒" and 120 gives "2分".
        seconds <= 0 -> "关闭"
        seconds <= 60 -> "${seconds}秒"
        else -> {
            val m = seconds / 60
            val s = seconds % 60
            if (s == 0) "${m}分" else "${m}分${s}秒"
        }
    }

    private fun populateRows(container: LinearLayout, items: List<PlaybackStateHolder>, rowHeight: Int) {
        container.removeAllViews()
        val gap = dpToPx2(8)
        // maxRetries must be positive. With 0 no chip is added, i never advances and the loop does
        // not end.
        val n = maxRetries
        var i = 0
        while (i < items.size) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            for (j in 0 until n) {
                // Every cell has weight 1 and width 0, so the cells in a row share the width
                // equally. A rowHeight of 0 or less falls back to 42dp.
                val lp = LinearLayout.LayoutParams(0, if (rowHeight > 0) rowHeight else dpToPx2(42), 1f)
                if (j > 0) lp.leftMargin = gap
                if (i < items.size) {
                    row.addView(createChip(items[i]), lp)
                    i++
                } else {
                    // The last row is padded with invisible views so its chips keep the same width
                    // as full rows. For example, 7 items with 3 per row give a last row of 1 chip
                    // and 2 spacers.
                    row.addView(View(this).apply { visibility = View.INVISIBLE }, lp)
                }
            }
            container.addView(row, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // childCount is read before this row is added, so the first row gets no top
                // margin.
                if (container.childCount > 0) topMargin = gap
            })
        }
    }

}
