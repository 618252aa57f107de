/*
 * Shows watch-history entries as a thumbnail, a title, an episode number and an optional progress
 * badge. Entries arrive through submitList and are diffed by vodId. The badge combines each
 * entry's stored progress with a total duration read from LocalHistoryManager for that vodId and
 * episode, so every row with positive progress makes one such lookup when it is bound. Tapping a
 * row passes its History to onClick.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsavo.app.data.model.History
import com.jalsavo.app.databinding.ItemHistorySimpleBinding
import com.jalsavo.app.utils.LocalHistoryManager

class HistoryAdapter(
    private val onClick: (History) -> Unit,
) : ListAdapter<History, HistoryAdapter.SimpleHistoryViewHolder>(diffCallback) {

    inner class SimpleHistoryViewHolder(
        val binding: ItemHistorySimpleBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(history: History) {
            // A null or blank URL clears any pending load before showing a transparent image, so a
            // recycled row cannot keep the previous thumbnail.
            if (!history.vodPic.isNullOrBlank()) {
                Glide.with(binding.imgThumb).load(history.vodPic).centerCrop().into(binding.imgThumb)
            } else {
                Glide.with(binding.imgThumb).clear(binding.imgThumb)
                binding.imgThumb.setImageResource(android.R.color.transparent)
            }

            if (history.progress > 0L) {
                // The one-based episode number becomes a zero-based index for the lookup, and an
                // episode of 0 or less maps to index 0.
                val total = LocalHistoryManager.getDuration(binding.root.context, history.vodId, (history.episode - 1).coerceAtLeast(0))
                binding.tvProgressBadge.visibility = View.VISIBLE
                // With a known total, the badge shows a percentage: 30_000 of 120_000 gives 25%.
                // Without a total, it falls back to the elapsed time from formatDuration.
                binding.tvProgressBadge.text = if (total > 0L) {
                    "${((history.progress.toFloat() / total) * 100).toInt().coerceIn(0, 100)}%"
                } else {
                    formatDuration(history.progress)
                }
            } else {
                binding.tvProgressBadge.visibility = View.GONE
            }

            // A null name falls back to the numeric vodId, and an episode of 0 or less shows no
            // episode text.
            binding.tvVodName.text = history.vodName ?: history.vodId.toString()
            binding.tvEpisode.text = if (history.episode > 0) "第${history.episode}集" else ""

            binding.root.setOnClickListener {
                onClick.invoke(history)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleHistoryViewHolder {
        val binding = ItemHistorySimpleBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SimpleHistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SimpleHistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<History>() {
            override fun areItemsTheSame(oldItem: History, newItem: History): Boolean =
                oldItem.vodId == newItem.vodId

            override fun areContentsTheSame(oldItem: History, newItem: History): Boolean =
                oldItem == newItem
        }

        /**
         * Formats milliseconds as m:ss, or as h:mm:ss from one hour up. For example, 3_725_000 ms
         * is 3725 s, which gives 1:02:05, and 65_000 ms gives 1:05. Partial seconds are dropped,
         * and negative input clamps to 0:00.
         */
        private fun formatDuration(progressMs: Long): String {
            val totalSeconds = (progressMs / 1000).coerceAtLeast(0L)
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                "%d:%02d:%02d".format(hours, minutes, seconds)
            } else {
                "%d:%02d".format(minutes, seconds)
            }
        }
    }
}
