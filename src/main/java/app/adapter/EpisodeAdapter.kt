/*
 * Shows one row per episode with a label, an offline-download indicator and selected or normal
 * styling. The adapter keeps its own mutable copy of the episodes plus selectedIndex. selectIndex
 * repaints only the old and new rows, replaceEpisodes swaps the whole list and clears the
 * selection, and refresh rebinds every row so download progress is read again from
 * OfflineDownloadRepository. Clicks report a position, not an Episode. Changes to the public
 * sourceIdx show only when rows are rebound, for example through refresh.
 */
package app.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.Episode
import com.jalsavo.app.databinding.ItemEpisodeBinding
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.utils.EpisodeLabel

class EpisodeAdapter(
    episodes: List<Episode>,
    private val vodId: Int = 0,
    var sourceIdx: Int = 0,
    private val onClick: (Int) -> Unit,
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    /**
     * The list is copied so that replaceEpisodes can clear and refill it without touching the list
     * the caller passed in.
     */
    private val episodes = episodes.toMutableList()
    /**
     * -1 means nothing is selected. The setter is private, so every change goes through
     * selectIndex, which sends the matching notifications.
     */
    var selectedIndex: Int = -1
        private set

    fun refresh() {
        notifyDataSetChanged()
    }

    fun selectIndex(index: Int) {
        val previousIndex = selectedIndex
        selectedIndex = index
        // An out-of-range index, including -1, is stored but not notified: moving from -1 to 3
        // refreshes only row 3.
        if (previousIndex != index) {
            if (previousIndex in this.episodes.indices) notifyItemChanged(previousIndex)
            if (index in this.episodes.indices) notifyItemChanged(index)
        }
    }

    fun replaceEpisodes(newEpisodes: List<Episode>) {
        episodes.clear()
        episodes.addAll(newEpisodes)
        // This runs after the list is replaced, so its bounds check uses the new list. The
        // notifyDataSetChanged that follows rebinds every row either way.
        selectIndex(-1)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val binding = ItemEpisodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The text stays on one line and auto-sizes between 8sp and 15sp in 1sp steps, so a long
        // episode label shrinks instead of wrapping.
        binding.tvEpisode.maxLines = 1
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.tvEpisode,
            8,
            15,
            1,
            TypedValue.COMPLEX_UNIT_SP
        )
        return EpisodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        holder.bind(episodes[position], position)
    }

    override fun getItemCount(): Int = episodes.size

    inner class EpisodeViewHolder(
        private val binding: ItemEpisodeBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // The position is read when the row is clicked rather than captured in bind, so it
                // stays current after rows are rebound or moved.
                onClick.invoke(bindingAdapterPosition)
            }
        }

        fun bind(episode: Episode, index: Int) {
            // The label is built from both the episode name and its position in the list.
            val episodeLabel = EpisodeLabel.format(episode.name, index)
            val active = index == selectedIndex
            // Offline state decides between a downloaded icon, a download percentage or the plain label
            val downloadState = runCatching {
                OfflineDownloadRepository.findItem(binding.root.context, vodId, sourceIdx, index)
            }.getOrNull()
            // If the lookup failed or found nothing, downloadState is null and both checks fail,
            // so the plain label is shown. A completed download is checked before an active one.
            if (downloadState?.isCompleted == true) {
                binding.tvEpisode.text = episodeLabel
                binding.tvEpisode.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    DrawableResources.downloadedIcon,
                    0,
                    0
                )
            } else if (downloadState?.isActive == true) {
                // While a download is active, its percentage replaces the episode label entirely.
                binding.tvEpisode.text = "${downloadState.percent}%"
                // Drawables are cleared in both non-completed branches because holders are
                // recycled; otherwise one row's downloaded icon would carry over to another row.
                binding.tvEpisode.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            } else {
                binding.tvEpisode.text = episodeLabel
                binding.tvEpisode.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            }
            // Selection colour and background are applied no matter which download state was shown
            // above.
            binding.tvEpisode.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (active) ColorResources.episodeTextSelected else ColorResources.episodeTextNormal
                )
            )
            binding.tvEpisode.setBackgroundResource(
                if (active) DrawableResources.episodeBackgroundSelected else DrawableResources.episodeBackgroundNormal
            )
        }
    }
}
