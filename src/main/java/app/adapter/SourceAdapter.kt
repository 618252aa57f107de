/*
 * Shows play sources in a list sorted by playerInfo.sort from highest to lowest. Clicks and the
 * selection still use each source's index in the list that was passed in. indexedSources is built
 * once in the constructor, so the adapter does not follow later changes, and new sources or a new
 * selection need a new adapter. highlightActive picks which set of colours marks the selected row.
 */
package app.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.data.model.PlaySource
import com.jalsavo.app.databinding.ItemSourceBottomBinding

/**
 * 播放源列表适配器
 */
class SourceAdapter(
    sources: List<PlaySource>,
    private val selectedIndex: Int,
    private val highlightActive: Boolean = false,
    private val onSourceClick: (Int) -> Unit
) : RecyclerView.Adapter<SourceAdapter.SourceViewHolder>() {

    // 预处理：添加原始index并按sort降序排序
    private data class IndexedSource(val originalIndex: Int, val source: PlaySource)

    /**
     * Pairs each source with its input index before sorting. sortedWith is stable, so equal sort
     * values keep input order: sort values [1, 5, 5] give originals [1, 2, 0].
     */
    private val indexedSources: List<IndexedSource> = sources
        .mapIndexed { index, source -> IndexedSource(index, source) }
        .sortedWith(PlayerSortComparator())

    /**
     * Comparing b before a gives descending order. A missing playerInfo or sort counts as 0.
     */
    private class PlayerSortComparator : Comparator<IndexedSource> {
        override fun compare(
            a: IndexedSource,
            b: IndexedSource
        ): Int = compareValues(b.source.playerInfo?.sort ?: 0, a.source.playerInfo?.sort ?: 0)
    }

    inner class SourceViewHolder(
        private val binding: ItemSourceBottomBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // Maps the tapped row back to its input index, so with the order above a tap on
                // row 0 reports 1.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onSourceClick(indexedSources[pos].originalIndex)
                }
            }
        }

        /**
         * displayIndex is the sorted row position handed to displayName. isSelected is decided by
         * the caller from the input index.
         */
        fun bind(source: PlaySource, displayIndex: Int, isSelected: Boolean) {
            binding.tvSourceName.text = source.displayName(displayIndex)
            // A source with no episodes shows 暂无剧集 instead of a count of 0.
            binding.tvSourceCount.text = if (source.episodes.isNotEmpty()) "${source.episodes.size}集" else "暂无剧集"

            val ctx = binding.root.context
            // 根据不同场景设置颜色
            if (highlightActive) {
                binding.tvSourceName.setTextColor(ctx.getColor(if (isSelected) ColorResources.sourceSelectedHighlight else ColorResources.sourceNameHighlight))
                binding.tvSourceCount.setTextColor(ctx.getColor(if (isSelected) ColorResources.sourceSelectedHighlight else ColorResources.sourceCountUnselected))
            } else {
                binding.tvSourceName.setTextColor(ctx.getColor(if (isSelected) ColorResources.sourceSelected else ColorResources.sourceNameUnselected))
                binding.tvSourceCount.setTextColor(ctx.getColor(if (isSelected) ColorResources.sourceSelected else ColorResources.sourceCountUnselected))
            }

            binding.tvSourceName.setTypeface(null, if (isSelected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceViewHolder {
        val binding = ItemSourceBottomBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return SourceViewHolder(binding)
    }

    override fun getItemCount(): Int = indexedSources.size

    override fun onBindViewHolder(holder: SourceViewHolder, position: Int) {
        val item = indexedSources[position]
        // Selection compares input indexes, so selectedIndex must be an index into the list that
        // was passed in, not a row position.
        holder.bind(item.source, position, item.originalIndex == selectedIndex)
    }
}
