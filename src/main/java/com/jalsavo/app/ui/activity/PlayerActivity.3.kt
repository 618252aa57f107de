package com.jalsavo.app.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityPlayerBinding
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.ui.viewmodel.PlayerViewModel
import com.jalsavo.app.utils.UserConfigManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PlayerActivity : AppCompatActivity(),
    EpisodeSheetFragment.EpisodeSheetListener {

    private lateinit var binding: ActivityPlayerBinding
    private val viewModel: PlayerViewModel by viewModels()

    @Inject
    lateinit var videoRepository: VideoRepository

    private var isInForeground = true

    // 片尾自动切集只触发一次
    private var hasTriggeredAutoNext = false

    // 片尾前多少秒起算作已到片尾
    private var outroSkipSeconds = 0

    private val aspectRatioOptions: Array<w3.p_2>
    private val defaultSpeed = 0f

    private var commentPageCount = 0
    private var replyTarget: com.jalsavo.app.data.model.Comment? = null

    private var miniprogramClaimVip = false

    private val playerController: k3.j0_2

    private fun loadPlayerData(sourceIdx: Int, episodeIdx: Int, startSec: Int) {
        setupClickListeners()
        observeViewModel()
        loadDanmakuSettings()

        setupPlayer()


        watchNetwork()


        viewModel.setVipOnlyPlay(UserConfigManager.isVipOnlyPlay(this))


        miniprogramClaimVip = UserConfigManager.isMiniprogramClaimVip(this)


        // A missing cached user counts as not VIP. The flag is set before load so the first load
        // already sees it.
        viewModel.setVipUser(userRepository.getCachedUser()?.isVip() == true)
        viewModel.load(sourceIdx, episodeIdx, startSec)

        // The claim prompt is only for non-VIP users. It is posted 300 ms later on the main
        // looper.
        if (miniprogramClaimVip && !viewModel.isVipUser()) {
            handler.postDelayed({ showClaimVipPrompt() }, 300)
        }
    }


    private var isAscendingOrder = true

    private val handler = Handler(Looper.getMainLooper())



    private var currentSpeed = 1.0f

    private var furthestPosition = 0L

    private var maxDurationMs = 0L

    private var isAutoHideEnabled = false

    private var chatDanmakuEnabled = false

    private var bufferedMs = 0L

    private var areaRatio = 0.5f

    private var opacity = 1.0f


    private fun onFavoriteClick(view: View) {
        // Favoriting does nothing while the "favorite" feature is switched off.
        if (!isFeatureEnabled("favorite")) return
        viewModel.toggleFavorite()
    }


    private fun showLoginDialog() {
        AlertDialog.Builder(this)
            .setTitle("登录提示")
            .setMessage("登录后才能发表评论，是否前往登录？")
            .setPositiveButton("去登录") { _, _ ->
                startActivity(Intent(this, LoginActivity::class.java))
            }
            .setNegativeButton("取消", null)
            .show()
    }


    // 片尾复查：确认播放位置已到片尾后切到下一集
    private fun checkEndOfVideo(firstGetCurPos: Long, backUpPlayingBufferState: Long) {
        try {
            if (isFinishing || isDestroyed) return
            if (hasTriggeredAutoNext) return
            val state = binding.gsyPlayer.currentState
            // Only player states 2 and 3 go on to the position check; any other state ends the
            // recheck quietly.
            if (state != 2 && state != 3) {
                return
            }

            val position = try {
                // This return leaves the whole function, not only the inner try.
                if (!binding.gsyPlayer.isInPlayingState) return
                binding.gsyPlayer.currentPositionWhenPlaying
            } catch (e: Throwable) {
                return
            }


            val lateDualFix = binding.gsyPlayer.reliableDurationMs
            // Without a positive duration no end can be judged, so the check gives up.
            if (lateDualFix <= 0L) return
            // Takes the larger of the passed-in duration and the player's reliable duration, so a
            // short reading from either source cannot pull the end point earlier.
            val duration = maxOf(backUpPlayingBufferState, lateDualFix)
            // Within 500 ms of the end always counts, whatever outroSkipSeconds is.
            val endThreshold = duration - 500
            val backUpEndTime = duration - outroSkipSeconds * 1000L
            // With duration 60000 and outroSkipSeconds 5, backUpEndTime is 55000. Position 56000
            // after a first reading of 55500 counts as the end. A position that has not moved past
            // firstGetCurPos does not count.
            val resetByBackUp = position >= backUpEndTime && position > firstGetCurPos
            if (position < endThreshold && !resetByBackUp) {
                StringBuilder().append("片尾判定被复查否决: first=").append(firstGetCurPos).append(" now=").append(position).append(" dur=").append(duration)
                return
            }
            // Set before reading the state, so a null state or the last episode still stops any
            // later recheck from switching.
            hasTriggeredAutoNext = true
            val state2 = viewModel.state.value ?: return
            // On the last episode nothing is switched and playback is left as it is.
            if (state2.currentEpIdx < state2.episodeCount - 1) {
                viewModel.switchEpisode(state2.currentSourceIdx, state2.currentEpIdx + 1)
            }
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "片尾复查失败", e)
        }
    }

    private fun onPlayClick(view: View) {
        shareCurrentEpisode()
    }


    private fun applyDuration() {
        try {
            val d = binding.gsyPlayer.duration
            // maxDurationMs only grows. A later, shorter reading never shrinks it, and zero is
            // never pushed to the player.
            if (d > maxDurationMs) {
                maxDurationMs = d
            }
            if (maxDurationMs > 0) {
                binding.gsyPlayer.setVideoDurationMs(maxDurationMs)
            }
        } catch (e: Throwable) {
            Log.w("PlayerActivity", "注入视频时长失败", e)
        }
    }

    private var hasStarted = false

    private var bufferedPercent = 0


    private fun onActionClick(view: View) {
        showEpisodeSheet()
    }


    private fun showMiniprogramClaimDialog() {
        try {
            val title = UserConfigManager.getMiniprogramClaimTitle(this)
            val subtitle = UserConfigManager.getMiniprogramClaimSubtitle(this)
            val btnText = UserConfigManager.getMiniprogramClaimBtnText(this)
            val qrcodeUrl = UserConfigManager.getMiniprogramClaimQrcodeUrl(this)

            val dialog = Dialog(this)
            val dialogView = android.widget.LinearLayout(this).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setPadding(48, 40, 48, 40)
                background = GradientDrawable().apply {
                    setColor(0xFF1A1A2E.toInt())
                    cornerRadius = resources.displayMetrics.density * 20
                }
            }

            val titleView = TextView(this).apply {
                text = title
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 18f
                setTypeface(null, Typeface.BOLD)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
            }
            dialogView.addView(titleView)

            val spaceView = Space(this).apply {
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(24)
                )
            }
            dialogView.addView(spaceView)

            // Each part between slashes becomes its own centred line, trimmed. An empty subtitle
            // still yields one empty line.
            val subtitleLines = subtitle.split("/")
            for (line in subtitleLines) {
                val sub = TextView(this).apply {
                    text = line.trim()
                    setTextColor(0xFFBBBBBB.toInt())
                    textSize = 14f
                    textAlignment = View.TEXT_ALIGNMENT_CENTER
                    layoutParams = android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = if (subtitleLines.indexOf(line) > 0) dpToPx(4) else 0
                    }
                }
                dialogView.addView(sub)
            }

            // The QR block and its spacing are added only when a non-blank URL is configured.
            if (!qrcodeUrl.isBlank()) {
                val qrSpace = Space(this).apply {
                    layoutParams = android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(20)
                    )
                }
                dialogView.addView(qrSpace)

                val qrImageView = android.widget.ImageView(this).apply {
                    layoutParams = android.widget.LinearLayout.LayoutParams(dpToPx(200), dpToPx(200)).apply {
                        gravity = Gravity.CENTER
                    }
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    setBackgroundColor(0xFFFFFFFF.toInt())
                    setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8))
                }
                dialogView.addView(qrImageView)
                Glide.with(dialogView.context).load(qrcodeUrl).into(qrImageView)
            }

            val btnSpace = Space(this).apply {
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(32)
                )
            }
            dialogView.addView(btnSpace)

            val confirmBtn = TextView(this).apply {
                text = btnText
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 15f
                gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    setColor(0xFF4A90D9.toInt())
                    cornerRadius = resources.displayMetrics.density * 24
                }
                layoutParams = android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                    dpToPx(48)
                ).apply {
                    marginStart = dpToPx(32)
                    marginEnd = dpToPx(32)
                }
                setOnClickListener { dialog.dismiss() }
            }
            dialogView.addView(confirmBtn)

            dialog.setContentView(dialogView)
            // A transparent window lets the rounded GradientDrawable corners show instead of a
            // square frame.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // The dialog is 80% of the screen width, for example 864 px on a 1080 px screen.
            dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), android.view.WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            dialog.show()
        } catch (e: Exception) {
            Log.w("PlayerActivity", "显示弹窗失败", e)
        }
    }


    private fun onLockClick(view: View) { switchTab(true) }


    private fun loadCommentCount() {
        val pid = commentPageCount
        // A non-positive id means there is nothing to count, so no request is made.
        if (pid <= 0) return
        lifecycleScope.launch {
            try {
                val resp = apiService.getCommentCount(pid)
                // Only code 200 changes the label. A missing total reads as 0 and shows the plain
                // label.
                if (resp.code == 200) {
                    val total = resp.data?.total ?: 0L
                    binding.tabDiscuss.text =
                        if (total > 0) "评论($total)" else "评论" }
            } catch (e: Exception) { }
        }
    }

}
