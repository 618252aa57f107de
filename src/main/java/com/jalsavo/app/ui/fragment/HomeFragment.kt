/*
 * Builds the home screen: a header with search, download and history buttons, a horizontal
 * category tab list, and a ViewPager2 with one page per category. The categories LiveData from
 * HomeViewModel feeds both the tab adapter and the pager adapter, so tab positions and page
 * positions line up. Tapping a tab moves the pager, and swiping the pager highlights and scrolls
 * to the matching tab. The first page can jump to a category by its type id through
 * selectCategoryByTypeId.
 */
package com.jalsavo.app.ui.fragment

import app.adapter.CategoryTabAdapter
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.jalsavo.app.databinding.FragmentHomeBinding
import com.jalsavo.app.ui.activity.DownloadActivity
import com.jalsavo.app.ui.activity.MyListActivity
import com.jalsavo.app.ui.activity.SearchActivity
import com.jalsavo.app.ui.viewmodel.CategoryItem
import com.jalsavo.app.ui.viewmodel.HomeViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HomeFragment : Hilt_HomeFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so reading binding outside that window
     * throws.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!
    private val viewModel: HomeViewModel by viewModels()
    private lateinit var categoryAdapter: CategoryTabAdapter
    /**
     * Created on the first non-empty category list and dropped in onDestroyView, so a recreated
     * view gets a fresh adapter.
     */
    private var pagerAdapter: CategoryPagerAdapter? = null

    // Set while the pager is moved from code so its page callback does not re-sync the tab list
    private var isProgrammaticScroll = false

    inner class CategoryPagerAdapter : FragmentStateAdapter(this@HomeFragment) {
        private val items = mutableListOf<CategoryItem>()

        fun submitList(list: List<CategoryItem>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        /**
         * Page ids come from typeId, so FragmentStateAdapter can keep or discard existing page
         * fragments when submitList replaces the list; containsItem must use the same mapping.
         */
        override fun getItemId(position: Int): Long = items[position].typeId.toLong()

        override fun containsItem(itemId: Long): Boolean = items.any { it.typeId.toLong() == itemId }

        /**
         * An "All" item passes a null typeId. Only position 0 gets the banner and the callback
         * that selects a category tab; every other page gets null.
         */
        override fun createFragment(position: Int): Fragment {
            val item = items[position]
            return CategoryPageFragment.newInstance(
                typeId = if (item.isAll) null else item.typeId,
                showBanner = position == 0,
                onTypeClick = if (position == 0) {
                    { typeId -> selectCategoryByTypeId(typeId) }
                } else null
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        pagerAdapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pads the top and sides for the system bars but leaves the bottom at 0.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, 0)
            insets
        }

        bindClickListeners()
        setupCategoryList()
        setupCategoryPager()
        observeCategories()
        viewModel.loadData()
    }

    private fun bindClickListeners() {
        binding.searchInput.setOnClickListener { openSearch(it) }
        binding.btnDownload.setOnClickListener { openDownloads(it) }
        binding.btnHistory.setOnClickListener { openHistory(it) }
    }

    private fun setupCategoryList() {
        categoryAdapter = CategoryTabAdapter { category ->
            val position = categoryAdapter.snapshotTabs().indexOf(category)
            // Indices at or beyond the pager's item count are ignored, including every click
            // before the pager adapter exists, when the count is 0.
            if (position >= 0 && position < (pagerAdapter?.itemCount ?: 0)) {
                // The flag only covers page callbacks raised during this setCurrentItem call.
                isProgrammaticScroll = true
                binding.viewPagerCategory.setCurrentItem(position, true)
                isProgrammaticScroll = false
            }
        }
        binding.recyclerCategory.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = categoryAdapter
        }
    }

    private fun setupCategoryPager() {
        binding.viewPagerCategory.apply {
            // Keeps one page on each side of the current one alive.
            offscreenPageLimit = 1
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Only pager moves not flagged as programmatic, such as swipes, update the tab
                    // highlight and scroll the tab list.
                    if (!isProgrammaticScroll) {
                        categoryAdapter.setSelectedIndex(position)
                        binding.recyclerCategory.smoothScrollToPosition(position)
                    }
                }
            })
        }

    }

    private fun observeCategories() {
        viewModel.categories.observe(viewLifecycleOwner) { tabs ->
            categoryAdapter.submitList(tabs)
            // An empty list updates the tabs but leaves the pager and its adapter untouched.
            if (tabs.isNotEmpty()) {
                if (pagerAdapter == null) {
                    pagerAdapter = CategoryPagerAdapter()
                    pagerAdapter!!.submitList(tabs)
                    binding.viewPagerCategory.adapter = pagerAdapter
                } else {
                    pagerAdapter!!.submitList(tabs)
                }
            }
        }
    }

    private fun openSearch(view: View) {
        startActivity(Intent(requireContext(), SearchActivity::class.java))
    }

    private fun openDownloads(view: View) {
        startActivity(Intent(requireContext(), DownloadActivity::class.java))
    }

    private fun openHistory(view: View) {
        val intent = Intent(requireContext(), MyListActivity::class.java)
        // The "mode" extra set to "history" is passed to MyListActivity.
        intent.putExtra("mode", "history")
        startActivity(intent)
    }

    /**
     * For tabs [All, typeId 5, typeId 7] and typeId 7, the first non-"All" match is index 2. The
     * pager jumps there without animation. Because the flag suppresses the page callback, the tab
     * highlight and scroll are then applied directly. An id with no match gives -1 and nothing
     * changes.
     */
    fun selectCategoryByTypeId(typeId: Int) {
        val tabs = categoryAdapter.snapshotTabs()
        val index = tabs.indexOfFirst { !it.isAll && it.typeId == typeId }
        if (index >= 0 && index < (pagerAdapter?.itemCount ?: 0)) {
            isProgrammaticScroll = true
            binding.viewPagerCategory.setCurrentItem(index, false)
            isProgrammaticScroll = false
            categoryAdapter.setSelectedIndex(index)
            binding.recyclerCategory.smoothScrollToPosition(index)
        }
    }
}
