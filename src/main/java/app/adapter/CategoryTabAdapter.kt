/*
 * Shows a row of category tabs in which one selected tab is styled by colour, fake bold text and a
 * visible indicator. A tap moves the selection through setSelectedIndex and then passes the tapped
 * CategoryItem to onClick. submitList replaces the tabs and resets the selection to the first one.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ColorResources
import com.jalsavo.app.ui.viewmodel.CategoryItem
import com.jalsavo.app.databinding.ItemCategoryTabBinding

class CategoryTabAdapter(
    private val onClick: (CategoryItem) -> Unit
) : RecyclerView.Adapter<CategoryTabAdapter.CategoryTabViewHolder>() {

    private val tabs = mutableListOf<CategoryItem>()
    /**
     * This is a display position in tabs. When tabs is empty it stays 0, which has no effect
     * because no row is bound.
     */
    private var selectedIndex = 0

    /**
     * It returns a copy, so callers cannot change the adapter's list through it.
     */
    fun snapshotTabs(): List<CategoryItem> = tabs.toList()

    inner class CategoryTabViewHolder(
        private val binding: ItemCategoryTabBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    setSelectedIndex(pos)
                    onClick(tabs[pos])
                }
            }
        }

        fun bind(tab: CategoryItem, selected: Boolean) {
            binding.tvName.text = tab.typeName
            binding.tvName.setTextColor(
                if (selected) binding.root.context.getColor(ColorResources.selectedText)
                else binding.root.context.getColor(ColorResources.normalText)
            )
            binding.tvName.paint.isFakeBoldText = selected
            binding.indicator.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    fun setSelectedIndex(index: Int) {
        // Only the old and new rows rebind, and choosing the current tab again does nothing. For
        // example, moving from 0 to 3 calls notifyItemChanged(0) and then notifyItemChanged(3).
        if (index == selectedIndex) return
        val oldIndex = selectedIndex
        selectedIndex = index
        notifyItemChanged(oldIndex)
        notifyItemChanged(index)
    }

    override fun onBindViewHolder(holder: CategoryTabViewHolder, i: Int) {
        holder.bind(tabs[i], i == selectedIndex)
    }

    override fun getItemCount() = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryTabViewHolder {
        val binding = ItemCategoryTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CategoryTabViewHolder(binding)
    }

    fun submitList(list: List<CategoryItem>) {
        tabs.clear()
        tabs.addAll(list)
        // The selection is reset because the old index could point past the end of the new list.
        selectedIndex = 0
        notifyDataSetChanged()
    }
}
