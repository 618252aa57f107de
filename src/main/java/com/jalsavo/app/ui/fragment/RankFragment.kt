/*
 * Shows the ranking screen as four swipeable tabs, each a RankListFragment built for one ranking
 * type and the currently chosen category. The category id and its label survive recreation through
 * the instance-state Bundle and are restored before the pager is built, so the first pages already
 * use them. Picking a category in the dialog replaces the pager adapter, which rebuilds the pages
 * with the new id. Becoming visible starts the one-time category load and retries the current page
 * if its list is empty and it is not loading.
 */
package com.jalsavo.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import dialog.CategoryPickerDialog
import com.google.android.material.tabs.TabLayoutMediator
import com.jalsavo.app.databinding.FragmentRankBinding
import com.jalsavo.app.ui.viewmodel.HomeViewModel
import com.jalsavo.app.ui.viewmodel.RankViewModel
import dagger.hilt.android.AndroidEntryPoint

/**
 * 排行榜页: 日/周/月/总榜四个 Tab, 各 Tab 由 createFragment 创建带当前分类 id 的 [RankListFragment].
 * 分类入口([btnCategory]): 点分类 -> [CategoryPickerDialog] -> [resetAdapter] 重建 ViewPager 适配器.
 * 切回本页时, 对落空的页兜底重试一次.
 */
@AndroidEntryPoint
class RankFragment : Hilt_RankFragment() {
    private var binding: FragmentRankBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView or after onDestroyView, which is
     * why refreshCurrentPage checks binding first.
     */
    private val requiredBinding get() = checkNotNull(binding)

    /** 当前选中的分类 id, null = 全部. */
    private var categoryTypeId: Int? = null

    /** 首次加载标记, 避免每次可见都重复 loadData. */
    private var dataRequested = false

    /** 页签与类型(顺序固定:下标即位置). */
    private val types = arrayOf("day", "week", "month", "total")
    private val titles = arrayOf("日\u699C", "周\u699C", "月\u699C", "总\u699C")

    // HomeViewModel 归属本 Fragment, 提供分类; 榜单数据在 activity 作用域的 RankViewModel.
    private val homeViewModel: HomeViewModel by viewModels(ownerProducer = { this })
    private val rankViewModel: RankViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentRankBinding.inflate(inflater, container, false)
        return requiredBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restoring must happen before setupViewPager, because createFragment reads categoryTypeId
        // when it builds the pages.
        savedInstanceState?.let { state ->
            if (state.containsKey("categoryTypeId")) categoryTypeId = state.getInt("categoryTypeId")
            state.getCharSequence("categoryLabel")?.let { requiredBinding.tvCategory.text = it }
        }
        setupViewPager()
        attachTabMediator()
        bindCategoryButton()
        // A fragment added hidden skips loading here; onHiddenChanged(false) starts the load
        // later.
        if (!isHidden) {
            loadDataOnce()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // 切回本页时, 对落空的页兜底重试一次.
        if (!hidden) {
            loadDataOnce()
            refreshCurrentPage()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null id (all categories) is not written, so the containsKey check on restore leaves it
        // null.
        categoryTypeId?.let { outState.putInt("categoryTypeId", it) }
        binding?.let { outState.putCharSequence("categoryLabel", it.tvCategory.text) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, only null-checked access to binding is valid until the next onCreateView.
        binding = null
    }

    /** TabLayout 与 ViewPager 联动. */
    private fun attachTabMediator() {
        TabLayoutMediator(requiredBinding.tabLayout, requiredBinding.viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    private fun setupViewPager() {
        requiredBinding.viewPager.adapter = RankPagerAdapter()
        // 屏外各保留 1 页.
        requiredBinding.viewPager.offscreenPageLimit = 1
    }

    private fun resetAdapter() {
        // 重建适配器:旧 Fragment 销毁 -> 当前页 Fragment 用新 categoryTypeId 重新创建(createFragment), 并停留在原位置.
        val current = requiredBinding.viewPager.currentItem
        requiredBinding.viewPager.adapter = RankPagerAdapter()
        // Keeps the previous tab; with four titles, valid indices are 0 to 3.
        if (current in titles.indices) {
            requiredBinding.viewPager.setCurrentItem(current, false)
        }
    }

    /** 首次调用时让 homeViewModel 加载数据, 之后跳过. */
    private fun loadDataOnce() {
        if (dataRequested) return
        // The flag is set before the call, so the load is never retried here, even if it fails. It
        // is not saved in the Bundle, so a recreated fragment loads again.
        dataRequested = true
        homeViewModel.loadData()
    }

    /** 切回排行榜时的兜底:当前页列表为空且非加载中则重试一次. */
    private fun refreshCurrentPage() {
        if (binding == null) return
        // An index outside types yields null and ends the retry quietly.
        val type = types.getOrNull(requiredBinding.viewPager.currentItem) ?: return
        // Uses the same type and category pair that createFragment passes to the page.
        val page = rankViewModel.pageFor(type, categoryTypeId)
        // A null loading value counts as not loading, so a page that never started can be
        // refreshed.
        if (page.rankList.value.isNullOrEmpty() && page.loading.value != true) {
            rankViewModel.refresh(page)
        }
    }

    /** 分类按钮: 取分类 -> CategoryPickerDialog -> 选中后 resetAdapter 重建榜单. */
    private fun bindCategoryButton() {
        requiredBinding.btnCategory.setOnClickListener { anchor ->
            val categories = homeViewModel.categories.value
            // Until the categories have loaded, tapping the button does nothing.
            if (categories.isNullOrEmpty()) return@setOnClickListener
            CategoryPickerDialog(requireContext(), categories, categoryTypeId) { picked ->
                // "全部" -> null; 其余 -> typeId.
                categoryTypeId = if (picked.isAll) null else picked.typeId
                requiredBinding.tvCategory.text = picked.typeName
                resetAdapter()
            }.show(anchor)
        }
    }

    /** 每个位置由 [createFragment] 创建对应的 [RankListFragment](day/week/month/total). */
    private inner class RankPagerAdapter : FragmentStateAdapter(this) {
        /**
         * types and titles must stay the same length, since createFragment indexes types by the
         * same position.
         */
        override fun getItemCount(): Int = titles.size
        override fun createFragment(position: Int): Fragment {
            // For example, position 2 gives "month", with the current categoryTypeId, or null for
            // all.
            val type = types[position]
            return RankListFragment.newInstance(type, categoryTypeId)
        }
    }

    companion object {
        private const val tag = "RankFragment"
    }
}
