/*
 * Lets the user pick episodes of one video on one playback route and queue them for offline
 * download. The launching screen passes the video, its routes and a start index as intent extras;
 * onCreate decodes them, and the route picker later changes sourceIndex. A tap on an episode or
 * the batch button runs background checks in order: free space, engine readiness, URL resolution,
 * duplicate lookup, and then enqueueDownload on OfflineDownloadRepository. EpisodeAdapter reads
 * its list from the current route and paints selection and downloaded marks from two position
 * sets. refreshDownloadMarks updates the downloaded marks on resume and on each route change.
 */
package com.jalsavo.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalsavo.app.data.model.Episode
import com.jalsavo.app.data.model.PlaySource
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityDownloadSelectBinding
import com.jalsavo.app.databinding.DialogSourceSelectBinding
import com.jalsavo.app.databinding.ItemDownloadSelectEpisodeBinding
import com.jalsavo.app.player.OfflineCacheManager
import com.jalsavo.app.player.OfflineDownloadRepository

import app.adapter.SourceAdapter

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 下载界面：仅选集。
 * 点击剧集才加入下载；顶部“全部下载”批量加入队列；“管理”进入下载任务列表页。
 */
@AndroidEntryPoint
class DownloadSelectActivity : Hilt_DownloadSelectActivity() {

    /**
     * Used only by resolvePlayUrl, for routes with parseType 1.
     */
    @Inject
    lateinit var videoRepository: VideoRepository

    private lateinit var binding: ActivityDownloadSelectBinding

    private var vodId = 0
    private var vodName = ""
    private var vodCover = ""
    private var sources = listOf<PlaySource>()
    private var sourceIndex = 0
    private var episodeIndex = 0

    private lateinit var adapter: EpisodeAdapter
    /**
     * Zero-based positions in the current route's episode list that are highlighted. It is cleared
     * on a route change, toggled by taps, and filled with every index by the batch button.
     */
    private val selectedEpisodes = mutableSetOf<Int>()
    /** 已下载的集号，用于常驻展示角标 */
    private val downloadedEpisodes = mutableSetOf<Int>()
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // Sources travel as a Gson JSON string, and the extra keys must match the ones onCreate
        // reads.
        fun start(context: Context, vodId: Int, vodName: String, vodCover: String, sources: List<PlaySource>, sourceIdx: Int, episodeIdx: Int) {
            val intent = Intent(context, DownloadSelectActivity::class.java).apply {
                putExtra("vod_id", vodId)
                putExtra("vod_name", vodName)
                putExtra("vod_cover", vodCover)
                putExtra("sources", Gson().toJson(sources))
                putExtra("source_idx", sourceIdx)
                putExtra("ep_idx", episodeIdx)
            }
            context.startActivity(intent)
        }
    }

    /**
     * setupViews must run before onSourceSelected, because onSourceSelected calls
     * notifyDataSetChanged on the lateinit adapter that setupViews creates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDownloadSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        vodId = intent.getIntExtra("vod_id", 0)
        vodName = intent.getStringExtra("vod_name") ?: ""
        vodCover = intent.getStringExtra("vod_cover") ?: ""
        val sourcesJson = intent.getStringExtra("sources")
        val sourcesType = object : TypeToken<List<PlaySource>>() {}.type
        // A missing or malformed sources extra gives an empty list instead of a crash, and every
        // later lookup then finds no route.
        sources = runCatching { Gson().fromJson<List<PlaySource>>(sourcesJson, sourcesType) }.getOrNull() ?: emptyList()
        // The index is clamped into range, so with 3 routes an extra of 7 becomes 2. With no
        // routes the upper bound is coerced to 0, so the index stays 0.
        sourceIndex = intent.getIntExtra("source_idx", 0).coerceIn(0, (sources.size - 1).coerceAtLeast(0))
        episodeIndex = intent.getIntExtra("ep_idx", 0)

        setupViews()
        onSourceSelected()
    }

    override fun onDestroy() {
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** 回到本页时刷新角标状态 */
    override fun onResume() {
        super.onResume()
        refreshDownloadMarks()
    }

    private fun setupViews() {
        binding.btnBack.setOnClickListener { finish() }

        // 返回即关闭
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })

        adapter = EpisodeAdapter()
        // Episodes are laid out five per row.
        binding.recyclerEpisode.layoutManager = GridLayoutManager(this, 5)
        binding.recyclerEpisode.adapter = adapter

        binding.tvSource.setOnClickListener { showSourcePicker() }
        binding.btnDownloadAll.setOnClickListener { enqueueAllEpisodes() }
        binding.btnManage.setOnClickListener {
            if (!isFinishing && !isDestroyed) {
                startActivity(Intent(this, DownloadActivity::class.java))
            }
        }
    }

    /**
     * The label falls back to a one-based route number, so index 0 shows "线路1". The adapter's
     * episode getter reads the new route live, so a full refresh is enough to swap the grid.
     */
    private fun onSourceSelected() {
        val source = getCurrentSource()
        binding.tvSource.text = source?.displayName(sourceIndex) ?: "线路${sourceIndex + 1}"
        selectedEpisodes.clear()
        adapter.notifyDataSetChanged()
        refreshDownloadMarks()
    }

    // ---------- 单集下载 ----------

    private fun enqueueEpisode(episode: Episode, episodeIdx: Int) {
        val currentSourceIdx = sourceIndex
        // This blank-URL check happens before any coroutine starts, so the user gets the toast at
        // once.
        if (episode.url.isNullOrBlank()) {
            showToast("该集暂无下载地址")
            return
        }
        showToast("正在解析下载地址...")
        lifecycleScope.launch(Dispatchers.IO) {
            // 先做磁盘空间预检查，空间不足则直接提示，不入队
            if (!OfflineDownloadRepository.hasFreeSpace(applicationContext)) {
                withContext(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@withContext
                    showToast("存储空间不足，请清理后再下载")
                }
                return@launch
            }
            // 引擎未就绪时主动拉起预热并短暂等待
            val engineReady = ensureEngineReady()
            // After a suspension the screen may be closing, and the flow then stops without a
            // toast.
            if (isFinishing || isDestroyed) return@launch
            if (!engineReady) {
                withContext(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@withContext
                    showToast("下载引擎正在准备中，请稍后重试")
                }
                return@launch
            }
            val resolvedUrl = resolvePlayUrl(episode, currentSourceIdx)
            if (isFinishing || isDestroyed) return@launch
            if (resolvedUrl == null) {
                withContext(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@withContext
                    showToast("该线路需在线解析, 暂无离线下载地址")
                }
                return@launch
            }
            // 去重：同一 vod+source+episode 已存在记录则不再入队
            val existing = runCatching { OfflineDownloadRepository.findItem(applicationContext, vodId, currentSourceIdx, episodeIdx) }.getOrNull()
            if (existing != null) {
                val alreadyCompleted = existing.isCompleted
                withContext(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@withContext
                    showToast(if (alreadyCompleted) "该集已下载完成" else "该集已在下载队列")
                }
                return@launch
            }

            val result = runCatching {
                OfflineDownloadRepository.enqueueDownload(
                    context = applicationContext,
                    vodId = vodId, vodName = vodName, vodCover = vodCover,
                    epName = episode.name.ifBlank { "第${episodeIdx + 1}集" },
                    episodeNum = episodeIdx + 1,
                    sourceName = sources.getOrNull(currentSourceIdx)?.source ?: "",
                    url = resolvedUrl,
                    sourceIdx = currentSourceIdx,
                    epIdx = episodeIdx
                )
            }
            val error = result.exceptionOrNull()
            if (error != null) {
                Log.e("DownloadSelect", "enqueueDownload 异常 vod=$vodId ep=$episodeIdx url=$resolvedUrl", error)
            }
            // The exception message is shown in the toast; a null message falls back to "请换线路重试".
            val errMsg = error?.message
            withContext(Dispatchers.Main) {
                if (isFinishing || isDestroyed) return@withContext
                showToast(
                    if (result.isSuccess) "已加入下载任务"
                    else "下载初始化失败: ${errMsg ?: "请换线路重试"}"
                )
            }
        }
    }

    /**
     * Highlights every episode at once, before any work starts, and then queues them one by one in
     * the background. Failures are counted, not surfaced per episode.
     */
    private fun enqueueAllEpisodes() {
        if (isFinishing || isDestroyed) return
        val source = getCurrentSource() ?: return
        val episodes = source.episodes.orEmpty()
        if (episodes.isEmpty()) {
            showToast("暂无集数信息")
            return
        }
        selectedEpisodes.clear()
        selectedEpisodes.addAll(episodes.indices)
        adapter.notifyDataSetChanged()
        val currentSourceIdx = sourceIndex
        showToast("正在加入下载队列...")
        lifecycleScope.launch(Dispatchers.IO) {
            // 先做磁盘空间预检查，空间不足直接提示，不批量入队
            if (!OfflineDownloadRepository.hasFreeSpace(applicationContext)) {
                withContext(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@withContext
                    showToast("存储空间不足，请清理后再下载")
                }
                return@launch
            }
            // 引擎未就绪时主动拉起预热并短暂等待
            val engineReady = ensureEngineReady()
            if (!engineReady) {
                withContext(Dispatchers.Main) {
                    if (isFinishing || isDestroyed) return@withContext
                    showToast("下载引擎正在准备中，请稍后重试")
                }
                return@launch
            }
            var addedCount = 0
            var firstError: String? = null
            val seenEpisodeKeys = mutableSetOf<String>()
            // Episodes are processed in order, and the loop breaks as soon as the screen is
            // closing. The final toast then also skips itself.
            for ((index, episode) in episodes.withIndex()) {
                // 活动销毁后停止入队
                if (isFinishing || isDestroyed) break
                // An episode whose URL cannot be resolved is skipped silently and does not set
                // firstError.
                val resolvedUrl = resolvePlayUrl(episode, currentSourceIdx) ?: continue
                val episodeKey = "$currentSourceIdx-$index"
                if (episodeKey in seenEpisodeKeys) continue
                seenEpisodeKeys.add(episodeKey)
                // 跳过已存在的记录
                if (runCatching { OfflineDownloadRepository.findItem(applicationContext, vodId, currentSourceIdx, index) }.getOrNull() != null) {
                    continue
                }

                val res = runCatching {
                    OfflineDownloadRepository.enqueueDownload(
                        context = applicationContext,
                        vodId = vodId, vodName = vodName, vodCover = vodCover,
                        epName = episode.name.ifBlank { "第${index + 1}集" },
                        episodeNum = index + 1,
                        sourceName = source.source,
                        url = resolvedUrl,
                        sourceIdx = currentSourceIdx, epIdx = index
                    )
                }
                val e = res.exceptionOrNull()
                if (e != null) {
                    Log.e("DownloadSelect", "全部下载 enqueueDownload 异常 ep=${index} url=$resolvedUrl", e)
                    // Only the first failure's message is kept for the summary toast.
                    if (firstError == null) firstError = e.message ?: "请换线路重试"
                }
                if (res.isSuccess) addedCount++
            }

            withContext(Dispatchers.Main) {
                if (isFinishing || isDestroyed) return@withContext
                // If every episode was skipped, for example all of them already queued, addedCount
                // is 0 and firstError is null. The toast then reads "下载初始化失败: 请换线路重试".
                showToast(if(addedCount > 0) "已批量加入下载任务${addedCount}集" else "下载初始化失败: ${firstError ?: "请换线路重试"}")
            }
        }
    }

    // ---------- 辅助 ----------

    /** 拉起下载引擎预热并轮询等待就绪，最多等待 5 秒 */
    private suspend fun ensureEngineReady(): Boolean {
        val ctx = applicationContext
        if (OfflineDownloadRepository.isReady(ctx)) return true
        return runCatching {
            withTimeoutOrNull(5000) {
                while (!OfflineDownloadRepository.isReady(ctx)) {
                    OfflineCacheManager.prewarmDownloadManager(ctx)
                    if (OfflineDownloadRepository.isReady(ctx)) break
                    delay(200)
                }
                true
            } ?: false
        }.onFailure { e ->
            Log.e("DownloadSelect", "awaitEngineReady 异常", e)
        }.getOrDefault(false)
    }

    private fun getCurrentSource(): PlaySource? = sources.getOrNull(sourceIndex)

    /**
     * Builds the short text on each grid cell. "1/2" is kept whole, "第12集" gives "12", "S01E02"
     * gives "01", a blank name gives index+1, and "特别篇" stays as is. matchEntire needs the whole
     * trimmed name to be digits, a separator and digits, so "第1-2集" yields only "1".
     */
    private fun formatEpisodeLabel(episode: Episode, index: Int): String {
        val name = episode.name.trim()
        // 优先保留形如 "1/2"、"12-3" 等包含数字与分隔符的集号
        val combined = Regex("""\d+[-/]\d+""").matchEntire(name)?.value
        // 退而提取首个数字序列（如"第1集"取1、"S01E02"取01）
        val numeric = combined ?: Regex("""(\d+)""").find(name)?.groupValues?.getOrNull(1)
        return numeric ?: if (name.isBlank()) "${index + 1}" else name
    }

    /**
     * Every toast passes through this guard, so late background results on a closing screen are
     * dropped.
     */
    private fun showToast(msg: String) {
        if (!isFinishing && !isDestroyed) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Returns a downloadable URL or null. A blank URL, a missing route, or missing playerInfo
     * gives null. parseType 0 or a direct video link returns the normalized raw URL. Any parseType
     * other than 1, or an empty parse field, gives null. Otherwise one of the two branches below
     * resolves the URL, and any exception also turns into null.
     */
    private suspend fun resolvePlayUrl(episode: Episode, sourceIdx: Int): String? {
        val rawUrl = episode.url ?: return null
        if (rawUrl.isBlank()) return null

        val source = sources.getOrNull(sourceIdx) ?: return null
        val playerInfo = source.playerInfo ?: return null

        // 直连线路或本身为视频直链时直接使用
        if (playerInfo.parseType == 0 || isDirectVideoUrl(rawUrl)) return normalizeUrl(rawUrl)
        if (playerInfo.parseType != 1 || playerInfo.parse.isNullOrBlank()) return null

        return runCatching {
            // The server-parse branch accepts the answer only when code is 200 and the URL starts
            // with "http".
            if (playerInfo.serverParse == 1) {
                val parseResp = videoRepository.resolvePlayUrl(playerInfo.parse, rawUrl, episode.token).getOrNull()
                parseResp?.takeIf { it.code == 200 }?.data?.url
                    ?.takeIf { it.startsWith("http") }?.let { normalizeUrl(it) }
            } else {
                // The parse field can list several prefixes split by '|'. For "a|b" the code tries
                // "a"+raw and then "b"+raw, and the first page that yields a link wins.
                playerInfo.parse.split('|')
                    .filter { it.isNotBlank() }
                    .firstNotNullOfOrNull { parseBase ->
                        val parseRequestUrl = parseBase.trim() + rawUrl
                        val html = videoRepository.fetchParseBody(parseRequestUrl, playerInfo.userAgent).getOrNull()
                        if (html == null) null
                        else videoRepository.extractPlayUrl(html, playerInfo.linkFeatures)
                    }?.let { normalizeUrl(it) }
            }
        }.getOrElse { null }
    }

    /** 判断是否为可离线下载的直链视频 */
    private fun isDirectVideoUrl(url: String): Boolean {
        val lower = url.lowercase()
        if (lower.endsWith(".html") || lower.endsWith(".htm")) return false
        return listOf(".m3u8", ".mp4", ".flv", ".ts", ".mpd", ".webm").any { lower.contains(it) }
    }

    /** 规范化视频地址：还原 \u0026 转义并补全协议 */
    private fun normalizeUrl(url: String): String {
        var fixed = url.replace("\\u0026", "&")
        if (!fixed.startsWith("http://") && !fixed.startsWith("https://")) {
            fixed = when {
                fixed.startsWith("//") -> "https:$fixed"
                fixed.contains("://") -> "https://${fixed.substringAfter("://")}"
                else -> "https://$fixed"
            }
        }
        return fixed
    }

    /** 刷新剧集行内下载角标：查询已下载的集号 */
    private fun refreshDownloadMarks() {
        if (isFinishing || isDestroyed) return
        val currentSourceIdx = sourceIndex
        val episodes = getCurrentSource()?.episodes.orEmpty()
        if (episodes.isEmpty()) {
            downloadedEpisodes.clear()
            adapter.notifyDataSetChanged()
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val downloaded = runCatching {
                // 异常/超时时返回 null
                withTimeoutOrNull(5000) {
                    OfflineDownloadRepository.completedEpisodeNums(applicationContext, vodId, currentSourceIdx)
                }
            }.getOrElse {
                Log.w("DownloadSelect", "查询已下载角标失败, 按无下载渲染", it)
                null
            }
            withContext(Dispatchers.Main) {
                if (isFinishing || isDestroyed) return@withContext
                // 仅当索引仍一致时才应用，防止线路已切换后覆盖
                if (currentSourceIdx != sourceIndex) return@withContext
                // downloaded 为 null 时（异常/超时）保留当前角标，避免误清空
                if (downloaded == null) {
                    android.util.Log.w("DownloadSelect", "下载状态查询超时/失败, 保留原有角标")
                    return@withContext
                }
                downloadedEpisodes.clear()
                downloadedEpisodes.addAll(downloaded)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /** 线路选择弹窗：仅展示线路列表 */
    private fun showSourcePicker() {
        if (isFinishing || isDestroyed) return
        if (sources.isEmpty()) return
        val dialog = BottomSheetDialog(this)
        val dialogBinding = DialogSourceSelectBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)

        val sourceAdapter = SourceAdapter(sources, sourceIndex) { idx ->
            dialog.dismiss()
            if (idx != sourceIndex) {
                sourceIndex = idx
                onSourceSelected()
            }
        }
        dialogBinding.recyclerSourceBottom.layoutManager = LinearLayoutManager(this)
        dialogBinding.recyclerSourceBottom.adapter = sourceAdapter

        // 根据线路数动态调整列表高度，最高为屏幕高度的 60% 减去头部
        val density = resources.displayMetrics.density
        fun dp(value: Int): Int = Math.round(value * density)
        val itemHeightPx = dp(52)
        val headerHeightPx = dp(80)
        val listHeightPx = sources.size * itemHeightPx
        // Worked example at density 3 with a 2400 px tall screen: a row is 156 px and the header
        // is 240 px, so the cap is 1440 - 240 = 1200. Four routes need 624 px and get that, while
        // twenty routes would need 3120 px and are capped at 1200. coerceAtLeast keeps at least
        // one row visible if the cap goes below a row's height.
        val maxListHeight = (resources.displayMetrics.heightPixels * 0.6f).toInt() - headerHeightPx
        dialogBinding.recyclerSourceBottom.layoutParams =
            dialogBinding.recyclerSourceBottom.layoutParams.apply {
                height = min(listHeightPx, maxListHeight).coerceAtLeast(itemHeightPx)
            }
        dialog.show()
    }

    // ---------- 选集适配器：点击才下载，角标常驻 ----------

    inner class EpisodeAdapter : RecyclerView.Adapter<EpisodeAdapter.ViewHolder>() {

        private val episodes: List<Episode>
            get() = getCurrentSource()?.episodes.orEmpty()

        inner class ViewHolder(val binding: ItemDownloadSelectEpisodeBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ItemDownloadSelectEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        override fun getItemCount(): Int = episodes.size

        /**
         * Selection and downloaded marks are looked up by adapter position, which is the
         * zero-based episode index.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val episode = episodes.getOrNull(position) ?: return
            val isSelected = selectedEpisodes.contains(position)
            val isDownloaded = downloadedEpisodes.contains(position)

            holder.binding.btnEpisode.text = formatEpisodeLabel(episode, position)
            holder.binding.btnEpisode.background = ContextCompat.getDrawable(
                this@DownloadSelectActivity,
                if (isSelected) com.jalsavo.app.R.drawable.bg_episode_selected else com.jalsavo.app.R.drawable.bg_episode_unselected
            )
            holder.binding.btnEpisode.setTextColor(getColor(if (isSelected) com.jalsavo.app.R.color.bg_primary else com.jalsavo.app.R.color.text_title))

            // 已下载角标常驻显示
            holder.binding.dotDownloaded.visibility = if (isDownloaded) View.VISIBLE else View.GONE

            // A tap toggles the highlight and queues the episode only when it turns on. Turning it
            // off just clears the highlight and leaves any queued download alone. The position is
            // the one captured at bind time.
            holder.binding.btnEpisode.setOnClickListener {
                val currentEpisode = episodes.getOrNull(position) ?: return@setOnClickListener
                if (selectedEpisodes.contains(position)) selectedEpisodes.remove(position)
                else selectedEpisodes.add(position)
                notifyItemChanged(position)
                if (selectedEpisodes.contains(position)) {
                    enqueueEpisode(currentEpisode, position)
                }
            }
        }
    }
}
