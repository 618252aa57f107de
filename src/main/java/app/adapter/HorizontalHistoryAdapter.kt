/*
 * Shows watch-history cards with a thumbnail, a title, an episode and remaining-time line, the
 * watched time and a progress bar, optionally stretched to full width. Progress and duration come
 * from LocalHistoryManager for the entry's vodId and zero-based episode, not from the History
 * object. setDeleteMode turns on a delete button on each card and sends row taps to onDelete
 * instead of onClick. If onDelete is null, taps in delete mode do nothing. Entries arrive through
 * submitList and are diffed by vodId.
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
import com.jalsavo.app.databinding.ItemHistoryHorizontalBinding
import com.jalsavo.app.utils.LocalHistoryManager

class HorizontalHistoryAdapter(
    private val onClick: (History) -> Unit,
    private val fullWidth: Boolean,
    private val onDelete: ((History) -> Unit)?,
) : ListAdapter<History, HorizontalHistoryAdapter.HorizontalHistoryViewHolder>(diffCallback) {

    /**
     * This flag is shared by all holders and read both at bind time and at click time. It changes
     * only through setDeleteMode, which rebinds every row because no item data changes that
     * DiffUtil could detect.
     */
    private var inDeleteMode = false

    fun setDeleteMode(deleteMode: Boolean) {
        if (inDeleteMode == deleteMode) return
        inDeleteMode = deleteMode
        notifyDataSetChanged()
    }

    inner class HorizontalHistoryViewHolder(
        val binding: ItemHistoryHorizontalBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(history: History) {
            val context = binding.root.context
            binding.tvTitle.text = history.vodName ?: ""
            if (!history.vodPic.isNullOrBlank()) {
                Glide.with(binding.imgThumb).load(history.vodPic).centerCrop().into(binding.imgThumb)
            } else {
                Glide.with(binding.imgThumb).clear(binding.imgThumb)
                binding.imgThumb.setImageResource(android.R.color.transparent)
            }
            // The one-based episode number becomes a zero-based lookup index, and an episode of 0
            // or less maps to index 0.
            val episodeIndex = (history.episode - 1).coerceAtLeast(0)
            val progress = LocalHistoryManager.getProgress(context, history.vodId, episodeIndex)
            val duration = LocalHistoryManager.getDuration(context, history.vodId, episodeIndex)
            val episodeText = if (history.episode > 0) {
                "看到第${history.episode}集"
            } else {
                ""
            }
            // Remaining time needs both values to be positive. For example, duration 600_000 and
            // progress 150_000 leave 450 s, shown as 7分30秒. Progress past the duration clamps the
            // remainder to 0.
            val remainingText = if (duration > 0L && progress > 0L) {
                " · 剩余${formatSeconds((duration - progress).coerceAtLeast(0L) / 1000)}"
            } else {
                ""
            }
            binding.tvEpisodeInfo.text = episodeText + remainingText
            binding.tvDurationInfo.text = if (progress > 0L) {
                // The watched time is progress cut to whole seconds. Zero progress leaves the
                // field empty rather than showing 0秒.
                formatSeconds(progress / 1000)
            } else {
                ""
            }
            // The percentage uses float division: 150_000 / 600_000 gives 25. Overshoot is capped
            // at 100.
            val percent = if (duration > 0L && progress > 0L) {
                ((progress.toFloat() / duration) * 100).toInt().coerceIn(0, 100)
            } else {
                0
            }
            binding.progressBar.progress = percent

            binding.btnDelete.visibility = if (inDeleteMode) View.VISIBLE else View.GONE
            // Both listeners are set again on every bind, so a recycled card acts on the history
            // it currently shows.
            binding.btnDelete.setOnClickListener {
                onDelete?.invoke(history)
            }

            binding.root.setOnClickListener {
                // The mode is read when the row is tapped, so a switch affects taps even before
                // the row is rebound.
                if (inDeleteMode) {
                    onDelete?.invoke(history)
                } else {
                    onClick.invoke(history)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalHistoryViewHolder {
        val binding = ItemHistoryHorizontalBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        if (fullWidth) {
            // The inflated layout params are replaced by plain match-parent and wrap-content
            // params. Plain ViewGroup.LayoutParams carry no margins, so any margins set in the
            // layout's root params are not kept.
            binding.root.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return HorizontalHistoryViewHolder(binding)
    }

    override fun onBindViewHolder(holder: HorizontalHistoryViewHolder, position: Int) {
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
         * Uses minutes and seconds only, and whole minutes omit the seconds. For example, 0 or
         * less gives 0秒, 45 gives 45秒, 120 gives 2分, 125 gives 2分5秒, and 3700 gives 61分40秒 because
         * hours are not split out.
         */
        private fun formatSeconds(seconds: Long): String {
            if (seconds <= 0L) return "0秒"
            if (seconds < 60L) return "${seconds}秒"
            val minutes = seconds / 60
            val rest = seconds % 60
            return if (rest == 0L) "${minutes}分" else "${minutes}分${rest}秒"
        }
    }
}
