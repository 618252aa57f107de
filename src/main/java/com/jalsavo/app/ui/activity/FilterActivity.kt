/*
 * Shows a filter screen with horizontal chip rows for sub-class, year, area, language and order,
 * above a three-column grid of videos. Each chip tap goes to a FilterViewModel select method. The
 * activity observes the view model's state and re-submits every row and the grid on each update.
 * Paging starts from the grid's scroll listener and from a post after each settled state, both
 * through loadMoreIfNeeded, where the isLoadingMore flag blocks duplicate requests.
 */
package com.jalsavo.app.ui.activity

import app.adapter.FilterChipAdapter
import app.adapter.VideoGridAdapter
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalsavo.app.databinding.ActivityFilterBinding
import com.jalsavo.app.ui.viewmodel.FilterViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FilterActivity : Hilt_FilterActivity() {

    private lateinit var binding: ActivityFilterBinding
    private val viewModel: FilterViewModel by viewModels()

    private val classAdapter    = FilterChipAdapter { viewModel.selectClass(it) }
    private val yearAdapter     = FilterChipAdapter { viewModel.selectYear(it) }
    private val areaAdapter     = FilterChipAdapter { viewModel.selectArea(it) }
    private val langAdapter     = FilterChipAdapter { viewModel.selectLang(it) }
    private val orderAdapter    = FilterChipAdapter { viewModel.selectOrder(it) }
    private val resultAdapter   = VideoGridAdapter { PlayerActivity.launch(this, it.vodId) }
    /**
     * Set before calling loadMore and then overwritten from state.loadingMore on every state
     * update, so scroll events that arrive before the next state cannot start a second load.
     */
    private var isLoadingMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilterBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing or non-positive extra becomes null, so init receives null rather than 0.
        val typeId   = intent.getIntExtra("type_id", 0).takeIf { it > 0 }
        val typeName = intent.getStringExtra("type_name")
        binding.tvTitle.text = if (!typeName.isNullOrBlank()) "$typeName · 筛选" else "筛选"

        binding.btnBack.setOnClickListener  { finish() }
        binding.btnReset.setOnClickListener {
            viewModel.reset()
        }

        setupChipRecycler(binding.recyclerChipClass, classAdapter)
        setupChipRecycler(binding.recyclerChipYear,  yearAdapter)
        setupChipRecycler(binding.recyclerChipArea,  areaAdapter)
        setupChipRecycler(binding.recyclerChipLang,  langAdapter)
        setupChipRecycler(binding.recyclerChipOrder, orderAdapter)

        binding.recyclerResult.layoutManager = GridLayoutManager(this, 3)
        binding.recyclerResult.adapter = resultAdapter
        binding.recyclerResult.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Only a downward scroll can bring the end of the list closer, so upward scrolls,
                // horizontal-only scrolls and scrolls during a load are ignored.
                if (dy <= 0 || isLoadingMore) return
                loadMoreIfNeeded()
            }
        })

        observeState()
        viewModel.init(typeId)
    }

    private fun setupChipRecycler(recycler: RecyclerView, adapter: FilterChipAdapter) {
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = adapter
        recycler.setHasFixedSize(true)
    }

    private fun observeState() {
        viewModel.state.observe(this) { state ->
            // Sub-class row
            if (state.subCategories.isNotEmpty()) {
                binding.layoutRowClass.visibility = View.VISIBLE
                val items = listOf("全部") + state.subCategories.map { it.typeName }
                // indexOfFirst gives -1 when no sub-category matches, for example when nothing is
                // selected, so adding one maps that case to chip 0, the leading "全部" entry; a
                // match at position 2 becomes chip 3.
                val selectedIdx = state.subCategories.indexOfFirst { it.typeId == state.selectedClassId } + 1
                classAdapter.submit(items, setOf(selectedIdx))
            } else {
                binding.layoutRowClass.visibility = View.GONE
            }

            // Index 0 is the leading "全部" entry, so matches are shifted by one
            fun buildSelection(list: List<String>, value: String?): Set<Int> {
                // For years ["2024", "2023"] with "2023" selected this yields {2}; a null or
                // unlisted value selects chip 0.
                return setOf(if (value != null && list.contains(value)) list.indexOf(value) + 1 else 0)
            }

            yearAdapter.submit(listOf("全部") + state.years, buildSelection(state.years, state.selectedYear))
            areaAdapter.submit(listOf("全部") + state.areas, buildSelection(state.areas, state.selectedArea))
            langAdapter.submit(listOf("全部") + state.langs, buildSelection(state.langs, state.selectedLang))
            val orderList = listOf("最新", "最热", "评分")
            // The order row has no "全部" entry, so indices map straight to the three labels; any
            // other value, including null, selects the first.
            val orderIdx  = when (state.selectedOrder) {
                "hot" -> 1; "score" -> 2; else -> 0
            }
            orderAdapter.submit(orderList, setOf(orderIdx))

            resultAdapter.submitList(state.videos)
            binding.progressBar.visibility    = if (state.loading)     View.VISIBLE else View.GONE
            binding.progressMore.visibility   = if (state.loadingMore) View.VISIBLE else View.GONE
            binding.tvEmpty.visibility        = if (state.empty && !state.loading) View.VISIBLE else View.GONE
            isLoadingMore = state.loadingMore
            // The check runs again after layout, so a page too short to fill the grid still pulls
            // the next page. Such a page cannot scroll, so onScrolled would never fire.
            if (!state.loadingMore && !state.loading && !state.empty) {
                binding.recyclerResult.post { loadMoreIfNeeded() }
            }
        }
    }

    private fun loadMoreIfNeeded() {
        if (isLoadingMore) return
        val layoutManager = binding.recyclerResult.layoutManager as? GridLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // Loads when the last visible item is within six of the end, which is two rows of this
        // grid. With 30 items, position 24 or later triggers a load.
        if (lastVisible >= layoutManager.itemCount - 6) {
            isLoadingMore = true
            // If loadMore returns false, the flag is cleared at once so later scrolls can try
            // again. Otherwise it stays set until a state arrives with loadingMore false.
            if (!viewModel.loadMore()) {
                isLoadingMore = false
            }
        }
    }
}
