/*
 * Runs keyword search over videos and shows the results in a tab-per-category pager, with a
 * hot-word grid and a saved search history shown while no search is active. A search starts from
 * the text box, a hot word or a history chip. It sets the pending keyword, shows the loading state
 * and calls the view model. The view model's results, loading and error observers then pick which
 * section is visible. The flags and the cached result list are shared by every handler, so each
 * entry point resets them in the same order. Categories begin as a fixed list and are replaced
 * once the repository returns the real category tree, which rebuilds the pager adapter and the
 * tabs.
 */
package com.jalsavo.app.ui.activity

import app.adapter.SearchPageAdapter
import app.adapter.WordAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivitySearchBinding
import com.jalsavo.app.ui.viewmodel.SearchViewModel
import com.jalsavo.app.ui.viewmodel.VideoItem
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.ConfirmDialog
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.json.JSONArray

@AndroidEntryPoint
class SearchActivity : Hilt_SearchActivity() {

    @Inject lateinit var videoRepository: VideoRepository

    private val viewModel: SearchViewModel by viewModels()
    private lateinit var binding: ActivitySearchBinding
    private lateinit var pagerAdapter: SearchPageAdapter
    private lateinit var hotAdapter: WordAdapter
    /**
     * Keyword of the search in progress; it is saved to history and cleared only when a non-empty
     * result arrives, so retry can reuse it after an empty or failed search.
     */
    private var keyword: String? = null
    /**
     * True once a search has returned, empty or not; while false, tabs stay disabled and locked to
     * the first category.
     */
    private var searchDone = false
    private var tabMediator: TabLayoutMediator? = null
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null
    /**
     * Copy of the latest non-empty results, kept so they can be resubmitted when the pager adapter
     * is rebuilt after categories load.
     */
    private val resultList = mutableListOf<VideoItem>()

    private val searchHistory = mutableListOf<String>()
    private var historyExpanded = false
    /**
     * Collapsed history keeps this many rows of chips; the cut happens in trimHistoryRows after
     * layout.
     */
    private val maxHistoryRows = 2
    private var categories: List<String> = listOf("全部", "电影", "连续剧", "综艺", "动漫")
    // 分类映射：分类名 → 匹配的关键词列表
    private var categoryMap: Map<String, List<String>?> = mapOf(
        "全部" to null,
        "电影" to listOf("电影"),
        "连续剧" to listOf("连续剧", "剧集", "国产剧", "港剧", "日剧", "韩剧", "美剧", "泰剧", "台剧", "英剧", "新加坡剧", "其它剧"),
        "综艺" to listOf("综艺"),
        "动漫" to listOf("动漫", "动画")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnBack.setOnClickListener {
            // With results or tabs on screen, back returns to the hot section instead of closing
            // the activity.
            if (searchDone || binding.tabCategory.visibility == View.VISIBLE) {
                binding.etSearch.setText("")
                showHotSection()
            } else {
                finish()
            }
        }

        binding.btnSearchText.setOnClickListener { performSearch() }

        // The adapter receives categories and categoryMap only through its constructor, so
        // loadCategories must build a new one when they change.
        pagerAdapter = SearchPageAdapter(categories, categoryMap) { video ->
            PlayerActivity.launch(this, video.vodId)
        }
        binding.viewpagerResult.adapter = pagerAdapter

        // 从 API 动态加载实际分类
        loadCategories()

        hotAdapter = WordAdapter { searchKeyword(it) }
        binding.recyclerHot.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerHot.adapter = hotAdapter

        binding.btnToggleHistory.setOnClickListener {
            historyExpanded = !historyExpanded
            binding.btnToggleHistory.text = if (historyExpanded) "收起" else "展开"
            renderHistory()
        }

        binding.btnClearHistory.setOnClickListener { showClearHistoryDialog() }

        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) { performSearch(); true } else false
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Emptying the box, by typing or by the back button, resets all search state to the
            // hot section.
            override fun afterTextChanged(s: Editable?) { if (s.isNullOrBlank()) showHotSection() }
        })

        viewModel.results.observe(this) { list ->
            // Results with no pending keyword belong to a search that was abandoned.
            if (keyword == null) return@observe
            binding.progressLoading.visibility = View.GONE
            if (list.isNotEmpty()) {
                // Only searches that found something are recorded in history.
                keyword?.let { saveKeywordToHistory(it) }
                keyword = null
                // 始终用全部结果（重置 tab）
                resultList.clear()
                resultList.addAll(list)
                searchDone = true
                // 重置到"全部"分类
                binding.tabCategory.getTabAt(0)?.select()
                binding.viewpagerResult.setCurrentItem(0, false)
                binding.tabCategory.isEnabled = true
                pagerAdapter.submitResults(list)
                binding.viewpagerResult.visibility = View.VISIBLE
                binding.layoutEmptyCategory.visibility = View.GONE
                // The full refresh is posted so it runs after the tab and page reset above have
                // been handled.
                binding.viewpagerResult.post {
                    pagerAdapter.notifyDataSetChanged()
                }
            } else {
                searchDone = true
                binding.tabCategory.isEnabled = true
                binding.viewpagerResult.visibility = View.GONE
                // 仅在非网络错误时显示空状态
                if (viewModel.hasError.value != true) binding.layoutEmptyCategory.visibility = View.VISIBLE
            }
        }

        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                binding.progressLoading.visibility = View.VISIBLE
                binding.viewpagerResult.visibility = View.GONE
                binding.layoutEmptyCategory.visibility = View.GONE
                binding.layoutError.visibility = View.GONE
            } else {
                binding.progressLoading.visibility = View.GONE
            }
        }

        viewModel.hasError.observe(this) { hasError ->
            if (hasError) {
                binding.layoutError.visibility = View.VISIBLE
                binding.viewpagerResult.visibility = View.GONE
                binding.layoutEmptyCategory.visibility = View.GONE
                binding.progressLoading.visibility = View.GONE
            } else {
                binding.layoutError.visibility = View.GONE
            }
        }

        binding.btnRetry.setOnClickListener {
            // Retries the pending keyword if there is one, otherwise falls back to the trimmed
            // text in the box; an empty box does nothing.
            keyword?.let { viewModel.search(it) }
                ?: run {
                    val kw = binding.etSearch.text.trim().toString()
                    if (kw.isNotEmpty()) { keyword = kw; viewModel.search(kw) }
                }
        }

        setupTabs()
        loadHistory()
        loadRecommendations()
    }

    /**
     * On failure or an empty reply the default categories stay in use; exceptions are swallowed.
     */
    private fun loadCategories() {
        lifecycleScope.launch {
            try {
                val resp = videoRepository.getCategories().getOrNull()
                val allCats = resp?.data ?: emptyList()
                if (allCats.isNotEmpty()) {
                    // 取顶级分类（typePid == 0），按 typeSort 升序排
                    val topCats = allCats.filter { it.typePid == 0 }
                        .sortedBy { it.typeSort }
                    // 构建分类名列表
                    categories = listOf("全部") + topCats.map { it.typeName }
                    // 构建映射：顶级分类名 → [自身+子分类key]
                    val newMap = mutableMapOf<String, List<String>?>()
                    newMap["全部"] = null
                    for (cat in topCats) {
                        val children = allCats.filter { it.typePid == cat.typeId }
                        // 用分类名 + 子分类名作为匹配 key
                        val keys = mutableListOf(cat.typeName)
                        keys.addAll(children.map { it.typeName })
                        newMap[cat.typeName] = keys
                    }
                    categoryMap = newMap.toMap()

                    // 先保存已有结果
                    val cached = resultList.toList()

                    // 重新创建 pagerAdapter
                    pagerAdapter = SearchPageAdapter(categories, categoryMap) { video ->
                        PlayerActivity.launch(this@SearchActivity, video.vodId)
                    }
                    // Swapping the adapter drops its pages, so the cached results are submitted
                    // again below and setupTabs rebinds the tabs to the new adapter.
                    binding.viewpagerResult.adapter = pagerAdapter
                    // 重建 TabLayout
                    setupTabs()

                    // 恢复缓存数据
                    if (cached.isNotEmpty()) {
                        pagerAdapter.submitResults(cached)
                    }
                }
            } catch (_: Exception) { }
        }
    }

    private fun loadRecommendations() {
        lifecycleScope.launch {
            try {
                val videos = videoRepository.getDayRankRecommendations(null) ?: emptyList()
                // Hot words are the names of the day-rank videos, blanks dropped, duplicates
                // removed and cut to ten; an empty outcome leaves the grid unchanged.
                val words = videos.mapNotNull { it.vodName?.takeIf { n -> n.isNotBlank() } }
                    .distinct()
                    .take(10)
                if (words.isNotEmpty()) hotAdapter.submitList(words)
            } catch (_: Exception) { }
        }
    }

    private fun loadHistory() {
        val prefs = getSharedPreferences("search_history", Context.MODE_PRIVATE)
        // History is stored as a JSON array string; a missing value is read as an empty array.
        val jsonStr = prefs.getString("keywords", "[]") ?: "[]"
        searchHistory.clear()
        try {
            val arr = JSONArray(jsonStr)
            // If the JSON is malformed, entries parsed before the exception are kept and the rest
            // are dropped.
            for (i in 0 until arr.length()) searchHistory.add(arr.getString(i))
        } catch (_: Exception) { }

        if (searchHistory.isNotEmpty()) {
            binding.layoutHistory.visibility = View.VISIBLE
            historyExpanded = false
            binding.btnToggleHistory.text = "展开"
            renderHistory()
            updateToggleButton()
        } else {
            binding.layoutHistory.visibility = View.GONE
        }
    }

    private fun performSearch() {
        val kw = binding.etSearch.text.trim().toString()
        if (kw.isNotEmpty()) {
            keyword = kw
            showLoading()
            resultList.clear()
            // Clearing the adapter and resetting the flag before the call means stale results
            // never show while loading.
            pagerAdapter.submitResults(emptyList())
            searchDone = false
            // 重置 tab 选中到第一个
            binding.tabCategory.getTabAt(0)?.select()
            viewModel.search(kw)
        }
    }

    private fun searchKeyword(kw: String) {
        // The keyword is non-blank, so setting the text does not trigger the hot-section reset in
        // the text watcher.
        binding.etSearch.setText(kw)
        binding.etSearch.clearFocus()
        keyword = kw
        showLoading()
        resultList.clear()
        pagerAdapter.submitResults(emptyList())
        searchDone = false
        binding.tabCategory.getTabAt(0)?.select()
        viewModel.search(kw)
    }

    private fun renderHistory() {
        binding.flowHistory.removeAllViews()
        val inflater = LayoutInflater.from(this)
        for (kw in searchHistory) {
            val chip = inflater.inflate(R.layout.item_search_history, binding.flowHistory, false)
            chip.findViewById<TextView>(R.id.tvTag).text = kw
            chip.setOnClickListener { searchKeyword(kw) }
            binding.flowHistory.addView(chip)
        }
        // 收起时在布局完成后裁剪超出行数的标签
        if (!historyExpanded && searchHistory.size > 4) {
            // Posted because chip positions are only known after the flow layout has measured its
            // new children.
            binding.flowHistory.post { trimHistoryRows() }
        }
    }

    private fun saveKeywordToHistory(kw: String) {
        val prefs = getSharedPreferences("search_history", Context.MODE_PRIVATE)
        // Moves a repeated keyword to the front rather than adding a duplicate; for example saving
        // b into [a, b, c] gives [b, a, c].
        searchHistory.remove(kw)
        searchHistory.add(0, kw)
        // Caps history at ten entries, dropping the oldest from the end.
        while (searchHistory.size > 10) searchHistory.removeAt(searchHistory.lastIndex)

        val arr = JSONArray()
        for (item in searchHistory) arr.put(item)
        // apply() writes the preference asynchronously; the in-memory list is already updated.
        prefs.edit().putString("keywords", arr.toString()).apply()

        // 重置展开状态，重新渲染
        historyExpanded = false
        binding.btnToggleHistory.text = "展开"
        renderHistory()
        updateToggleButton()
        binding.layoutHistory.visibility = View.VISIBLE
    }

    private fun setupTabs() {
        // Runs again after categories load, so the old tabs, mediator and listener are removed
        // first to avoid duplicates.
        binding.tabCategory.removeAllTabs()
        for (cat in categories) binding.tabCategory.addTab(binding.tabCategory.newTab().setText(cat))
        binding.tabCategory.setTabTextColors(0xFF999999.toInt(), 0xFF1A1A1A.toInt())

        tabMediator?.detach()
        // The mediator binds each tab to the pager page at the same position and labels it with
        // categories[pos].
        tabMediator = TabLayoutMediator(binding.tabCategory, binding.viewpagerResult) { tab, pos ->
            tab.setText(categories[pos])
        }
        tabMediator?.attach()

        tabSelectedListener?.let { binding.tabCategory.removeOnTabSelectedListener(it) }
        tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // 未搜索时固定在第一个分类
                if (!searchDone) binding.tabCategory.getTabAt(0)?.select()
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        }
        binding.tabCategory.addOnTabSelectedListener(tabSelectedListener!!)

        // Tabs can only be used once a search has returned.
        binding.tabCategory.isEnabled = searchDone
    }

    private fun showClearHistoryDialog() {
        ConfirmDialog.Builder(this)
            .setTitle("清空搜索记录")
            .setMessage("确定要清空全部搜索记录吗？")
            .setConfirmText("确定").setCancelText("取消")
            .setOnConfirm { clearSearchHistory() }
            .show()
    }

    private fun clearSearchHistory() {
        val prefs = getSharedPreferences("search_history", Context.MODE_PRIVATE)
        // An empty JSON array is written, so the next loadHistory finds no entries and hides the
        // section.
        prefs.edit().putString("keywords", "[]").apply()
        searchHistory.clear()
        binding.flowHistory.removeAllViews()
        binding.layoutHistory.visibility = View.GONE
        binding.btnToggleHistory.visibility = View.GONE
    }

    /**
     * Puts every flag and view back to the no-search state; the first tab is reselected while
     * searchDone is false.
     */
    private fun showHotSection() {
        keyword = null
        searchDone = false
        resultList.clear()
        pagerAdapter.submitResults(emptyList())
        binding.layoutHot.visibility = View.VISIBLE
        binding.tabCategory.visibility = View.GONE
        binding.tabCategory.isEnabled = false
        binding.tabCategory.getTabAt(0)?.select()
        binding.tabCategory.setScrollPosition(0, 0f, true)
        binding.viewpagerResult.visibility = View.GONE
        binding.layoutEmptyCategory.visibility = View.GONE
        binding.progressLoading.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
    }

    /**
     * Tabs stay visible but disabled until the observers report a result.
     */
    private fun showLoading() {
        binding.layoutHot.visibility = View.GONE
        binding.tabCategory.visibility = View.VISIBLE
        binding.tabCategory.isEnabled = false  // 搜索中禁用分类切换
        binding.viewpagerResult.visibility = View.GONE
        binding.layoutEmptyCategory.visibility = View.GONE
        binding.layoutError.visibility = View.GONE
        binding.progressLoading.visibility = View.VISIBLE
    }

    /** 裁剪 flowHistory 中超过 maxHistoryRows 的标签 */
    private fun trimHistoryRows() {
        val historyFlow = binding.flowHistory
        val count = historyFlow.childCount
        var currentRow = 0
        var lastTop: Float = 0f

        for (i in 0 until count) {
            val child = historyFlow.getChildAt(i)
            if (child.visibility == View.GONE) continue
            // 新行检测
            val isNewRow = child.top >= child.height + lastTop
            // Example with 40px chips at tops 0, 48 and 96: 0 is not a new row, 48 is row 1, and
            // 96 is a new row while on row 1, so it and everything after it is removed.
            if (isNewRow && currentRow >= maxHistoryRows - 1) {
                // 移除此标签及之后所有标签
                historyFlow.removeViews(i, historyFlow.childCount - i)
                // removeViews changes childCount, so the loop must stop here.
                return
            }
            if (isNewRow) {
                currentRow++
                lastTop = child.top.toFloat()
            }
        }
    }

    /** 根据历史记录数量决定是否显示展开/收起按钮 */
    private fun updateToggleButton() {
        // With four or fewer entries the list is never trimmed, so no toggle is needed.
        if (searchHistory.size > 4) {
            // 超过 4 个标签才显示按钮
            binding.btnToggleHistory.visibility = View.VISIBLE
            binding.btnToggleHistory.text = if (historyExpanded) "收起" else "展开"
        } else {
            binding.btnToggleHistory.visibility = View.GONE
        }
    }
}
