/*
 * Lists drama watch-history entries, each with a cover, a name, an episode label, a percentage
 * progress bar and a relative watched time. Entries arrive through ListAdapter's submitList. The
 * diff callback matches rows by vodId alone, so a newer entry for the same drama updates its
 * existing row instead of adding another. Tapping a row passes that entry to onClick.
 */
package app.adapter

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.DramaHistory
import com.jalsavo.app.databinding.ItemDramaHistoryBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DramaHistoryAdapter(
    private val onClick: (DramaHistory) -> Unit,
) : ListAdapter<DramaHistory, DramaHistoryAdapter.DramaHistoryViewHolder>(diffCallback) {

    inner class DramaHistoryViewHolder(
        val binding: ItemDramaHistoryBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(entity: DramaHistory) {
            // A blank cover clears any pending Glide request before showing a transparent image,
            // so a recycled row cannot later receive the previous entry's cover.
            if (entity.vodPic.isBlank()) {
                Glide.with(binding.ivCover).clear(binding.ivCover)
                binding.ivCover.setImageResource(android.R.color.transparent)
            } else {
                Glide.with(binding.ivCover).load(entity.vodPic).placeholder(DrawableResources.coverPlaceholder)
                    .centerCrop().into(binding.ivCover)
            }
            // A blank name falls back to a label built from vodId. A blank episode name falls back
            // to the zero-based epIdx plus one, so epIdx 0 shows as episode 1.
            binding.tvName.text = if (entity.vodName.isBlank()) "短剧${entity.vodId}" else entity.vodName
            binding.tvEpisode.text = if (entity.epName.isBlank()) "第${entity.epIdx + 1}集" else entity.epName
            // The multiplication happens in Long before the division: positionMs 45_000 of
            // durationMs 180_000 gives 4_500_000 / 180_000 = 25. A zero or negative duration
            // yields 0 instead of dividing by zero, and coerceIn caps a position past the end at
            // 100.
            val progress =
                if (entity.durationMs > 0L) ((entity.positionMs * 100L) / entity.durationMs).toInt().coerceIn(0, 100)
                else 0
            binding.progressBar.progress = progress
            binding.tvProgress.text = "${progress}%"
            binding.tvTime.text = formatWatchedAt(entity.watchedAt)
            // The listener is set again on every bind, so a recycled holder reports the entity it
            // currently shows.
            binding.root.setOnClickListener {
                onClick.invoke(entity)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DramaHistoryViewHolder {
        return DramaHistoryViewHolder(
            ItemDramaHistoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: DramaHistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * A zero or negative timestamp gives an empty label. A timestamp in the future makes diff
     * negative, so it falls into the first "just now" branch. Each other bucket uses integer
     * division: 90 minutes ago gives 90 / 60 = 1 hour.
     */
    private fun formatWatchedAt(watchedAt: Long): String {
        if (watchedAt <= 0L) return ""
        val diff = System.currentTimeMillis() - watchedAt
        return when {
            diff < DateUtils.MINUTE_IN_MILLIS -> "刚刚"
            diff < DateUtils.HOUR_IN_MILLIS -> "${diff / DateUtils.MINUTE_IN_MILLIS}分钟前"
            diff < DateUtils.DAY_IN_MILLIS -> "${diff / DateUtils.HOUR_IN_MILLIS}小时前"
            // This bucket covers 24 to 48 hours. Past that, whole days are shown until a week, so
            // 2.9 days shows as 2, and after a week the label is a month-day date in the default
            // locale.
            diff < DateUtils.DAY_IN_MILLIS * 2 -> "昨天"
            diff < DateUtils.WEEK_IN_MILLIS -> "${diff / DateUtils.DAY_IN_MILLIS}天前"
            else -> SimpleDateFormat("MM-dd", Locale.getDefault()).format(Date(watchedAt))
        }
    }

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<DramaHistory>() {
            override fun areItemsTheSame(oldItem: DramaHistory, newItem: DramaHistory): Boolean {
                // Identity is the drama alone, not the episode, so each vodId should appear at
                // most once in a submitted list.
                return oldItem.vodId == newItem.vodId
            }

            override fun areContentsTheSame(oldItem: DramaHistory, newItem: DramaHistory): Boolean {
                return oldItem == newItem
            }
        }
    }
}
