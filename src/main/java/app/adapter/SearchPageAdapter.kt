/*
 * Builds one page per category name, and each page holds its own RankListAdapter of search results
 * filtered for that category. The page adapters persist in pageLists across holder recycling,
 * while holders tracks only the holders that are currently bound. submitResults marks every
 * existing page stale and refreshes the bound ones at once. Unbound pages refilter on their next
 * bind, and otherwise reuse their saved empty flag.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.ui.viewmodel.VideoItem
import com.jalsavo.app.databinding.ItemSearchPageBinding

class SearchPageAdapter(
    private val categories: List<String>,
    private val categoryTypeMap: Map<String, List<String>?>,
    private val onClick: (VideoItem) -> Unit
) : RecyclerView.Adapter<SearchPageAdapter.SearchPageViewHolder>() {

    private var items: List<VideoItem> = emptyList()
    private val pageLists = mutableMapOf<Int, RankListAdapter>()
    private val holders = mutableMapOf<Int, SearchPageViewHolder>()
    private val stalePages = mutableSetOf<Int>()
    private val emptyFlags = mutableMapOf<Int, Boolean>()

    // Page 0 and the "全部" tab show all results; other tabs match by type or class
    private fun filterItems(page: Int): List<VideoItem> {
        // A page index past the end of categories falls back to the all tab.
        val tag = categories.getOrNull(page) ?: "全部"
        return if (page > 0 && tag != "全部") {
            // Without a mapping, the tag itself is the only type. For example, if tag A maps to
            // [A, B], the page keeps items whose type or vodClass is A or B.
            val mappedTypes = categoryTypeMap[tag] ?: listOf(tag)
            items.filter { item ->
                mappedTypes.any { type -> item.type == type || item.vodClass == type }
            }
        } else {
            items
        }
    }

    inner class SearchPageViewHolder(
        private val binding: ItemSearchPageBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private var page = -1

        fun bind(p: Int) {
            page = p
            // The holder is registered so submitResults can refresh this page while it is on
            // screen.
            holders[p] = this
            val listAdapter = pageLists.getOrPut(p) {
                RankListAdapter(onClick).also {
                    // A newly created adapter is marked stale so that the check below fills it on
                    // its first bind.
                    stalePages.add(p)
                }
            }

            binding.recyclerPage.layoutManager = LinearLayoutManager(binding.root.context)
            binding.recyclerPage.adapter = listAdapter

            // remove returns true only for a stale page, so refiltering happens only after
            // creation or new results. Otherwise the saved empty state is reapplied.
            if (stalePages.remove(p)) {
                refreshPage()
            } else {
                setEmptyState(emptyFlags[p] ?: false)
            }
        }

        fun refreshPage() {
            // page is -1 until bind has run.
            if (page < 0) return
            val adapter = pageLists[page] ?: return
            val filtered = filterItems(page)
            adapter.submitList(filtered)
            stalePages.remove(page)
            emptyFlags[page] = filtered.isEmpty()
            setEmptyState(filtered.isEmpty())
        }

        fun setEmptyState(isEmpty: Boolean) {
            binding.recyclerPage.visibility = if (isEmpty) View.GONE else View.VISIBLE
            binding.layoutPageEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
    }

    override fun onBindViewHolder(holder: SearchPageViewHolder, i: Int) {
        holder.bind(i)
    }

    override fun getItemCount() = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchPageViewHolder {
        val binding = ItemSearchPageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SearchPageViewHolder(binding)
    }

    override fun onViewRecycled(holder: SearchPageViewHolder) {
        super.onViewRecycled(holder)
        // The entry is removed by identity so a recycled holder is not refreshed for a page it no
        // longer shows. The page's adapter stays in pageLists.
        holders.entries.removeIf { it.value === holder }
    }

    fun submitResults(results: List<VideoItem>) {
        items = results
        // Pages with no bound holder stay stale until they are bound again.
        stalePages.addAll(pageLists.keys)
        holders.values.forEach { it.refreshPage() }
    }
}
