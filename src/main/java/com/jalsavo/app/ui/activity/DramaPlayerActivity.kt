/*
 * Plays one title's episodes in an ExoPlayer with custom controls. onCreate reads the extras,
 * falls back to the stored drama history for the source and episode, and builds the player and its
 * listener. loadDetail then fetches the episode list and calls playEpisode. The detail, sourceIdx
 * and epIdx fields together select the current episode through the episodes getter. playEpisode,
 * saveProgress and the picker all read that getter, so detail and sourceIdx must be set before
 * playEpisode runs.
 */
package com.jalsavo.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.playback.DramaHistoryStore
import app.playback.ProgressStore
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityDramaPlayerBinding
import com.jalsavo.app.utils.LocalHistoryManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 短剧播放页：竖屏逐集播放，记录短剧历史与分集进度，再次进入时从记录处续播。
 */
@AndroidEntryPoint
class DramaPlayerActivity : Hilt_DramaPlayerActivity() {

    companion object {
        private const val EXTRA_VOD_ID = "vod_id"
        private const val EXTRA_VOD_NAME = "vod_name"
        private const val EXTRA_SOURCE_IDX = "source_idx"
        private const val EXTRA_EP_IDX = "ep_idx"
        /**
         * showSpeedPicker finds the checked entry with indexOf on exact values; speed starts at
         * 1f, so the second entry is checked first.
         */
        private val SPEEDS = listOf(0.75f, 1f, 1.25f, 1.5f, 2f)

        /** sourceIdx/epIdx 小于 0 时从短剧历史续播，没有历史则从第一条线路第一集开始 */
        fun start(context: Context, vodId: Int, vodName: String, sourceIdx: Int = -1, epIdx: Int = -1) {
            context.startActivity(Intent(context, DramaPlayerActivity::class.java)
                .putExtra(EXTRA_VOD_ID, vodId)
                .putExtra(EXTRA_VOD_NAME, vodName)
                .putExtra(EXTRA_SOURCE_IDX, sourceIdx)
                .putExtra(EXTRA_EP_IDX, epIdx))
        }
    }

    @Inject lateinit var videoRepository: VideoRepository

    private lateinit var binding: ActivityDramaPlayerBinding
    private lateinit var player: ExoPlayer

    private var vodId = 0
    private var vodName = ""
    private var detail: VideoDetail? = null
    private var sourceIdx = 0
    private var epIdx = 0
    private var speed = 1f
    private var dragging = false
    private var tickJob: Job? = null

    /**
     * This list is empty until loadDetail stores detail, and also empty when sourceIdx is out of
     * range, so every reader copes with an empty list.
     */
    private val episodes get() = detail?.playSources?.getOrNull(sourceIdx)?.episodes ?: emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDramaPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        vodId = intent.getIntExtra(EXTRA_VOD_ID, 0)
        vodName = intent.getStringExtra(EXTRA_VOD_NAME) ?: ""
        sourceIdx = intent.getIntExtra(EXTRA_SOURCE_IDX, -1)
        epIdx = intent.getIntExtra(EXTRA_EP_IDX, -1)
        // A partial request, such as sourceIdx 2 with epIdx -1, counts as missing. Both values are
        // then replaced from history, or set to 0 and 0 when this vodId has no history.
        if (sourceIdx < 0 || epIdx < 0) {
            val last = DramaHistoryStore.loadHistory().firstOrNull { it.vodId == vodId }
            sourceIdx = last?.sourceIdx ?: 0
            epIdx = last?.epIdx ?: 0
        }

        player = ExoPlayer.Builder(this).build()
        binding.playerView.player = player
        // The built-in controller is off because bindControls supplies its own bars, seek bar and
        // buttons.
        binding.playerView.useController = false
        binding.playerView.keepScreenOn = true
        player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                binding.btnPlayPause.setImageResource(
                    if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
                )
                // Any drop in isPlaying saves progress. That covers a pause, the end of an
                // episode, and buffering, since ExoPlayer reports not playing while it buffers.
                if (!isPlaying) saveProgress()
            }

            override fun onPlaybackStateChanged(state: Int) {
                binding.progressBar.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
                // 一集播完自动进入下一集
                if (state == Player.STATE_ENDED && epIdx + 1 < episodes.size) playEpisode(epIdx + 1)
            }

            override fun onPlayerError(error: PlaybackException) {
                binding.progressBar.visibility = View.GONE
                // The player stays in its error state. Choosing another episode goes through
                // playEpisode, which sets a new item and prepares again.
                Toast.makeText(this@DramaPlayerActivity, "播放失败，请切换剧集重试", Toast.LENGTH_SHORT).show()
            }
        })

        bindControls()
        loadDetail()
    }

    private fun bindControls() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnPlayPause.setOnClickListener { if (player.isPlaying) player.pause() else player.play() }
        // 点画面显示/隐藏控制栏；清屏按钮只留画面
        binding.playerView.setOnClickListener { setBarsVisible(binding.topBar.visibility != View.VISIBLE) }
        binding.btnClearScreen.setOnClickListener { setBarsVisible(false) }
        binding.btnEpisodePill.setOnClickListener { showEpisodePicker() }
        binding.btnSpeedPill.setOnClickListener { showSpeedPicker() }
        binding.tvSpeedInfo.text = "倍速"
        // Both overlays start hidden. The time capsule appears only while the seek bar is dragged,
        // and the speed tip only briefly after a speed change.
        binding.progressTimeCapsuleLayer.visibility = View.GONE
        binding.tvSpeedTip.visibility = View.GONE
        binding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress set by the tick loop arrives with fromUser false and is ignored, so the
                // capsule text changes only during a user drag.
                if (!fromUser) return
                binding.tvCapsuleCurrent.text = formatTime(progress.toLong())
                binding.tvCapsuleTotal.text = formatTime(seekBar.max.toLong())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // While dragging is true, the tick loop stops writing to the seek bar, so the
                // thumb stays under the finger.
                dragging = true
                binding.progressTimeCapsuleLayer.visibility = View.VISIBLE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                binding.progressTimeCapsuleLayer.visibility = View.GONE
                // Seek bar units are milliseconds, matching the tick loop, which sets max to the
                // duration, so the progress value goes straight to seekTo.
                player.seekTo(seekBar.progress.toLong())
            }
        })
    }

    private fun setBarsVisible(visible: Boolean) {
        val v = if (visible) View.VISIBLE else View.GONE
        binding.topBar.visibility = v
        binding.bottomBar.visibility = v
        binding.layoutCenterControls.visibility = v
    }

    private fun loadDetail() {
        binding.progressBar.visibility = View.VISIBLE
        lifecycleScope.launch {
            val data = videoRepository.getVideoDetail(vodId).getOrNull()?.data
            // lifecycleScope resumes this on the main thread, so views are changed directly after
            // the suspend call.
            binding.progressBar.visibility = View.GONE
            // A failed request, null data or a title with no sources leaves detail null, so the
            // episode picker and saveProgress do nothing afterwards.
            if (data == null || data.playSources.isEmpty()) {
                Toast.makeText(this@DramaPlayerActivity, "加载失败", Toast.LENGTH_SHORT).show()
                return@launch
            }
            detail = data
            if (vodName.isBlank()) vodName = data.vodName
            // An out-of-range source, whether from history or the extras, falls back to the first
            // source.
            if (sourceIdx !in data.playSources.indices) sourceIdx = 0
            // Clamps the episode into range. With 12 episodes an epIdx of 20 plays index 11; with
            // no episodes the index is 0, and playEpisode returns without playing.
            playEpisode(epIdx.coerceIn(0, (episodes.size - 1).coerceAtLeast(0)))
        }
    }

    /** 播放当前线路的第 index 集，并从该集保存的进度续播 */
    private fun playEpisode(index: Int) {
        // An out-of-range index returns before the player or epIdx is touched.
        val episode = episodes.getOrNull(index) ?: return
        // This runs before epIdx changes, so the outgoing episode's position is stored under its
        // own index. Before the first item is set there is nothing to save.
        if (player.mediaItemCount > 0) saveProgress()
        epIdx = index
        val (savedPos, savedDur) = ProgressStore.getProgress(vodId, sourceIdx, index)
        // 已看到结尾附近的集从头开始
        val startPos = if (savedDur > 0 && savedPos >= savedDur - 3_000) 0L else savedPos
        binding.tvEpisodeInfo.text = "第${index + 1}集 / 共${episodes.size}集"
        binding.tvEpisodeTitle.text = "$vodName ${episode.name}".trim()
        val pic = detail?.vodPic ?: ""
        // History is written as soon as the episode is chosen, using the start position, so an
        // entry exists even if playback never begins.
        DramaHistoryStore.addHistory(vodId, vodName, pic, sourceIdx, index, episode.name, startPos, savedDur)
        // LocalHistoryManager is given the 1-based episode number, index + 1, while the other
        // stores get the 0-based index.
        LocalHistoryManager.saveDrama(this, vodId, vodName, pic, index + 1, sourceIdx)
        // Exceptions thrown while the item is being set up become a toast here. Errors that happen
        // later, while loading, arrive through onPlayerError instead.
        runCatching {
            player.setMediaItem(MediaItem.fromUri(episode.url), startPos)
            player.prepare()
            player.setPlaybackSpeed(speed)
            player.play()
        }.onFailure {
            Toast.makeText(this, "无法播放该视频", Toast.LENGTH_SHORT).show()
        }
    }

    /** 写分集进度与短剧历史；时长未知（尚未加载成功）时不写，免得覆盖已有进度 */
    private fun saveProgress() {
        val episode = episodes.getOrNull(epIdx) ?: return
        // ExoPlayer reports a negative C.TIME_UNSET until the duration is known, so the check
        // below covers that case too.
        val duration = player.duration
        if (duration <= 0) return
        val position = player.currentPosition
        ProgressStore.saveProgress(vodId, sourceIdx, epIdx, position, duration)
        DramaHistoryStore.addHistory(vodId, vodName, detail?.vodPic ?: "", sourceIdx, epIdx, episode.name, position, duration)
    }

    private fun showEpisodePicker() {
        val list = episodes
        if (list.isEmpty()) return
        // Blank names fall back to a 1-based label, so index 0 shows 第1集.
        val names = list.mapIndexed { i, ep -> ep.name.ifBlank { "第${i + 1}集" } }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("选集")
            .setSingleChoiceItems(names, epIdx) { dialog, which ->
                dialog.dismiss()
                // Tapping the episode that is already playing only closes the dialog.
                if (which != epIdx) playEpisode(which)
            }
            .show()
    }

    private fun showSpeedPicker() {
        val labels = SPEEDS.map { "${it}x" }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle("倍速")
            .setSingleChoiceItems(labels, SPEEDS.indexOf(speed)) { dialog, which ->
                dialog.dismiss()
                // which indexes the same SPEEDS list that produced the labels, so each label
                // matches its speed.
                speed = SPEEDS[which]
                player.setPlaybackSpeed(speed)
                // 1x shows the plain 倍速 label; any other speed shows its value, such as 1.5x.
                binding.tvSpeedInfo.text = if (speed == 1f) "倍速" else "${speed}x"
                binding.tvSpeedTip.text = "已切换至 ${speed}x 倍速"
                binding.tvSpeedTip.visibility = View.VISIBLE
                // The tip is hidden again 1.5 seconds after this change.
                binding.tvSpeedTip.postDelayed({ binding.tvSpeedTip.visibility = View.GONE }, 1500)
            }
            .show()
    }

    override fun onStart() {
        super.onStart()
        // 每 0.5 秒刷新进度条与时间，每 5 秒存一次进度
        tickJob = lifecycleScope.launch {
            var ticks = 0
            while (isActive) {
                // An unknown, negative duration becomes 0, so the bar max and the total time read
                // 00:00 until loading completes.
                val duration = player.duration.coerceAtLeast(0)
                val position = player.currentPosition
                if (!dragging) {
                    binding.seekBar.max = duration.toInt()
                    binding.seekBar.progress = position.toInt()
                }
                binding.tvProgressTime.text = "${formatTime(position)} / ${formatTime(duration)}"
                // Progress is saved here only while playing, because pausing already saves through
                // onIsPlayingChanged.
                if (++ticks % 10 == 0 && player.isPlaying) saveProgress()
                delay(500)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The loop is cancelled before pausing so it stops updating views while the activity is
        // hidden. onStart starts a new loop.
        tickJob?.cancel()
        // Pausing stops playback while the activity is hidden, and the save that follows records
        // the position at that moment.
        player.pause()
        saveProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        // release frees the player's resources; the player cannot be used after this.
        player.release()
    }

    private fun formatTime(ms: Long): String {
        // Minutes are not wrapped into hours, so 3,725,000 ms is 3725 s and shows 62:05.
        val s = ms / 1000
        return "%02d:%02d".format(s / 60, s % 60)
    }
}
