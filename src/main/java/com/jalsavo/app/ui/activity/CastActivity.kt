/*
 * Full-screen casting screen: it finds DLNA renderers on the local network, loads the video's
 * detail, resolves the chosen episode's playable URL and sends it to the selected renderer.
 * onCreate reads the intent extras, wires the buttons and both lists, then starts the detail load
 * and the device search at the same time on lifecycleScope. Network and DLNA work runs on
 * Dispatchers.IO, and results are applied on the main thread. State shared across methods is
 * videoDetail, sourceIdx, epIdx, currentDevice (null means not casting), isPlaying and the last
 * search result in devices. A cast cannot start until videoDetail has loaded.
 */
package com.jalsavo.app.ui.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalsavo.app.ColorResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.Episode
import com.jalsavo.app.data.model.VideoDetail
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityCastBinding
import com.jalsavo.app.databinding.ItemCastDeviceBinding
import com.jalsavo.app.databinding.ItemEpisodeGridBinding
import com.jalsavo.app.player.DlnaCastPlayer
import com.jalsavo.app.utils.EpisodeLabel
import com.yinnho.upnpcast.DLNACast

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 全屏投屏页面：搜索局域网 DLNA 设备（支持手动输入 IP），
 * 选集后解析该集播放地址并投屏到所选设备。
 */
@AndroidEntryPoint
class CastActivity : Hilt_CastActivity() {

    companion object {
        /**
         * The extra keys written here must match the keys onCreate reads; the cover may be null.
         */
        fun start(
            context: Context,
            vodId: Int,
            sourceIdx: Int,
            epIdx: Int,
            title: String,
            coverUrl: String?
        ) {
            context.startActivity(Intent(context, CastActivity::class.java).apply {
                putExtra("cast_vod_id", vodId)
                putExtra("cast_source_idx", sourceIdx)
                putExtra("cast_ep_idx", epIdx)
                putExtra("cast_video_title", title)
                putExtra("cast_cover", coverUrl)
            })
        }
    }

    /**
     * Filled in by Hilt during super.onCreate, so it cannot be used before that call.
     */
    @Inject lateinit var videoRepository: VideoRepository
    private lateinit var binding: ActivityCastBinding

    // ── 视频/选集数据 ─────────────────────────────────────────────────────────
    private var vodId = 0
    private var sourceIdx = 0
    private var epIdx = 0
    private var videoTitle: String = ""
    private var coverUrl: String? = null
    /**
     * Placeholder so the property is never uninitialized. onCreate replaces it with the adapter
     * that is actually attached to the grid, and later calls go to that one.
     */
    private var episodeAdapter = EpisodeAdapter(emptyList(), 0) {}

    // ── 播放设备 ─────────────────────────────────────────────────────────────
    private var currentDevice: DLNACast.Device? = null

    /**
     * True means the next play/pause press sends pause. It is reset to true on both connect and
     * disconnect.
     */
    private var isPlaying = true   // cast 默认立即开播
    /**
     * Result of the most recent search, replaced even when empty; castToIp only looks inside this
     * list.
     */
    private var devices: List<DLNACast.Device> = emptyList()

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        val b = ActivityCastBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)

        // Missing extras default to 0 or empty; a vodId of 0 makes loadVideoDetail skip the
        // request entirely.
        vodId = intent.getIntExtra("cast_vod_id", 0)
        sourceIdx = intent.getIntExtra("cast_source_idx", 0)
        epIdx = intent.getIntExtra("cast_ep_idx", 0)
        videoTitle = intent.getStringExtra("cast_video_title") ?: ""
        coverUrl = intent.getStringExtra("cast_cover")

        // ── 返回 ──
        b.btnCastBack.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        // Back simply finishes the activity; the on-screen back button goes through the
        // dispatcher, so it ends up in this same callback.
        onBackPressedDispatcher.addCallback(this, object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() { finish() }
        })

        // ── 设备搜索 ──
        b.btnCastSearchAgain.setOnClickListener { startDeviceSearch() }
        b.btnCastManualIp.setOnClickListener { showManualIpDialog() }

        // ── 底部控制 ──
        b.btnCastPlaypause.setOnClickListener { togglePlayPause() }
        b.btnCastStop.setOnClickListener { stopCast() }

        // ── 视频信息 ──
        b.tvCastVideoTitle.text = if (videoTitle.isBlank()) "未知视频" else videoTitle
        // With no cover URL, no image load is started and the layout's default stays.
        coverUrl?.let { Glide.with(this).load(it).centerCrop().into(b.ivCastVideoCover) }

        // ── 设备列表 ──
        b.rvCastDevices.layoutManager = LinearLayoutManager(this)
        // Tapping the device already being cast to only shows a toast. Tapping any other device
        // starts a new cast of the current episode.
        b.rvCastDevices.adapter = DeviceAdapter(emptyList()) { device ->
            if (currentDevice?.address == device.address) {
                Toast.makeText(this, "已在 ${device.name} 投屏", Toast.LENGTH_SHORT).show()
            } else {
                startCast(device)
            }
        }

        // ── 选集网格 ──────────────────────────────────────────────────────────
        b.rvCastEpisodes.layoutManager = GridLayoutManager(this, 5)
        episodeAdapter = EpisodeAdapter(emptyList(), epIdx) { idx -> selectEpisode(idx) }
        b.rvCastEpisodes.adapter = episodeAdapter

        // Runs before the detail loads, so the episode list is empty. With epIdx 2 the text reads
        // "第3集 · 共 0 集".
        updateEpisodeInfo(-1)

        // ── 加载 VideoDetail + 启动 DLNA 发现 ───────────────────────────────
        loadVideoDetail()
        // Both jobs run concurrently. If the search finishes first and a device is tapped,
        // castWithPlayUrl returns false until videoDetail is set.
        startDeviceSearch()
    }

    // ── 数据加载 ─────────────────────────────────────────────────────────────

    private var videoDetail: VideoDetail? = null

    private fun loadVideoDetail() {
        // No request for non-positive ids; the source name keeps its layout text.
        if (vodId <= 0) return
        lifecycleScope.launch {
            val detail = withContext(Dispatchers.IO) {
                // A failed result or a missing data field both become null and lead to the
                // "暂无选集信息" message.
                videoRepository.getVideoDetail(vodId).getOrNull()?.data
            }
            if (detail == null) {
                binding.tvCastSourceName.text = "暂无选集信息"
                return@launch
            }
            videoDetail = detail
            // source 名称 → 选集列表 → 当前集信息
            val source = detail.playSources.getOrNull(sourceIdx)
            binding.tvCastSourceName.text = source?.displayName(sourceIdx)
            val episodes = source?.episodes ?: emptyList()
            // The selection is passed through unchecked; an out-of-range epIdx just highlights no
            // cell.
            episodeAdapter.setEpisodes(episodes, epIdx)
            updateEpisodeInfo(epIdx)
        }
    }

    /** 刷新标题与当前集信息；index < 0 时使用当前选中的集。 */
    private fun updateEpisodeInfo(index: Int) {
        // A negative index means "use epIdx", which lets callers refresh without knowing the
        // selection.
        val idx = if (index < 0) epIdx else index
        val displayTitle = if (videoTitle.isBlank()) videoDetail?.vodName ?: "" else videoTitle
        // Once detail is loaded the title is always rewritten. Example: an empty extra title shows
        // "未知视频" from onCreate, then the detail's vodName after loading.
        if (binding.tvCastVideoTitle.text?.toString()?.isEmpty() == true || videoDetail != null) {
            binding.tvCastVideoTitle.text = displayTitle
        }
        val episodes = videoDetail?.playSources?.getOrNull(sourceIdx)?.episodes ?: emptyList()
        // A missing or blank episode name falls back to a 1-based label, for example index 4 gives
        // "第5集".
        val label = episodes.getOrNull(idx)?.name
            ?.let { if (it.isBlank()) "第${idx + 1}集" else it }
            ?: "第${idx + 1}集"
        // The total counts the episodes of the current source only.
        binding.tvCastVideoEpisode.text = "$label · 共 ${episodes.size} 集"
    }

    // ── 选集（切换分集时实际解析播放地址并驱动投屏）───────────────────────────

    private fun selectEpisode(idx: Int) {
        // Taps are ignored until detail and the source exist.
        val episodes = videoDetail?.playSources?.getOrNull(sourceIdx)?.episodes ?: return
        // Guards against a stale position from an older list.
        if (idx !in episodes.indices) return
        epIdx = idx
        episodeAdapter.setSelectedIndex(idx)
        updateEpisodeInfo(idx)

        // Without an active device the choice is only remembered in epIdx; a later startCast picks
        // it up through castWithPlayUrl.
        val device = currentDevice
        if (device == null) {
            Toast.makeText(
                this,
                "已选中${episodes[idx].name.takeIf { it.isNotBlank() } ?: "第${idx + 1}集"}，投屏后可播放",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // 已在投屏 → 切换到新集
        lifecycleScope.launch { switchEpisode(device, idx) }
    }

    /**
     * 切换某集：后台解析新集播放地址并投屏到当前设备。
     */
    private suspend fun switchEpisode(device: DLNACast.Device, idx: Int) {
        // Shown right away, before any network work starts.
        binding.tvCastStateText.text = "正在切到 ${episodeName(idx)}…"
        val detail = videoDetail
        // Resolving and casting both happen on IO; a null detail, an unresolved or blank URL, or a
        // rejected cast all give false.
        val ok = if (detail == null) false else withContext(Dispatchers.IO) {
            val url = resolvePlayUrl(detail, sourceIdx, idx)
            if (url.isNullOrBlank()) false
            else DlnaCastPlayer.castToDevice(device, url, videoTitle)
        }
        // The coroutine has already resumed on the main thread, so this block runs immediately.
        runOnUiThread {
            if (ok) {
                binding.tvCastStateText.text = "已投屏到 ${device.name}"
                Toast.makeText(this, "已切换至${episodeName(idx)}", Toast.LENGTH_SHORT).show()
            } else {
                // A failed switch keeps currentDevice, so the state still names the device and
                // adds a failure note.
                binding.tvCastStateText.text = "已投屏到 ${device.name}（切换失败）"
                Toast.makeText(this, "该集地址解析失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Label comes from EpisodeLabel.format with the index; if that gives a blank string, the label
     * falls back to a 1-based "第N集".
     */
    private fun episodeName(idx: Int): String {
        val ep = videoDetail?.playSources?.getOrNull(sourceIdx)?.episodes?.getOrNull(idx)
        val raw = ep?.name.orEmpty()
        val formatted = EpisodeLabel.format(raw, idx)
        return if (formatted.isNotBlank()) formatted else "第${idx + 1}集"
    }

    // ── 解析逻辑 ─────────────────────────────────────────────────────────────

    /** 判断地址是否为可直接播放的媒体链接（排除 .html / .htm 页面）。 */
    private fun isMediaUrl(url: String): Boolean {
        // Matching is case-insensitive and by substring anywhere in the URL. Example:
        // "x.php?u=a.MP4" counts as media, while "a.mp4/page.html" does not, because the page
        // check runs first.
        val l = url.lowercase()
        if (l.endsWith(".html") || l.endsWith(".htm")) return false
        return l.contains(".m3u8") || l.contains(".mp4") ||
               l.contains(".flv")   || l.contains(".ts")  ||
               l.contains(".mpd")   || l.contains(".webm")
    }

    private fun normalizeUrl(url: String): String {
        return when {
            url.startsWith("http://") || url.startsWith("https://") -> url
            url.startsWith("//") -> "https:$url"
            url.startsWith("m3u8://") || url.startsWith("mp4://") ->
                "https://" + url.substringAfter("://")
            else -> "https://$url"
        }
    }

    /**
     * Tries three routes in order: the direct URL, the server-side parse and then each scraper.
     * Returns null rather than throwing when any route fails.
     */
    private suspend fun resolvePlayUrl(detail: VideoDetail, sourceIdx: Int, epIdx: Int): String? {
        val source = detail.playSources.getOrNull(sourceIdx) ?: return null
        val episode = source.episodes.getOrNull(epIdx) ?: return null
        val rawUrl = episode.url
        if (rawUrl.isBlank()) return null
        // A null playerInfo still allows direct media URLs. Anything else needs parseType 1 and a
        // non-blank parse string.
        val pi = source.playerInfo

        // parseType == 0 / 直链：直接使用规范化后的地址
        if (pi?.parseType == 0 || isMediaUrl(rawUrl)) return normalizeUrl(rawUrl)

        // parseType == 1：跳转解析
        if (pi == null || pi.parseType != 1 || pi.parse.isBlank()) return null

        // 服务端解析（serverParse == 1）：取 code == 200 时返回的 data.url
        if (pi.serverParse == 1) {
            // Accepted only when the response code is 200 and data.url starts with "http", which
            // also covers https. A failure here returns null without trying the scrapers.
            return videoRepository.resolvePlayUrl(pi.parse, rawUrl, episode.token)
                .getOrNull()
                ?.takeIf { it.code == 200 }
                ?.data
                ?.url
                ?.takeIf { it.startsWith("http") }
        }

        // 其它：依次请求各解析地址，从返回内容中提取播放地址
        val scraperUrls = pi.parse.split('|').map { it.trim() }.filter { it.isNotBlank() }
        // The parse string is split on '|', trimmed and blanks dropped, so "a| |b" gives two
        // scrapers and " | " gives none.
        if (scraperUrls.isEmpty()) return null
        for (scraperUrl in scraperUrls) {
            val body = videoRepository.fetchParseBody(scraperUrl + rawUrl, pi.userAgent)
                .getOrNull() ?: continue
            videoRepository.extractPlayUrl(body, pi.linkFeatures)?.let { return it }
        }
        // Every scraper failed or yielded nothing.
        return null
    }

    // ── 投屏 ────────────────────────────────────────────────────────────────────

    private fun castToIp(ip: String) {
        // Manual IP entry only selects among devices from the last search, matching the whole IP
        // within the address. If nothing matches, a fresh search is started instead of connecting.
        val ipPattern = Regex("(^|[^0-9.])" + Regex.escape(ip) + "($|[^0-9.])")
        val device = devices.find { ipPattern.containsMatchIn(it.address) }
        if (device == null) {
            Toast.makeText(
                this,
                "未在网络上找到该 IP 对应的 DLNA 设备\n请确认已开启 DLNA 并处于同一网络",
                Toast.LENGTH_LONG
            ).show()
            // After the new search the user must enter the IP again; nothing retries
            // automatically.
            startDeviceSearch()
            return
        }
        // Same guard as tapping the device list.
        if (currentDevice?.address == device.address) {
            Toast.makeText(this, "已在 ${device.name} 投屏", Toast.LENGTH_SHORT).show()
            return
        }
        startCast(device)
    }

    /**
     * Casts the episode at epIdx. On failure currentDevice is left as it was, so a previously
     * connected device stays marked.
     */
    private fun startCast(device: DLNACast.Device) {
        binding.tvCastStateText.text = "正在投屏到 ${device.name}…"
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) { castWithPlayUrl(device) }
            if (ok) {
                onDeviceConnected(device)
            } else {
                binding.tvCastStateText.text = "投屏失败，请确认设备已开启 DLNA"
                Toast.makeText(this@CastActivity, "投屏失败，请确认设备已开启 DLNA", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * 用当前选中的集数解析真实播放 URL 后投屏。
     */
    private suspend fun castWithPlayUrl(device: DLNACast.Device): Boolean {
        // False while the detail is still loading or failed to load.
        val detail = videoDetail ?: return false
        val url = resolvePlayUrl(detail, sourceIdx, epIdx) ?: return false
        if (url.isBlank()) return false
        return DlnaCastPlayer.castToDevice(device, url, videoTitle)
    }

    // ── 停止 / 播放暂停 ───────────────────────────────────────────────────────

    private fun togglePlayPause() {
        // isPlaying and the icon change only when the DLNA call reports success. The icon shows
        // the next action, so a pause icon is shown while playing.
        lifecycleScope.launch {
            val ok = withContext(Dispatchers.IO) {
                if (isPlaying) DlnaCastPlayer.pause() else DlnaCastPlayer.play()
            }
            runOnUiThread {
                if (ok) {
                    isPlaying = !isPlaying
                    binding.btnCastPlaypause.setImageResource(
                        if (isPlaying) DrawableResources.icPause
                        else DrawableResources.icPlay
                    )
                }
            }
        }
    }

    private fun stopCast() {
        lifecycleScope.launch {
            // On failure the connected state and controls stay as they are.
            val ok = withContext(Dispatchers.IO) { DlnaCastPlayer.stop() }
            runOnUiThread {
                if (ok) onDeviceDisconnected()
                else Toast.makeText(this@CastActivity, "停止失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // ── 设备选中 / 状态 ───────────────────────────────────────────────────────

    private fun onDeviceConnected(device: DLNACast.Device) {
        // Casting starts playback right away, so the state is set to playing with a pause icon.
        currentDevice = device
        isPlaying = true
        binding.vCastDot.setBackgroundResource(DrawableResources.castDotConnected)
        binding.tvCastStateText.text = "已投屏到 ${device.name}"
        binding.tvCastStateText.setTextColor(getColor(ColorResources.castStateConnected))
        binding.btnCastPlaypause.visibility = android.view.View.VISIBLE
        binding.btnCastPlaypause.setImageResource(DrawableResources.icPause)
        binding.btnCastStop.visibility = android.view.View.VISIBLE
        updateDeviceSelection(device)
    }

    /**
     * Hides the controls and clears the list marker.
     */
    private fun onDeviceDisconnected() {
        currentDevice = null
        isPlaying = true
        binding.vCastDot.setBackgroundResource(DrawableResources.castDotIdle)
        binding.tvCastStateText.text = "未连接投屏设备"
        binding.tvCastStateText.setTextColor(getColor(ColorResources.textSecondary))
        binding.btnCastPlaypause.visibility = android.view.View.GONE
        binding.btnCastStop.visibility = android.view.View.GONE
        updateDeviceSelection(null)
    }

    /**
     * Looks up the adapter from the RecyclerView and does nothing if a different adapter is
     * attached.
     */
    private fun updateDeviceSelection(device: DLNACast.Device?) {
        (binding.rvCastDevices.adapter as? DeviceAdapter)?.setSelectedDevice(device)
    }

    // ── 设备搜索 ──────────────────────────────────────────────────────────────

    private fun startDeviceSearch() {
        // Initialize is called before every search, and the search waits up to 6 000 ms.
        showSearching()
        lifecycleScope.launch {
            val list = withContext(Dispatchers.IO) {
                DlnaCastPlayer.initialize(this@CastActivity)
                DlnaCastPlayer.searchDevices(this@CastActivity, 6_000L)
            }
            // Stored before the UI update so manual IP entry sees exactly what is listed.
            devices = list
            if (list.isEmpty()) showNoDevices() else showDevices(list)
        }
    }

    // 设备发现 UI

    private fun showSearching() {
        // The count resets to "0 台" while searching; the search-again button stays visible.
        binding.pbCastSearching.visibility = android.view.View.VISIBLE
        binding.layoutCastSearching.visibility = android.view.View.VISIBLE
        binding.layoutCastEmpty.visibility = android.view.View.GONE
        binding.rvCastDevices.visibility = android.view.View.GONE
        binding.tvCastDeviceCount.text = "0 台"
        binding.btnCastSearchAgain.visibility = android.view.View.VISIBLE
    }

    private fun showNoDevices() {
        binding.layoutCastSearching.visibility = android.view.View.GONE
        binding.rvCastDevices.visibility = android.view.View.GONE
        binding.layoutCastEmpty.visibility = android.view.View.VISIBLE
        binding.tvCastDeviceCount.text = "0 台"
    }

    private fun showDevices(list: List<DLNACast.Device>) {
        binding.layoutCastSearching.visibility = android.view.View.GONE
        binding.layoutCastEmpty.visibility = android.view.View.GONE
        binding.rvCastDevices.visibility = android.view.View.VISIBLE
        binding.tvCastDeviceCount.text = "${list.size} 台"
        (binding.rvCastDevices.adapter as DeviceAdapter).setItems(list)
        updateDeviceSelection(currentDevice)
    }

    // ── 手动输入 IP ───────────────────────────────────────────────────────────

    private fun showManualIpDialog() {
        val input = android.widget.EditText(this).apply {
            hint = "192.168.x.x"
            setTextColor(getColor(ColorResources.textPrimary))
            setHintTextColor(getColor(ColorResources.textSecondary))
            inputType = android.text.InputType.TYPE_CLASS_PHONE
        }
        AlertDialog.Builder(this)
            .setTitle("手动输入设备 IP")
            .setMessage("请输入电视 / 盒子的局域网 IP 地址")
            .setView(input)
            .setNegativeButton("取消", null)
            .setPositiveButton("投屏") { _, _ ->
                val ip = input.text.toString().trim()
                // Empty input only shows a toast; the dialog still closes when the positive button
                // is pressed.
                if (ip.isEmpty()) { Toast.makeText(this, "请输入 IP 地址", Toast.LENGTH_SHORT).show(); return@setPositiveButton }
                castToIp(ip)
            }
            .show()
    }

    // ── RecyclerView ──────────────────────────────────────────────────────────

    /**
     * 设备列表适配器。父页面通过 [setSelectedDevice] 同步选中态。
     */
    private class DeviceAdapter(
        private var items: List<DLNACast.Device>,
        private val onPick: (DLNACast.Device) -> Unit
    ) : RecyclerView.Adapter<DeviceViewHolder>() {

        /**
         * Matched against each item's address, so a device found again by a new search keeps its
         * marker.
         */
        private var selectedAddress: String? = null

        fun setSelectedDevice(device: DLNACast.Device?) {
            val prev = selectedAddress
            selectedAddress = device?.address
            // Redraws the whole list only when the address actually changes.
            if (prev != selectedAddress) notifyDataSetChanged()
        }

        fun setItems(list: List<DLNACast.Device>) { items = list; notifyDataSetChanged() }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            return DeviceViewHolder(
                ItemCastDeviceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            )
        }

        override fun onBindViewHolder(h: DeviceViewHolder, pos: Int) {
            val d = items[pos]
            h.binding.tvCastDeviceName.text = d.name
            h.binding.tvCastDeviceAddress.text = d.address
            // Only the row whose address matches shows the state label.
            val isSelected = selectedAddress == d.address
            h.binding.tvCastDeviceState.visibility =
                if (isSelected) View.VISIBLE else View.GONE
            // The listener is set on every bind, so recycled rows report their current device.
            h.binding.root.setOnClickListener { onPick(d) }
        }

        override fun getItemCount() = items.size
    }

    private class DeviceViewHolder(val binding: ItemCastDeviceBinding) : RecyclerView.ViewHolder(binding.root)

    private class EpisodeAdapter(
        private var episodes: List<Episode>,
        private var selectedIndex: Int,
        private val onPick: (Int) -> Unit
    ) : RecyclerView.Adapter<EpisodeViewHolder>() {

        /**
         * Recomputed on each access, so it always reflects the current list.
         */
        private val episodeRange get() = episodes.indices

        fun setEpisodes(list: List<Episode>, selected: Int) {
            episodes = list
            // The selection is not range-checked; onBind simply never matches an invalid index.
            selectedIndex = selected
            notifyDataSetChanged()
        }

        fun setSelectedIndex(idx: Int) {
            val previous = selectedIndex
            selectedIndex = idx
            // Out-of-range indices such as -1 are skipped, so only valid rows are redrawn.
            if (previous in episodeRange) notifyItemChanged(previous)
            if (idx in episodeRange) notifyItemChanged(idx)
        }

        // maxLines=1 + autoSize：长标题在窄格下也保持单行显示。
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
            val binding = ItemEpisodeGridBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            binding.tvEpisodeNum.maxLines = 1
            // Text shrinks from 15 sp down to 8 sp in 1 sp steps.
            androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                binding.tvEpisodeNum, 8, 15, 1, TypedValue.COMPLEX_UNIT_SP
            )
            return EpisodeViewHolder(binding)
        }

        override fun onBindViewHolder(h: EpisodeViewHolder, pos: Int) {
            val ep = episodes[pos]
            // The position is passed alongside the name so the label can be built even when the
            // name is empty.
            h.binding.tvEpisodeNum.text = EpisodeLabel.format(ep.name, pos)
            h.binding.tvEpisodeNum.isSelected = (pos == selectedIndex)
            h.binding.tvEpisodeNum.setTextColor(
                ContextCompat.getColor(
                    h.itemView.context,
                    if (pos == selectedIndex) ColorResources.accent else ColorResources.textSecondary
                )
            )
            // 选中角标"▶"
            h.binding.tvEpisodeMark.text = "▶"
            h.binding.tvEpisodeMark.visibility = if (pos == selectedIndex) View.VISIBLE else View.GONE
            // Reports the bind-time position; this stays correct because list changes rebind
            // everything through notifyDataSetChanged.
            h.itemView.setOnClickListener { onPick(pos) }
        }

        override fun getItemCount() = episodes.size
    }

    /**
     * Holds the episode cell binding so onBind can reach its two text views.
     */
    private class EpisodeViewHolder(val binding: ItemEpisodeGridBinding) : RecyclerView.ViewHolder(binding.root)
}
