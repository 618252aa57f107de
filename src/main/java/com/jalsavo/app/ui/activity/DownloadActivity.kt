/*
 * Shows offline download groups from OfflineDownloadRepository in a list, with three tabs that
 * filter by download state and rows that open DownloadEpisodesActivity for a group. loadTasks
 * reads the groups on the IO dispatcher, stores them in tasks, and then refreshes the empty view
 * and the adapter; filterTasks applies the current tab to tasks whenever the adapter or the empty
 * view needs rows. On resume a main-thread Handler starts refreshRunnable, which reloads every 3
 * seconds while countActive reports active downloads. onPause cancels that loop and onDestroy
 * drops all pending messages.
 */
package com.jalsavo.app.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.jalsavo.app.R
import com.jalsavo.app.player.OfflineDownloadRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@UnstableApi
class DownloadActivity : AppCompatActivity() {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var rvTasks: RecyclerView
    private lateinit var layoutEmpty: View
    private lateinit var tabAll: TextView
    private lateinit var tabDownloading: TextView
    private lateinit var tabDownloaded: TextView

    /**
     * The adapter has no list of its own; it reads tasks and filter through filterTasks on every
     * call.
     */
    private val adapter = TaskAdapter()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set while a load is in flight, so overlapping calls from resume, pull-to-refresh and the
     * timer are dropped rather than queued.
     */
    private var loading = false
    /**
     * Keeps scheduleRefresh from starting a second timer loop; it is cleared when the loop stops
     * or the activity pauses.
     */
    private var refreshScheduled = false

    // 0=all, 1=downloading, 2=downloaded
    private var filter = 0

    /**
     * The last unfiltered result of groupItems, replaced as a whole on each load.
     */
    private var tasks: List<OfflineDownloadRepository.DownloadGroup> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        tabAll = findViewById(R.id.tab_all)
        tabDownloading = findViewById(R.id.tab_downloading)
        tabDownloaded = findViewById(R.id.tab_downloaded)
        layoutEmpty = findViewById(R.id.layout_empty)

        tabAll.setOnClickListener { selectTab(0) }
        tabDownloading.setOnClickListener { selectTab(1) }
        tabDownloaded.setOnClickListener { selectTab(2) }

        refreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setOnRefreshListener { loadTasks() }

        rvTasks = findViewById(R.id.rv_tasks)
        rvTasks.layoutManager = LinearLayoutManager(this)
        rvTasks.adapter = adapter
        // Turns off the change cross-fade, so rows don't flash when notifyDataSetChanged runs
        // every 3 seconds.
        rvTasks.itemAnimator?.changeDuration = 0
    }

    override fun onResume() {
        super.onResume()
        loadTasks()
        scheduleRefresh()
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(refreshRunnable)
        // Reset so the next onResume can start the loop again.
        refreshScheduled = false
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun loadTasks() {
        // In-flight loads are skipped here, not retried; the next timer tick or resume picks up
        // newer data.
        if (isFinishing || isDestroyed || loading) return
        loading = true
        lifecycleScope.launch {
            val result = try {
                withContext(Dispatchers.IO) {
                    // Any exception from groupItems becomes an empty list, so a failed read shows
                    // the empty state.
                    runCatching { OfflineDownloadRepository.groupItems(this@DownloadActivity) }
                        .getOrElse { emptyList() }
                }
            } finally {
                // In finally, so the flag is cleared even if the coroutine is cancelled while on
                // the IO thread.
                loading = false
            }
            // The activity may have finished during the IO wait, and its views must not be touched
            // then.
            if (isFinishing || isDestroyed) return@launch
            tasks = result
            updateEmptyState()
            adapter.notifyDataSetChanged()
            // Stops the pull-to-refresh spinner whether or not the load was started by a swipe.
            refreshLayout.isRefreshing = false
        }
    }

    private fun scheduleRefresh() {
        if (refreshScheduled) return
        refreshScheduled = true
        // Clears any stale post before queuing one that runs on the next loop pass.
        handler.removeCallbacks(refreshRunnable)
        handler.post(refreshRunnable)
    }

    // Reloads every 3 seconds while the repository still reports pending work
    private val refreshRunnable = object : Runnable {
        override fun run() {
            if (isFinishing || isDestroyed) return
            loadTasks()
            // countActive is checked right after the load is launched, not after it returns, so
            // the decision to reschedule does not wait for fresh tasks.
            if (OfflineDownloadRepository.countActive(this@DownloadActivity) > 0) {
                handler.postDelayed(this, 3000)
            } else {
                // With nothing active the loop stops, and the next scheduleRefresh starts it
                // again.
                refreshScheduled = false
            }
        }
    }

    private fun selectTab(index: Int) {
        // A tap on the tab that is already selected changes nothing.
        if (filter == index) return
        filter = index
        val activeDrawable = ContextCompat.getDrawable(this, R.drawable.bg_download_tab_active)
        val inactiveDrawable = ContextCompat.getDrawable(this, R.drawable.bg_download_tab_inactive)
        val activeText = getColor(R.color.download_tab_active_text)
        val inactiveText = 0xFF666666.toInt()
        // The list order must match the filter values, so tab i is selected exactly when i equals
        // index.
        listOf(tabAll, tabDownloading, tabDownloaded).forEachIndexed { i, tab ->
            val selected = i == index
            tab.background = if (selected) activeDrawable else inactiveDrawable
            tab.setTextColor(if (selected) activeText else inactiveText)
            tab.paint.isFakeBoldText = selected
        }
        // Only the view changes here; tasks is not reloaded, and filterTasks picks up the new
        // filter.
        adapter.notifyDataSetChanged()
        updateEmptyState()
    }

    private fun updateEmptyState() {
        val filtered = filterTasks()
        layoutEmpty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        rvTasks.visibility = if (filtered.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun filterTasks(): List<OfflineDownloadRepository.DownloadGroup> {
        return when (filter) {
            // A group passes if any of the three conditions holds, so a group can appear under
            // both this tab and the completed tab.
            1 -> tasks.filter { it.hasDownloading || it.hasFailed || it.items.any { ep -> ep.state == 1 } }
            2 -> tasks.filter { it.allCompleted }
            else -> tasks
        }
    }

    private inner class TaskAdapter : RecyclerView.Adapter<TaskAdapter.TaskViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_download_task, parent, false)
            return TaskViewHolder(v)
        }

        override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            // The position indexes a freshly filtered list, which matches getItemCount as long as
            // tasks and filter are unchanged between the two calls.
            holder.bind(filterTasks()[position])
        }

        override fun getItemCount(): Int = filterTasks().size

        inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val cover: ImageView = itemView.findViewById(R.id.iv_cover)
            private val title: TextView = itemView.findViewById(R.id.tv_title)
            private val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
            private val arrow: ImageView = itemView.findViewById(R.id.iv_arrow)

            fun bind(group: OfflineDownloadRepository.DownloadGroup) {
                val ctx = itemView.context
                title.text = group.vodName
                val downloadingCount = group.items.count { it.isActive }
                // For example, 2 items with isActive give "2集下载中"; with none, the group's own
                // statusText is shown.
                val statusText = if (downloadingCount > 0) "${downloadingCount}集下载中" else group.statusText
                subtitle.text = "已下载 ${group.completedCount} 集 · $statusText"
                arrow.visibility = View.VISIBLE
                // Visibility and rotation are set on every bind because holders are recycled.
                arrow.rotation = 90f

                // A blank cover skips Glide and shows the default drawable, which is also the
                // placeholder and the error image for real loads.
                if (!group.vodCover.isBlank()) {
                    Glide.with(ctx)
                        .load(group.vodCover)
                        .centerCrop()
                        .placeholder(R.drawable.bze_list)
                        .error(R.drawable.bze_list)
                        .into(cover)
                } else {
                    cover.setImageResource(R.drawable.bze_list)
                }

                itemView.setOnClickListener {
                    // A click can arrive while the activity is finishing, so it is ignored then.
                    if (!isFinishing && !isDestroyed) {
                        DownloadEpisodesActivity.launch(ctx, group.vodId, group.vodName)
                    }
                }
            }
        }
    }
}
