/*
 * Shows video items as a grid of covers with a name and optional remarks, and reports taps through
 * onItemClick. The adapter keeps its own mutable items list. submitList diffs that list against
 * the new one on the calling thread, replaces its contents, then dispatches the changes, so items
 * already holds the new data when RecyclerView asks for rows. Identity is vodId, and a content
 * change is any difference in equality.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.databinding.ItemVideoGridBinding
import com.jalsavo.app.ui.viewmodel.VideoItem

class VideoGridAdapter(
    private val showRemarks: Boolean = true,
    private val onItemClick: (VideoItem) -> Unit
) : RecyclerView.Adapter<VideoGridAdapter.VideoViewHolder>() {

    /**
     * Only submitList changes this list. Holders and getItemCount read it directly.
     */
    private val items = mutableListOf<VideoItem>()

    fun submitList(newItems: List<VideoItem>) {
        // The diff must run before clear. VideoDiffCallback holds this same list, so clearing
        // first would compare against an empty old list.
        val diffResult = DiffUtil.calculateDiff(VideoDiffCallback(items, newItems))
        items.clear()
        items.addAll(newItems)
        // Dispatching after the swap means moved and changed rows bind against the new contents.
        diffResult.dispatchUpdatesTo(this)
    }

    inner class VideoViewHolder(
        private val binding: ItemVideoGridBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.isClickable = true
            binding.root.isFocusable = true
            // Background, clickability and the listener are set once per holder rather than on
            // each bind.
            binding.root.background = binding.root.context.getDrawable(DrawableResources.itemBackground)
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                // The listener reads items at click time, so it reports whatever item the row
                // shows now. NO_POSITION means the row has been removed.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(items[position])
                }
            }
        }

        /**
         * The cover is decoded at 400 by 560 pixels, with the default cover shown while loading
         * and on failure. dontAnimate skips Glide's transition when recycled rows reload.
         */
        fun bind(item: VideoItem) {
            binding.tvName.text = item.name
            // 显示备注（剧集信息）
            binding.tvEpisodes.text = item.remarks
            // Remarks are hidden when this grid turns them off or when they are null or blank.
            binding.tvEpisodes.visibility = if (showRemarks && !item.remarks.isNullOrBlank()) View.VISIBLE else View.GONE

            // 加载图片
            Glide.with(binding.ivCover)
                .load(item.pic)
                .placeholder(DrawableResources.coverDefault)
                .error(DrawableResources.coverDefault)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
                .override(400, 560)
                .into(binding.ivCover)
        }
    }

    private class VideoDiffCallback(
        private val oldList: List<VideoItem>,
        private val newList: List<VideoItem>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // The same vodId marks the same video, so an edit to one item becomes a change rather
            // than a remove plus an insert.
            return oldList[oldItemPosition].vodId == newList[newItemPosition].vodId
        }
        
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Any difference under equals rebinds the row.
            return oldList[oldItemPosition] == newList[newItemPosition]
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val binding = ItemVideoGridBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return VideoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
