/*
 * Shows one ranking list, chosen by rank type and an optional category id, in a swipe-to-refresh
 * RecyclerView, and opens the player when an item is tapped. The list state comes from an
 * activity-scoped RankViewModel through pageFor, and the fragment observes that page's list,
 * loading, empty and failed LiveData to drive the adapter, the spinner and the empty view.
 * onViewCreated must assign page before onResume reads it.
 */
package com.jalsavo.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalsavo.app.R
import com.jalsavo.app.databinding.FragmentRankListBinding
import com.jalsavo.app.ui.activity.PlayerActivity
import com.jalsavo.app.ui.viewmodel.RankViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.adapter.RankListAdapter

@AndroidEntryPoint
class RankListFragment : Hilt_RankListFragment() {

    private var _binding: FragmentRankListBinding? = null
    private val viewModel: RankViewModel by activityViewModels()

    private lateinit var rankAdapter: RankListAdapter
    private lateinit var page: RankViewModel.RankPage

    private var rankType: String = "day"
    private var categoryTypeId: Int? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, which clears _binding.
     */
    private val binding: FragmentRankListBinding get() = _binding!!

    companion object {
        fun newInstance(rankType: String, categoryTypeId: Int?): RankListFragment {
            val fragment = RankListFragment()
            val args = Bundle()
            args.putString("rank_type", rankType)
            // The id is stored only when non-null, so onViewCreated can use containsKey to tell a
            // missing category from a real value.
            categoryTypeId?.let { args.putInt("category_type_id", it) }
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRankListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // 列表为空且当前未在加载时重新请求
        if (_binding != null && page.empty.value == true && page.loading.value != true) {
            // Refreshes the same page object the observers watch, so results reach the list
            // without extra wiring.
            viewModel.refresh(page)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rankType = arguments?.getString("rank_type") ?: "day"
        // getInt returns 0 for a missing key, so the containsKey check is what keeps an absent
        // category as null rather than 0.
        categoryTypeId = if (arguments?.containsKey("category_type_id") == true) arguments?.getInt("category_type_id") else null

        // With arguments ("week", no category), this asks the view model for the page keyed by
        // "week" and null.
        page = viewModel.pageFor(rankType, categoryTypeId)

        setupRecycler()
        setupSwipeRefresh()
        observeRankPage()
    }

    // ══════════════════════════════════════════════════════════════
    //  UI
    // ══════════════════════════════════════════════════════════════

    private fun setupRecycler() {
        rankAdapter = RankListAdapter { video ->
            PlayerActivity.launch(requireContext(), video.vodId)
        }

        val lm = LinearLayoutManager(requireContext())
        binding.recyclerRank.apply {
            layoutManager = lm
            adapter = rankAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            viewModel.refresh(page)
        }
        binding.swipeRefresh.setColorSchemeColors(
            requireContext().getColor(R.color.theme)
        )
    }

    // ══════════════════════════════════════════════════════════════
    //  数据观察
    // ══════════════════════════════════════════════════════════════

    private fun observeRankPage() {
        page.rankList.observe(viewLifecycleOwner) { videos ->
            rankAdapter.submitList(videos)
        }

        // Only the false state is handled, so loading never starts the spinner itself; it stops a
        // spinner begun by a user swipe.
        page.loading.observe(viewLifecycleOwner) { loading ->
            if (!loading) binding.swipeRefresh.isRefreshing = false
        }

        page.empty.observe(viewLifecycleOwner) { empty ->
            binding.layoutEmpty.visibility = if (empty) View.VISIBLE else View.GONE
            binding.recyclerRank.visibility = if (empty) View.GONE else View.VISIBLE
        }

        // Failure only changes the message text; whether the empty layout shows is still decided
        // by the empty observer.
        page.failed.observe(viewLifecycleOwner) { failed ->
            binding.tvEmpty.text = if (failed) "榜单加载失败，下拉刷新重试" else "暂无榜单数据"
        }
    }
}
