package com.jalsavo.app.ui.activity

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.R
import com.jalsavo.app.data.model.Comment
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.player.PlayerKernel
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import app.adapter.i_2
import kotlinx.coroutines.Job

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(), EpisodeSheetFragment.EpisodeSheetListener {

    @Inject lateinit var videoRepository: VideoRepository

    private val viewModel: PlayerViewModel by viewModels()

    private var longPressSpeed = 3.0f
    private var currentSpeed = 1.0f
    private var isFullscreen2 = false
    private var isLocked = false


    private lateinit var binding: ActivityPlayerBinding

    private var currentUrl: String? = null
    private var cachedFilePath: String? = null
    private var buffering = false
    private var fullscreen = false
    private var autoPlayEnabled = true
    private var isPrepared = false
    private var hasError = false
    private var danmakuEnabled = false
    private var errorMessage: String? = null
    private val h = Handler(Looper.getMainLooper())

    private var commentAdapter: i_2? = null
    private var replyTarget: Comment? = null
    private var progressJob: Job? = null
    private var hideControlsTask: Runnable? = null
    private var lastPositionMs = 0L
    private var durationMs = 0L
    private var lastSeekPosition = 0
    private var pendingSpeedIdx = 0
    private var colorMode = 0
    private var pageIndex = 0
    private var playRetryCount = 0

    private val commentCache: LruCache<String, Any>
    private val defaultUserAgent: String


    // 生成播放失败时的本地文件诊断信息
    private fun diagnoseSource(url: String?, errMsg: String?): String {
        val sb = StringBuilder()
        // The error text is capped at 200 characters.
        sb.append("错误: ${errMsg?.take(200) ?: "未知"}\n")
        val path = url?.removePrefix("file://")
        // Only a null or blank url ends early; any other url is used as a path after the prefix is
        // stripped.
        if (path == null || path.isBlank()) {
            sb.append("url 非 file://: ${url ?: "空"}")
            return sb.toString()
        }
        sb.append("文件: $path\n")
        try {
            val target = File(path)
            val dir = if (target.isDirectory) target else target.parentFile
            val files = dir?.listFiles() ?: emptyArray()
            sb.append("目录文件数: ${files.size}\n")
            // Lists at most 8 entries, sorted by name.
            files.sortedBy { it.name }.take(8).forEach { f ->
                sb.append("  - ${f.name}  ${f.length()}B\n")
            }
            // m3u8 playlist 分析
            val m3u8 = files.firstOrNull { it.name == "playlist.m3u8" }
                ?: files.firstOrNull { it.name.endsWith(".m3u8") }
            if (m3u8 != null) {
                // An unreadable playlist counts as empty, so it reports no key and 0 segments.
                val text = runCatching { m3u8.readText() }.getOrNull() ?: ""
                val hasKey = text.contains("#EXT-X-KEY", ignoreCase = true)
                // Counts non-blank lines not starting with '#'; three segment URIs among tag lines
                // give 3.
                val segCount = text.lines().count { !it.isBlank() && !it.startsWith("#") }
                sb.append("类型: m3u8, 加密: ${if (hasKey) "是(EXT-X-KEY)" else "否"}, 分片行: $segCount\n")
            }
            // 对非空的 video.* 文件做解封装诊断
            val enc = files.firstOrNull { it.name.startsWith("video.") && it.length() > 0 }
            if (enc != null) {
                sb.append("解封装: ${describeMediaTracks(enc.absolutePath)}\n")
            }
        } catch (t: Throwable) {
            sb.append("诊断读取失败: ${t.message}")
        }
        return sb.toString()
    }


    private fun retryFromOverlay() {
        updateDanmakuLayout()
    }



    private fun onCastClicked(button: View) {
        if (isLocked) return
        if (!isFeatureEnabled("cast")) return
        val url = currentUrl
        if (url.isNullOrBlank()) {
            Toast.makeText(this, "暂无视频可投屏", Toast.LENGTH_SHORT).show()
            return
        }
        val state = viewModel.state.value ?: return
        val detail = state.detail ?: return
        CastActivity.start(
            this,
            detail.vodId,
            state.currentSourceIdx,
            state.currentEpIdx,
            detail.vodName,
            detail.vodPic
        )
    }


    private fun resolveCachedSource() {
        // 仅用于已完整缓存的视频：直接播放本地缓存路径
        val file = cachedFilePath?.takeIf { it.isNotEmpty() }
        if (file != null) {
            buffering = false
            lastPositionMs = 0
            // Posted to the main looper, so the activity may be finishing by the time it runs;
            // onSourceResolved checks this.
            h.post { onSourceResolved(file) }
        } else {
            showError("该视频未缓存完整")
        }
    }

    /**
     * Insertion order is kept. Blank keys or values are dropped.
     */
    private fun buildRequestHeaders(): Map<String, String> = LinkedHashMap<String, String>().apply {
        val state = viewModel.state.value
        val pi = state?.detail?.playSources
            ?.getOrNull(state.currentSourceIdx)
            ?.playerInfo

        pi?.headers?.forEach { (k, v) ->
            if (k.isNotBlank() && v.isNotBlank()) put(k, v)
        }

        val ua = pi?.userAgent?.takeIf { it.isNotBlank() } ?: defaultUserAgent
        // Written last, so it replaces any header entry keyed exactly "User-Agent".
        put("User-Agent", ua)
    }

    private fun retryFromError() {
        updateDanmakuLayout()
    }


    private fun onStopClicked(button: View) {
        if (isLocked) return
        runCatching { binding.gsyPlayer.stopPlayback() }
            .onFailure { Log.w("PlayerActivity", "操作失败", it) }
    }


    private fun onSourceResolved(url: String) {
        // Ignores results that arrive after the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            runCatching { binding.layoutResolving.visibility = View.GONE }
                .onFailure { Log.w("PlayerActivity", "操作失败", it) }
            currentUrl = url
            startPlayback(url, PlayerKernel.EXO, true)
        }
    }


    private fun inflateDanmakuView(): View {
        val view = layoutInflater.inflate(R.layout.layout_player_panel, null)
        buildSpeedPanel(view)
        return view
    }


    private fun disableDanmaku() {
        danmakuEnabled = false
        binding.danmakuContainer.visibility = View.GONE
        binding.btnDanmakuToggle.setImageResource(R.drawable.ic_danmaku_off)
        getDanmakuOverlay().setPlaying(false)
        runCatching { getDanmakuOverlay().clear() }
        // Each cleanup step is wrapped on its own, so a failure still lets the toast show.
        runCatching { commentCache.evictAll() }
        Toast.makeText(this, "弹幕加载失败，已关闭弹幕", Toast.LENGTH_SHORT).show()
    }


    private fun onDanmakuOpenClicked(button: View) {
        playPreviousEpisode()
    }


    private fun startProgressAnimation() {
        val bar = binding.progressBar
        // Starts only if no animation is attached, so repeated calls do not restart the spin.
        if (bar.animation == null) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading)
            bar.startAnimation(anim)
        }
    }


    private fun scrollToPosition(list: RecyclerView, position: Int) {
        // Deferred so the list has been measured before the offset is computed.
        list.post {
            scrollToPositionCentered(list, position)
        }
    }


    private fun syncDanmakuPlaying(isPlaying: Boolean) {
        if (danmakuEnabled) getDanmakuOverlay().setPlaying(isPlaying)
    }


    private fun onCommentsClicked(button: View) {
        toggleComments()
    }

    /**
     * Polls every 200 ms until the player has a nonzero size and is shown, then starts playback.
     * After 10 failed checks (about 2 s) it starts anyway. Cancelling the earlier task first keeps
     * only one polling loop alive.
     */
    private fun schedulePlayRetry() {
        hideControlsTask?.let { h.removeCallbacks(it) }
        // 等待播放器完成布局且可见后再开始播放，最多重试 10 次
        hideControlsTask = object : Runnable {
            override fun run() {
                // Clears the handle so a later call has nothing stale to remove.
                if (isFinishing || isDestroyed) { hideControlsTask = null; return }
                val player = binding.gsyPlayer
                if ((player.width > 0 && player.height > 0 && player.isShown) || playRetryCount >= 10) {
                    // Resets the counter so the next scheduling gets the full 10 attempts.
                    playRetryCount = 0
                    hideControlsTask = null
                    runCatching { player.startPlayLogic() }
                } else {
                    playRetryCount = playRetryCount + 1
                    h.postDelayed(this, 200)
                }
            }
        }
        // A zero delay still queues the first check behind pending main-thread work such as the
        // current layout pass.
        h.postDelayed(hideControlsTask!!, 0)
    }


    private fun scrollToPositionCentered(list: RecyclerView, position: Int) {
        val lm = list.layoutManager as? LinearLayoutManager ?: return
        val tvWidth = dpToPx(62)
        // Centers a 62 dp item. A 360 px list with a 186 px item gives (360-186)/2 = 87 px. A list
        // narrower than the item gives 0.
        val offset = (list.width - tvWidth) / 2
        lm.scrollToPositionWithOffset(position, offset.coerceAtLeast(0))
    }


    private fun onResumeRetry() {
        // Shows the stored error again after returning to the screen.
        if (hasError && !isFinishing && !isDestroyed) showError(errorMessage)
    }


    private fun onDanmakuToggle(button: View) {
        if (!isFeatureEnabled("danmaku")) return
        toggleDanmaku()
    }


    private fun showReplyTo(comment: Comment) {
        // Replying requires login; otherwise the login dialog is shown.
        if (!userRepository.isLoggedIn) { showLoginDialog(); return }
        replyTarget = comment
        binding.etComment.text?.clear()
        binding.etComment.hint = "回复 @${comment.username}"
        binding.tvCommentCancel.visibility = View.VISIBLE
        binding.etComment.requestFocus()
    }

    /**
     * 功能开关：当前所有功能无条件放行。
     */
    private fun isFeatureEnabled(feature: String): Boolean = true

    private fun pauseDanmaku() = getDanmakuOverlay().setPlaying(false)


    private fun onDanmakuSettingsClicked(button: View) {
        if (isLocked) return
        if (!isFeatureEnabled("danmaku")) return
        buildSettingsPanel()
    }


    private fun startResolvingAnimation() {
        val icon = binding.ivResolvingIcon
        if (icon.animation == null) {
            val anim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading)
            icon.startAnimation(anim)
        }
    }


    private fun releaseDanmaku() {
        // Does nothing once the activity is finishing or destroyed.
        if (isFinishing || isDestroyed) return
        runCatching {
            binding.danmakuContainer.visibility = View.GONE
            getDanmakuOverlay().setPlaying(false)
            getDanmakuOverlay().clear()
            progressJob?.cancel()
        }.onFailure { Log.w("PlayerActivity", "操作失败", it) }
    }
}
