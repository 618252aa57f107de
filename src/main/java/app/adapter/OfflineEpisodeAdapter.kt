/*
 * Lists downloaded episodes in a RecyclerView and highlights the row whose epIdx equals
 * selectedId. Rows are inflated from a layout and filled by EpisodeViewHolder.bind. bind reads
 * selectedId each time it runs, so setSelectedId only has to rebind the previously and newly
 * selected rows. A tap only forwards the item to onItemClick, so any change of selection must come
 * back through setSelectedId.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.LayoutIds
import com.jalsavo.app.ViewIds
import com.jalsavo.app.player.OfflineDownloadRepository.DownloadItem

class OfflineEpisodeAdapter(
    private val items: List<DownloadItem>,
    selectedId: Int,
    private val onItemClick: (DownloadItem) -> Unit
) : RecyclerView.Adapter<OfflineEpisodeAdapter.EpisodeViewHolder>() {

    /**
     * Holds an epIdx value, not a list position. It can be changed only through setSelectedId,
     * which keeps row refreshes in step with it.
     */
    var selectedId: Int = selectedId
        private set

    override fun onCreateViewHolder(p: ViewGroup, vt: Int): EpisodeViewHolder {
        val v = LayoutInflater.from(p.context).inflate(LayoutIds.itemEpisode, p, false)
        return EpisodeViewHolder(v)
    }

    override fun onBindViewHolder(h: EpisodeViewHolder, pos: Int) = h.bind(items[pos], pos)

    override fun getItemCount() = items.size

    /**
     * Both rows are looked up by epIdx before selectedId is overwritten. An id that is not in
     * items gives -1, and that row is skipped. An unchanged id returns early with no refresh.
     */
    fun setSelectedId(newId: Int) {
        if (newId == selectedId) return
        val oldIdx  = items.indexOfFirst { it.epIdx == selectedId }
        val newIdx  = items.indexOfFirst { it.epIdx == newId }
        selectedId = newId
        if (oldIdx >= 0) notifyItemChanged(oldIdx)
        if (newIdx >= 0) notifyItemChanged(newIdx)
    }

    inner class EpisodeViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val container: View = v.findViewById(ViewIds.episodeRoot)
        private val checkIcon: ImageView = v.findViewById(ViewIds.ivEpisodeCheck)
        private val titleText: TextView = v.findViewById(ViewIds.tvEpisodeTitle)
        private val sizeText: TextView = v.findViewById(ViewIds.tvEpisodeSize)

        fun bind(item: DownloadItem, pos: Int) {
            // The number shown is episodeNum when it is positive, otherwise epIdx + 1, so null or
            // 0 with epIdx 2 shows 3. The size divides bytes by 1024 twice and keeps one decimal,
            // so 5242880 bytes shows 5.0 MB; zero bytes leaves the text empty.
            val ctx = itemView.context

            // 标题
            val epNumber = item.episodeNum?.takeIf { it > 0 } ?: (item.epIdx + 1)
            titleText.text = "第${epNumber}集"

            // 已下载大小
            sizeText.text = if (item.bytesDownloaded > 0) {
                "%.1f MB".format(item.bytesDownloaded / 1024.0 / 1024.0)
            } else ""

            // 选中态
            if (item.epIdx == selectedId) {
                // Both branches set the background, icon visibility and both text colors, because
                // a recycled holder may still carry the other state.
                container.setBackgroundColor(ContextCompat.getColor(ctx, ColorResources.selectedBackground))
                checkIcon.visibility = View.VISIBLE
                checkIcon.setImageResource(DrawableResources.icEpisodeSelected)
                checkIcon.setColorFilter(ContextCompat.getColor(ctx, ColorResources.selectedAccent))
                titleText.setTextColor(ContextCompat.getColor(ctx, ColorResources.selectedAccent))
                sizeText.setTextColor(ContextCompat.getColor(ctx, ColorResources.selectedAccent))
            } else {
                container.setBackgroundColor(ContextCompat.getColor(ctx, ColorResources.itemBackground))
                checkIcon.visibility = View.GONE
                titleText.setTextColor(ContextCompat.getColor(ctx, ColorResources.itemText))
                sizeText.setTextColor(ContextCompat.getColor(ctx, ColorResources.itemText))
            }

            // The listener is set again on every bind so it captures the item now shown, not one
            // from an earlier use of this holder.
            container.setOnClickListener { onItemClick(item) }
        }
    }
}
