package com.jalsavo.app.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.utils.NavDebouncer
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class PlayerActivity : Hilt_PlayerActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    companion object {
        fun launch(context: Context, vodId: Int, sourceIdx: Int = -1, epIdx: Int = -1, startPosMs: Long = -1L) {
            // Debounced per vod, so repeated taps on the same title are dropped but another title
            // can still open.
            if (!NavDebouncer.shouldNavigate("player:$vodId")) return
            val appCtx = context.applicationContext
            // A saved episode above 0 is taken as 1-based and turned into an index; for example, 3
            // gives index 2. Nothing saved (0 or less) starts at index 0. An explicit epIdx of 0
            // or more always wins.
            val resolvedEpIdx = if (epIdx >= 0) epIdx else {
                val lastSaved = LocalHistoryManager.getLastEpisode(appCtx, vodId)
                if (lastSaved > 0) lastSaved - 1 else 0
            }
            // Resume position is looked up for the resolved episode, not for epIdx as passed. An
            // explicit startPosMs of 0 is kept and means "from the start".
            val resolvedStartPos = if (startPosMs >= 0) startPosMs else {
                LocalHistoryManager.getProgress(appCtx, vodId, resolvedEpIdx)
            }
            context.startActivity(
                Intent(context, PlayerActivity::class.java).apply {
                    putExtra("vod_id", vodId)
                    putExtra("source_idx", sourceIdx)
                    putExtra("ep_idx", resolvedEpIdx)
                    putExtra("start_pos_ms", resolvedStartPos)
                }
            )
        }

        /**
         * 离线播放入口
         */
        fun launchOffline(context: Context, title: String, url: String, vodId: Int) {
            // The key includes the URL, so different offline files of the same vod are not
            // debounced against each other.
            if (!NavDebouncer.shouldNavigate("player:offline:$vodId:$url")) return
            context.startActivity(
                Intent(context, PlayerActivity::class.java).apply {
                    putExtra("offline_mode", true)
                    putExtra("offline_title", title)
                    putExtra("offline_url", url)
                    putExtra("offline_vod_id", vodId)
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler2.removeCallbacks(progressListener)
        handler2.removeCallbacksAndMessages(null)
        unregisterBatteryReceiver()
        clockHandler.removeCallbacksAndMessages(null)
        handler.removeCallbacksAndMessages(null)
        unregisterNetworkCallback2()
        backPressedCallback?.remove()
        backPressedCallback = null
        runCatching { dialog?.dismiss() }
        dialog = null
        runCatching { bottomSheetDialog?.dismiss() }
        bottomSheetDialog = null
        saveWatchProgress()
        progressJob?.cancel()
        runCatching { getDanmakuOverlay().release() }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        runCatching { commentCache.evictAll() }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        runCatching { binding.errorOverlay.visibility = View.GONE }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        runCatching { stopErrorLoading() }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        // The player is released only when the buffer config was applied. The flag is then cleared
        // so it is not released twice.
        if (bufferConfigEnabled) {
            runCatching { binding.gsyPlayer.release() }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
            bufferConfigEnabled = false
        }
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(controlsHideTask)
        unregisterBatteryReceiver()
        clockHandler.removeCallbacks(clockRunnable)
        pauseDanmaku()
        // Read before onVideoPause below, so these reflect the state just before pausing.
        wasPlaying = runCatching { binding.gsyPlayer.isInPlayingState }.getOrDefault(false)
        savedPositionMs = runCatching { binding.gsyPlayer.currentPositionWhenPlaying }.getOrDefault(0L).toLong()
        saveWatchProgress()
        runCatching { binding.gsyPlayer.onVideoPause() }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        // Stamped last; onResume measures the pause length from here.
        pausedAtMs = System.currentTimeMillis()
    }

    override fun onResume() {
        super.onResume()
        // Controls auto-hide 3 s after returning.
        handler.postDelayed(controlsHideTask, 3000)
        if (isFullscreen2) applyFullscreenUi()
        refreshOnResume()
        // If the user is VIP on return, the title is reloaded with the current source (0 if
        // unknown) and the episode from the launch intent. Otherwise the error overlay is shown
        // again.
        if (hasStarted) {
            val user = getUserRepository().getCachedUser()
            if (user?.isVip() == true) {
                hasStarted = false
                hideErrorOverlay()
                getPlayerViewModel().setVipUser(true)
                val vodIdHs = intent.getIntExtra("vod_id", 0)
                val srcIdxHs = getPlayerViewModel().state.value?.currentSourceIdx ?: 0
                val epIdxHs = intent.getIntExtra("ep_idx", 0)
                getPlayerViewModel().load(vodIdHs, srcIdxHs, epIdxHs)
            } else {
                runCatching { binding.errorOverlay.visibility = View.VISIBLE }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
                runCatching { binding.errorPanel.visibility = View.VISIBLE }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
            }
            // Reset so this resume does not feed the long-pause check on the next one.
            wasPlaying = false
            pausedAtMs = 0
            return
        }
        // Playback is handed to onResumeRetry on the handler, and danmaku is refreshed but kept
        // stopped.
        if (danmakuPaused) {
            wasPlaying = false
            pausedAtMs = 0

            handler2.post { onResumeRetry(this) }
            if (danmakuEnabled) { refreshDanmakuSource(); runCatching { getDanmakuOverlay().setPlaying(false) }.onFailure { Log.w("PlayerActivity", "操作失败", it) } }
            return
        }
        // A pause counts as long only if onPause stamped pausedAtMs and more than autoHideDelay
        // has passed since. Long pauses rebuild playback instead of resuming the paused player.
        val longPause = pausedAtMs > 0 && (System.currentTimeMillis() - pausedAtMs) > autoHideDelay
        // Cleared so a later resume with no pause in between is never taken as long.
        pausedAtMs = 0

        if (longPause && wasPlaying && currentUrl != null) {
            // Saved positions of 5 s or less restart from 0.
            lastPositionMs = savedPositionMs.takeIf { it > 5000 } ?: 0
            isPrepared = true
            startPlayback(currentUrl!!, playerController2, cacheWithPlay)
        } else if (wasPlaying) {
            runCatching { binding.gsyPlayer.onVideoResume() }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        }

        wasPlaying = false
        // Removed before posting, so only one progress tick is ever pending.
        handler2.removeCallbacks(progressListener)
        handler2.postDelayed(progressListener, 5_000)
        if (danmakuEnabled) { refreshDanmakuSource(); runCatching { getDanmakuOverlay().setPlaying(binding.gsyPlayer.isInPlayingState) }.onFailure { Log.w("PlayerActivity", "操作失败", it) } }
    }

    override fun onStop() {
        super.onStop()
        handler2.removeCallbacks(progressListener)
        saveWatchProgress()
        handler2.removeCallbacks(delayedTask)
        pauseDanmaku()
        runCatching { binding.errorOverlay.visibility = View.GONE }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
        stopErrorLoading()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System bars can come back while focus is away, so fullscreen is applied again when focus
        // returns.
        if (hasFocus && isFullscreen2) applyFullscreenUi()
    }

    private data class SpeedChip(
        val label: String,
        val value: Float,
        val selected: Boolean,
        val onClick: () -> Unit
    )

    // ── Episode Adapter ──
    private class EpisodeAdapter(
        private var texts: List<String>,
        private var selectedIndex: Int,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<EpisodeAdapter.TextChipViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextChipViewHolder {
            val tv = LayoutInflater.from(parent.context).inflate(com.jalsavo.app.LayoutIds.itemEpisodeChip, parent, false) as TextView
            tv.maxLines = 1
            // With maxLines 1, long labels shrink from 15 sp down to 8 sp in 1 sp steps instead of
            // wrapping.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, 8, 15, 1, TypedValue.COMPLEX_UNIT_SP)
            return TextChipViewHolder(tv)
        }

        override fun onBindViewHolder(holder: TextChipViewHolder, position: Int) {
            val isSelected = position == selectedIndex
            holder.tv.text = texts[position]
            holder.tv.setTextColor(androidx.core.content.ContextCompat.getColor(holder.tv.context, com.jalsavo.app.ColorResources.chipText))
            holder.tv.setBackgroundResource(if (isSelected) com.jalsavo.app.DrawableResources.episodeChipSelected else com.jalsavo.app.DrawableResources.episodeChipNormal)
            holder.tv.setOnClickListener { onClick(position) }
        }

        override fun getItemCount() = texts.size

        fun updateItems(newTexts: List<String>, newSelectedIndex: Int) {
            texts = newTexts
            selectedIndex = newSelectedIndex
            // A full rebind is used because the selected chip can move to any position.
            notifyDataSetChanged()
        }

        inner class TextChipViewHolder(val tv: TextView) : RecyclerView.ViewHolder(tv)
    }

    // ── Option Adapter ──
    private class OptionAdapter(
        private val items: List<String>,
        private val selectedIndex: Int,
        private val onClick: (Int) -> Unit,
        private val onLongClick: ((Int) -> Unit)? = null
    ) : RecyclerView.Adapter<OptionAdapter.OptionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val tv = LayoutInflater.from(parent.context).inflate(com.jalsavo.app.LayoutIds.itemOption, parent, false) as TextView
            return OptionViewHolder(tv)
        }

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            val isSelected = position == selectedIndex
            holder.tv.text = items[position]
            holder.tv.setBackgroundResource(if (isSelected) com.jalsavo.app.DrawableResources.optionSelected else com.jalsavo.app.DrawableResources.optionNormal)
            holder.tv.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    holder.tv.context,
                    if (isSelected) com.jalsavo.app.ColorResources.chipText else com.jalsavo.app.ColorResources.chipText
                )
            )
            holder.tv.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
            holder.tv.setOnClickListener { onClick(position) }
            // When no long-press handler is given, any listener on a recycled view is cleared.
            if (onLongClick != null) {
                holder.tv.setOnLongClickListener { onLongClick!!(position); true }
            } else {
                holder.tv.setOnLongClickListener(null)
            }
        }

        override fun getItemCount() = items.size

        class OptionViewHolder(val tv: TextView) : RecyclerView.ViewHolder(tv)
    }
}
