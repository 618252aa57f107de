/*
 * Shows a row of text chips with multi-selection. The caller owns all state: it calls submit with
 * the labels and the selected positions, and the adapter copies both and rebinds. A tap only
 * reports its position through onClick, so the highlighted chips change only when the caller
 * submits again.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.databinding.ItemFilterChipBinding

class FilterChipAdapter(
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<FilterChipAdapter.ChipViewHolder>() {

    private val items = mutableListOf<String>()
    private val selectedPositions = mutableSetOf<Int>()

    /**
     * Returns early when both the labels and the selection equal the current ones, which avoids a
     * full rebind on a repeated submit. Selected positions outside the label range are stored but
     * never match a row.
     */
    fun submit(newItems: List<String>, newSelectedPositions: Set<Int>) {
        val nextSelected = newSelectedPositions.toMutableSet()
        if (items == newItems && selectedPositions == nextSelected) return
        items.clear()
        items.addAll(newItems)
        selectedPositions.clear()
        selectedPositions.addAll(nextSelected)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val binding = ItemFilterChipBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ChipViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(items[position], selectedPositions.contains(position))
    }

    override fun getItemCount(): Int = items.size

    inner class ChipViewHolder(
        private val binding: ItemFilterChipBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                // NO_POSITION is skipped; it occurs when a tap lands while the row is being
                // removed or before its position is known.
                if (position != RecyclerView.NO_POSITION) {
                    onClick.invoke(position)
                }
            }
        }

        fun bind(label: String, selected: Boolean) {
            binding.tvChip.text = label
            // The text colour is set explicitly to match the selected flag, because bind is the
            // only place that applies selection to a recycled chip.
            binding.tvChip.isSelected = selected
            binding.tvChip.setTextColor(
                ContextCompat.getColor(
                    binding.root.context,
                    if (selected) ColorResources.chipTextSelected else ColorResources.chipTextNormal
                )
            )
        }
    }
}
