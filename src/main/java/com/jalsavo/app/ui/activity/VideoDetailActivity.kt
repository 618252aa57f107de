/*
 * Shows one video's details and lets the user pick a play source and an episode before opening the
 * player. onCreate reads the id, fetches the guest config in a coroutine and checks login; only
 * then does it attach observers and ask DetailViewModel to load. When a detail arrives, the
 * observer fills the text and cover, restores the saved source index and builds both adapters.
 * Source taps update the shared sourceIndex and swap the episode list in place, and every play
 * action passes the same login gate before launching PlayerActivity.
 */
package com.jalsavo.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.databinding.ActivityDetailBinding
import com.jalsavo.app.ui.viewmodel.DetailViewModel
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.utils.UserConfigManager
import dagger.hilt.android.AndroidEntryPoint
import app.adapter.EpisodeAdapter
import app.adapter.PlaySourceAdapter
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class VideoDetailActivity : Hilt_VideoDetailActivity() {

    @Inject
    lateinit var userRepository: UserRepository

    private lateinit var binding: ActivityDetailBinding
    private val viewModel: DetailViewModel by viewModels()

    private var vodId: Int = 0
    /**
     * Shared by the source callback and startPlayer, so the player opens whichever source was last
     * chosen.
     */
    private var sourceIndex: Int = 0

    // 剧集列表
    private var episodeAdapter = EpisodeAdapter(emptyList()) { }
    // 播放源列表
    private var sourceAdapter = PlaySourceAdapter(emptyList()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        vodId = intent.getIntExtra("vod_id", 0)
        // 0 is also getIntExtra's default, so a missing extra closes the screen.
        if (vodId == 0) { finish(); return }

        binding.btnBack.setOnClickListener { finish() }
        // -1 is passed instead of an episode position when the main play button is used.
        binding.btnPlay.setOnClickListener { playWithLoginCheck(-1) }

        lifecycleScope.launch {
            // 先加载游客模式配置（不需要登录）
            runCatching {
                // Wrapped in runCatching, a failed fetch is swallowed, and the gate below then
                // uses whatever isGuestEnabled returns.
                val api = RetrofitClient.create(applicationContext)
                UserConfigManager.fetchConfig(this@VideoDetailActivity, api)
            }
            // 非游客且未登录才跳登录
            if (!userRepository.isLoggedIn() && !UserConfigManager.isGuestEnabled(this@VideoDetailActivity)) {
                Toast.makeText(this@VideoDetailActivity, "请先登录后观看", Toast.LENGTH_SHORT).show()
                startActivity(Intent(this@VideoDetailActivity, LoginActivity::class.java))
                finish()
                return@launch
            }
            // Observers are attached only after the gate passes, so a user sent to login never
            // gets content bound.
            observeDetailAndError()
            viewModel.loadDetail(vodId)
        }
    }

    private fun observeDetailAndError() {
        viewModel.detail.observe(this) { detail: VideoDetail? ->
            detail?.let {
                // 基本信息
                binding.tvName.text = it.vodName
                binding.tvYear.text = it.vodYear
                binding.tvType.text = it.typeName
                binding.tvArea.text = it.vodArea
                binding.tvScore.text = it.vodScore
                binding.tvRemarks.text = it.vodRemarks
                binding.tvDescription.text = it.vodContent

                // 封面
                Glide.with(this).load(it.vodPic).centerCrop().into(binding.ivCover)

                // 播放源 & 剧集
                val sources = it.playSources ?: emptyList()
                sourceIndex = LocalHistoryManager.getSource(this, vodId) ?: 0
                // A stale saved index falls back to 0, e.g. saved 3 with only 2 sources, or any
                // saved value when sources is empty.
                if (sourceIndex !in sources.indices) sourceIndex = 0

                // Rebuilt on every detail emission. The callback updates the existing episode
                // adapter instead of creating a new one.
                sourceAdapter = PlaySourceAdapter(sources) { idx ->
                    sourceIndex = idx
                    LocalHistoryManager.saveSource(this@VideoDetailActivity, vodId, idx)
                    // 刷新剧集列表
                    val eps = sources.getOrNull(idx)?.episodes ?: emptyList()
                    // Set before replacing the episodes, so the adapter holds the new source for
                    // the list it receives.
                    episodeAdapter.sourceIdx = idx
                    episodeAdapter.replaceEpisodes(eps)
                }
                sourceAdapter.setSelectedIndex(sourceIndex)
                binding.recyclerSource.apply {
                    layoutManager = LinearLayoutManager(this@VideoDetailActivity, LinearLayoutManager.HORIZONTAL, false)
                    adapter = sourceAdapter
                }

                // 剧集
                val currentEpisodes = sources.getOrNull(sourceIndex)?.episodes ?: emptyList()
                // The source callback reads the episodeAdapter property when it runs, so it always
                // updates this newest instance.
                episodeAdapter = EpisodeAdapter(currentEpisodes, vodId, sourceIndex) { epIdx -> playWithLoginCheck(epIdx) }
                binding.recyclerEpisode.apply {
                    layoutManager = GridLayoutManager(this@VideoDetailActivity, 4)
                    adapter = episodeAdapter
                }

                binding.layoutContent.visibility = View.VISIBLE
                binding.layoutError.visibility = View.GONE
            }
        }

        // Swaps to the error layout; a later detail emission switches back to the content.
        viewModel.error.observe(this) { msg ->
            msg?.let {
                binding.layoutError.visibility = View.VISIBLE
                binding.layoutContent.visibility = View.GONE
                binding.tvError.text = it
            }
        }
    }

    private fun playWithLoginCheck(episodeIndex: Int) {
        // Repeats the onCreate check at tap time.
        if (!userRepository.isLoggedIn() && !com.jalsavo.app.utils.UserConfigManager.isGuestEnabled(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing here also closes the detail screen, so returning from login does not come
            // back to it.
            finish()
        } else {
            startPlayer(episodeIndex)
        }
    }

    private fun startPlayer(episodeIndex: Int) {
        // Sends the current sourceIndex, which may have changed since the detail loaded.
        com.jalsavo.app.ui.activity.PlayerActivity.launch(this, vodId, sourceIndex, episodeIndex)
    }
}
