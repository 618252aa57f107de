/*
 * Shows one video's downloaded episodes as a five-column grid, where a tap on a completed episode
 * plays it offline and an edit mode lets the user select episodes for batch delete or export.
 * onResume loads the list from OfflineDownloadRepository and starts a main-thread poll. The poll
 * reloads every 3 s while any download is active, and onPause stops it. Whether a completed
 * episode still has its local files is checked through LocalM3u8Downloader and cached until the
 * next reload. Export asks for the storage permissions the platform needs, then runs MediaExporter
 * item by item on an IO scope that onDestroy cancels. editMode and selectedIds are shared by the
 * toolbar buttons, the long-press handler and the adapter's binding.
 */
package com.jalsavo.app.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.ViewIds
import com.jalsavo.app.player.LocalM3u8Downloader
import com.jalsavo.app.player.MediaExporter
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.player.OfflineDownloadRepository.DownloadItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * 下载集数列表
 */
@UnstableApi
class DownloadEpisodesActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_VOD_ID = "vod_id"
        private const val EXTRA_VOD_NAME = "vod_name"
        /**
         * Delay between two runs of refreshRunnable while downloads are active.
         */
        private const val REFRESH_INTERVAL_MS = 3000L

        // Download states as stored on the download item
        private const val STATE_PENDING = 0
        private const val STATE_DOWNLOADING = 2
        /**
         * Only items in this state can be played or exported, and only if their local files are
         * still present.
         */
        private const val STATE_COMPLETED = 3

        /**
         * vodId selects which repository items are listed, while vodName is only shown as the
         * title text.
         */
        fun launch(context: Context, vodId: Int, vodName: String) {
            val intent = Intent(context, DownloadEpisodesActivity::class.java)
                .putExtra(EXTRA_VOD_ID, vodId)
                .putExtra(EXTRA_VOD_NAME, vodName)
            context.startActivity(intent)
        }
    }

    private val adapter = EpisodeAdapter()
    /**
     * Bound to the main looper, so refreshRunnable can reload the list and touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Maps downloadId to the result of LocalM3u8Downloader.isDownloaded, so binding and exporting
     * do not hit storage for every cell. It is emptied on each loadEpisodes, so a result lasts
     * only until the next reload.
     */
    private val downloadableCache = ConcurrentHashMap<String, Boolean>()
    /**
     * Scope for export work, separate from lifecycleScope and cancelled in onDestroy. With a
     * SupervisorJob, a failing child does not cancel the scope for later exports.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var vodId = 0
    private var vodName = ""
    /**
     * The export waiting on the permission dialog. It runs only if every requested permission was
     * granted, and it is cleared after each result.
     */
    private var pendingPermissionAction: (() -> Unit)? = null
    /**
     * Guards scheduleRefresh against starting a second polling chain. It is reset in onPause and
     * when polling stops on its own.
     */
    private var refreshScheduled = false
    private var editMode = false
    /**
     * downloadIds picked in edit mode. It is cleared when edit mode ends and after a batch delete.
     */
    private val selectedIds = HashSet<String>()

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private lateinit var editButton: TextView
    private lateinit var bottomBar: View
    private lateinit var batchExportButton: TextView
    private lateinit var batchDeleteButton: TextView

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity is started.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        if (result.values.all { it }) {
            pendingPermissionAction?.invoke()
        } else {
            showToast("权限不足, 无法导出")
            // The dialog offers to open this app's system settings page, where the permission can
            // be granted by hand.
            showPermissionDialog()
        }
        pendingPermissionAction = null
    }

    /**
     * Reloads the list, then polls again every 3 s while the repository reports at least one
     * in-progress item. Otherwise it clears refreshScheduled so the next scheduleRefresh can start
     * it again.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            // A run that was already posted can still arrive after the activity has gone, so it
            // does nothing then.
            if (isFinishing || isDestroyed) return

            loadEpisodes()
            // This count is read right after loadEpisodes starts its coroutine and does not wait
            // for that reload to finish.
            if (OfflineDownloadRepository.countActive(this@DownloadEpisodesActivity) > 0) {
                handler.postDelayed(this, REFRESH_INTERVAL_MS)
            } else {
                refreshScheduled = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityDownloadEpisodes)

        // If the extras are missing, vodId is 0 and the title is empty.
        vodId = intent.getIntExtra(EXTRA_VOD_ID, 0)
        vodName = intent.getStringExtra(EXTRA_VOD_NAME).orEmpty()

        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        toolbar.title = ""

        findViewById<TextView>(ViewIds.tvTitle).text = vodName
        editButton = findViewById(ViewIds.btnEdit)
        bottomBar = findViewById(ViewIds.bottomBar)
        batchExportButton = findViewById(ViewIds.btnBatchExport)
        batchDeleteButton = findViewById(ViewIds.btnBatchDelete)
        recyclerView = findViewById(ViewIds.rvEpisodes)
        emptyView = findViewById(ViewIds.layoutEmpty)

        recyclerView.layoutManager = GridLayoutManager(this, 5)
        recyclerView.adapter = adapter
        // Zero change duration stops cells from cross-fading on every poll and selection rebind.
        recyclerView.itemAnimator?.changeDuration = 0L

        editButton.setOnClickListener { toggleEditMode() }
        // Does nothing without a selection; otherwise it asks for confirmation, with the selected
        // count in the title.
        batchDeleteButton.setOnClickListener {
            if (selectedIds.isEmpty()) return@setOnClickListener
            AlertDialog.Builder(this)
                .setTitle("确定删除选中的 ${selectedIds.size} 集？")
                .setMessage("本地视频文件也会被删除")
                .setPositiveButton("删除") { _, _ ->
                    selectedIds.toList().forEach { downloadId ->
                        OfflineDownloadRepository.deleteDownload(this, downloadId)
                    }
                    // Clearing first means the toggle below only leaves edit mode and hides the
                    // bottom bar.
                    selectedIds.clear()
                    if (editMode) {
                        toggleEditMode()
                    }
                    // Reloads so the deleted cells disappear from the grid.
                    loadEpisodes()
                }
                .setNegativeButton("取消", null)
                .show()
        }
        batchExportButton.setOnClickListener {
            exportSelected()
        }
    }

    override fun onDestroy() {
        // Stops running exports before their next item and drops any pending poll, so neither runs
        // after destroy.
        scope.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The list is loaded here and again on the first poll that scheduleRefresh posts.
        loadEpisodes()
        scheduleRefresh()
    }

    override fun onPause() {
        super.onPause()
        // Resetting the flag lets the next onResume start polling again.
        handler.removeCallbacks(refreshRunnable)
        refreshScheduled = false
    }

    /**
     * Clears the file-check cache first, so cells bound after this reload check storage again. A
     * repository failure gives an empty list. Items are kept only for this vodId and sorted
     * ascending by epIdx, for example epIdx 3, 1, 2 shows as 1, 2, 3.
     */
    private fun loadEpisodes() {
        if (isFinishing || isDestroyed) return
        clearCache()
        lifecycleScope.launch {
            val episodes = withContext(Dispatchers.IO) {
                runCatching {
                    OfflineDownloadRepository.listItems(this@DownloadEpisodesActivity)
                }.getOrDefault(emptyList()).filter { it.vodId == vodId }.sortedWith { left, right ->
                    compareValues(left.epIdx, right.epIdx)
                }
            }

            // The activity may have finished while the repository was being read.
            if (isFinishing || isDestroyed) return@launch
            adapter.submitList(episodes)

            // Exactly one of the empty view and the grid is visible.
            emptyView.visibility = if (episodes.isEmpty()) View.VISIBLE else View.GONE
            recyclerView.visibility = if (episodes.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds the export list from the adapter's current items. An item must be selected, completed
     * and still have local files. With three selected and one still downloading, two are exported.
     */
    private fun exportSelected() {
        if (selectedIds.isEmpty()) return

        val toExport = ArrayList<DownloadItem>()
        for (item in adapter.getItems()) {
            if (selectedIds.contains(item.downloadId) &&
                item.state == STATE_COMPLETED &&
                isExportable(item.downloadId)
            ) {
                toExport.add(item)
            }
        }
        // A toast says there is no downloaded video to export, and the export stops.
        if (toExport.isEmpty()) {
            showToast("没有可导出的已下载视频")
            return
        }

        val permissions = getRequiredPermissions()
        // When the platform needs no permission the array is empty, and the export starts at once.
        if (permissions.isNotEmpty() && !hasPermissions(permissions)) {
            // The list built now is captured, so the export after a grant uses this selection.
            pendingPermissionAction = { startExport(toExport) }
            permissionLauncher.launch(permissions)
            return
        }

        startExport(toExport)
    }

    private fun startExport(items: List<DownloadItem>) {
        showToast("开始导出 ${items.size} 个视频...")
        // The counters are changed only inside the single coroutine below, which handles items one
        // after another.
        var successCount = 0
        var failureCount = 0
        var skippedCount = 0

        scope.launch {
            for (item in items) {
                // Checked between items, so cancelling the scope stops the loop before the next
                // export.
                if (!coroutineContext.isActive) break
                when (val result = MediaExporter.export(
                    context = this@DownloadEpisodesActivity,
                    item = item,
                    scope = this,
                    force = false
                )) {
                    is MediaExporter.ExportResult.Success -> successCount++
                    is MediaExporter.ExportResult.Error -> {
                        failureCount++
                        withContext(Dispatchers.Main) {
                            // Each failure gets its own toast, posted on the main thread.
                            showToast("${item.epName}: ${result.message}")
                        }
                    }
                    is MediaExporter.ExportResult.AlreadyExists -> skippedCount++
                    is MediaExporter.ExportResult.Cancelled -> break
                }
            }

            withContext(Dispatchers.Main) {
                // No summary is shown once the activity has finished.
                if (isFinishing || isDestroyed) return@withContext
                // The plain success text appears only when nothing failed or was skipped. For
                // example, 2 successes and 1 skip produce "导出完成: 成功 2 个, 跳过 1 个".
                val msg = if (failureCount == 0 && skippedCount == 0) {
                    "导出成功"
                } else {
                    buildString {
                        append("导出完成: 成功 $successCount 个")
                        if (failureCount > 0) append(", 失败 $failureCount 个")
                        if (skippedCount > 0) append(", 跳过 $skippedCount 个")
                    }
                }
                showToast(msg)
            }
        }
    }

    /**
     * WRITE_EXTERNAL_STORAGE is needed under legacy storage and READ_MEDIA_VIDEO on Android 13 or
     * newer. The result may hold both, one or neither, depending on MediaExporter's checks.
     */
    private fun getRequiredPermissions(): Array<String> {
        val permissions = ArrayList<String>()
        if (MediaExporter.isLegacyStorage()) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (MediaExporter.isAndroid13OrNewer()) {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
        }
        return permissions.toTypedArray()
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private fun hasPermissions(permissions: Array<String>): Boolean {
        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    private fun isExportable(downloadId: String): Boolean {
        // Bind on the main thread and exportSelected both read this cache. A failed check is
        // stored as false, so the item shows as missing until the next reload.
        downloadableCache[downloadId]?.let { return it }
        val result = runCatching { LocalM3u8Downloader.isDownloaded(this, downloadId) }.getOrDefault(false)
        downloadableCache[downloadId] = result
        return result
    }

    private fun clearCache() {
        downloadableCache.clear()
    }

    private fun showPermissionDialog() {
        AlertDialog.Builder(this)
            .setTitle("需要存储权限")
            .setMessage("导出视频需要存储权限, 请到设置中开启")
            .setPositiveButton("去设置") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // The package URI makes the settings screen open this app's details page.
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Posting instead of calling run directly lets the first poll run after the current
     * main-thread work. removeCallbacks drops any copy that is already queued.
     */
    private fun scheduleRefresh() {
        if (refreshScheduled) return
        refreshScheduled = true
        handler.removeCallbacks(refreshRunnable)
        handler.post(refreshRunnable)
    }

    private fun showToast(message: String) {
        // Failures while showing a toast are swallowed, so a toast never breaks the caller.
        runCatching { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Rebinds every cell so the selection marks follow the new mode. Leaving the mode also drops
     * the selection.
     */
    private fun toggleEditMode() {
        editMode = !editMode
        editButton.text = if (editMode) "取消" else "编辑"
        bottomBar.visibility = if (editMode) View.VISIBLE else View.GONE
        if (!editMode) selectedIds.clear()
        updateBatchButtons()
        adapter.notifyDataSetChanged()
    }

    private fun updateBatchButtons() {
        val hasSelection = selectedIds.isNotEmpty()
        batchExportButton.isEnabled = hasSelection
        // Both batch buttons are disabled and dimmed to 0.4 alpha while nothing is selected.
        batchExportButton.alpha = if (hasSelection) 1f else 0.4f
        batchDeleteButton.isEnabled = hasSelection
        batchDeleteButton.alpha = if (hasSelection) 1f else 0.4f
    }

    private inner class EpisodeAdapter : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {
        /**
         * The adapter's own copy of the list; getItems returns a snapshot, so callers cannot
         * change it.
         */
        private val episodes = mutableListOf<DownloadItem>()

        fun getItems(): List<DownloadItem> = episodes.toList()

        fun submitList(newList: List<DownloadItem>) {
            episodes.clear()
            episodes.addAll(newList)
            notifyDataSetChanged()
        }

        fun refreshItems() {
            // Rebinds all cells without replacing the list, so selection marks and click handlers
            // pick up the new selectedIds.
            notifyItemRangeChanged(0, episodes.size)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                LayoutIds.itemDownloadEpisode,
                parent,
                false
            )
            return EpisodeViewHolder(view)
        }

        override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
            holder.bind(episodes[position])
        }

        override fun getItemCount(): Int = episodes.size

        inner class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val titleView: TextView = itemView.findViewById(ViewIds.tvEpisode)
            private val imageView: ImageView = itemView.findViewById(ViewIds.ivSelected)
            private val progressBar: ProgressBar = itemView.findViewById(ViewIds.progressBar)

            fun bind(item: DownloadItem) {
                val context = itemView.context
                val epName = item.epName.trim()
                // The title is the first run of digits in epName, for example "第12集" shows "12". A
                // name without digits is shown trimmed, and a blank name falls back to
                // displayEpisode.
                val numberMatcher = Regex("(\\d+)").find(epName)
                titleView.text = numberMatcher?.groupValues?.get(1)
                    ?: if (epName.isBlank()) item.displayEpisode.toString() else epName

                val isCompleted = item.state == STATE_COMPLETED
                // An item that is not completed counts as playable, so only completed items with
                // missing files are greyed.
                val isPlayable = if (isCompleted) isExportable(item.downloadId) else true
                val isSelected = selectedIds.contains(item.downloadId)

                progressBar.visibility = if (
                    (item.state == STATE_DOWNLOADING || item.state == STATE_PENDING) &&
                    !isCompleted
                ) {
                    // percent is clamped, so 120 is shown as 100 and -5 as 0.
                    progressBar.progress = item.percent.coerceIn(0, 100)
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // INVISIBLE keeps the mark's space, so cell sizes do not change when selection
                // toggles.
                imageView.visibility = if (editMode && isSelected) View.VISIBLE else View.INVISIBLE
                itemView.isSelected = isSelected

                // Views are recycled, so the normal colour must be set again whenever the missing
                // style does not apply.
                if (isCompleted && !isPlayable) {
                    applyMissingStyle()
                } else {
                    titleView.setTextColor(context.getColor(ColorResources.episodeText))
                }

                // isCompleted and isPlayable were captured at bind time. An item that is not
                // completed is always playable here, so it falls through to the failed or
                // not-finished toast.
                itemView.setOnClickListener {
                    if (isFinishing || isDestroyed) return@setOnClickListener
                    if (editMode) {
                        if (selectedIds.contains(item.downloadId)) {
                            selectedIds.remove(item.downloadId)
                        } else {
                            selectedIds.add(item.downloadId)
                        }
                        updateBatchButtons()
                        adapter.refreshItems()
                        return@setOnClickListener
                    }

                    when {
                        isCompleted && isPlayable -> {
                            PlayerActivity.launchOffline(
                                context,
                                item.vodName,
                                item.playUrl,
                                item.vodId
                            )
                        }

                        !isPlayable -> showToast("本地文件已丢失")

                        item.isFailed -> showToast("该集下载失败, 无法播放")

                        else -> showToast("该集尚未下载完成")
                    }
                }

                // A long press enters edit mode if needed and selects this cell. Returning true
                // consumes the press, so no click follows.
                itemView.setOnLongClickListener {
                    if (isFinishing || isDestroyed) return@setOnLongClickListener true
                    if (!editMode) {
                        toggleEditMode()
                    }
                    if (!selectedIds.contains(item.downloadId)) {
                        selectedIds.add(item.downloadId)
                        updateBatchButtons()
                        adapter.refreshItems()
                    }
                    return@setOnLongClickListener true
                }
            }

            private fun applyMissingStyle() {
                titleView.setTextColor(Color.parseColor("#999999"))
            }
        }
    }
}
