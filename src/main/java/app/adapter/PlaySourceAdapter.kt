/*
 * Lists play sources in descending playerInfo sort order while remembering each source's index in
 * the constructor list. Selection, highlighting and onClick all use that original index rather
 * than the displayed position. A tap selects the source and reports its original index. The
 * selected source and the highlighted sources each get their own background and text colour.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.PlaySource
import com.jalsavo.app.databinding.ItemSourceBinding

class PlaySourceAdapter(
    sources: List<PlaySource>,
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<PlaySourceAdapter.PlaySourceViewHolder>() {

    /**
     * This pairs a source with its position in the constructor list, which remains its identity
     * after sorting.
     */
    private data class IndexedSource(val originalIndex: Int, val source: PlaySource)

    // Orders sources by descending player sort value
    private class SourceSortComparator : Comparator<IndexedSource> {
        override fun compare(o1: IndexedSource, o2: IndexedSource): Int {
            // A missing playerInfo counts as 0. For example, sorts 5, null and 9 display as 9, 5,
            // null, and because sortedWith is stable, equal values keep their constructor order.
            return compareValues(o2.source.playerInfo?.sort ?: 0, o1.source.playerInfo?.sort ?: 0)
        }
    }

    private val items = sources.mapIndexed { index, ps -> IndexedSource(index, ps) }
        .sortedWith(SourceSortComparator())
    /**
     * This holds an original index, so 0 means the first source passed in, which may not be the
     * first row shown.
     */
    private var selectedIndex = 0
    /**
     * It holds the original indices drawn in the highlight colour when they are not selected.
     */
    private var highlighted = emptySet<Int>()

    inner class PlaySourceViewHolder(
        private val binding: ItemSourceBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // The display position is converted to the original index before selecting and
                    // reporting.
                    val originalIndex = items[pos].originalIndex
                    setSelectedIndex(originalIndex)
                    onClick(originalIndex)
                }
            }
        }

        fun bind(source: PlaySource, index: Int, selected: Boolean, isHighlighted: Boolean) {
            binding.tvSource.text = source.displayName(index)
            // Selection takes precedence, so an index that is both selected and highlighted shows
            // the selected style.
            when {
                selected -> {
                    binding.root.setBackgroundResource(DrawableResources.bgSourceSelected)
                    binding.tvSource.setTextColor(binding.root.context.getColor(ColorResources.selectedText))
                }
                isHighlighted -> {
                    binding.root.setBackgroundResource(DrawableResources.bgSourceNormal)
                    binding.tvSource.setTextColor(binding.root.context.getColor(ColorResources.highlightText))
                }
                else -> {
                    binding.root.setBackgroundResource(DrawableResources.bgSourceNormal)
                    binding.tvSource.setTextColor(binding.root.context.getColor(ColorResources.normalText))
                }
            }
        }
    }

    fun setSelectedIndex(originalIndex: Int) {
        if (originalIndex == selectedIndex) return
        selectedIndex = originalIndex
        // A full rebind is used because the display position of the previous selection is not
        // looked up.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PlaySourceViewHolder, i: Int) {
        val item = items[i]
        holder.bind(item.source, item.originalIndex, item.originalIndex == selectedIndex, item.originalIndex in highlighted)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaySourceViewHolder {
        val binding = ItemSourceBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlaySourceViewHolder(binding)
    }
}
