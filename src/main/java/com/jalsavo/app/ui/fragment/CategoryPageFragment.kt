/*
 * Shows one category's video grid in a RecyclerView whose first row is a full-width header.
 * Depending on the showBanner argument, that header holds either a banner carousel with
 * recommendation groups or rows of filter chips. State comes from the activity-scoped
 * CategoryPageViewModel through stateFor(typeId, showBanner), and onStateChanged applies each
 * emission to the banner, the groups, the chips, the grid and the loading indicators. Chip taps,
 * swipe refresh and scrolling near the end call back into the view model with the same typeId.
 * Banner auto-scroll is a self-reposting Runnable on the main Handler. Tapping a video opens
 * either the drama player or the regular player, chosen from the short-drama type ID, the class
 * tags, or a ratio resolved from the first episode URL.
 */
package com.jalsavo.app.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.adapter.BannerAdapter
import app.adapter.FilterChipAdapter
import app.adapter.VideoGridAdapter
import app.playback.VideoRatioHelper
import com.jalsavo.app.R
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.FragmentCategoryPageBinding
import com.jalsavo.app.databinding.ViewCategoryHeaderBinding
import com.jalsavo.app.ui.activity.DramaPlayerActivity
import com.jalsavo.app.ui.activity.PlayerActivity
import com.jalsavo.app.ui.viewmodel.BannerItem
import com.jalsavo.app.ui.viewmodel.CategoryPageState
import com.jalsavo.app.ui.viewmodel.CategoryPageViewModel
import com.jalsavo.app.ui.viewmodel.RecommendGroupItem
import com.jalsavo.app.ui.viewmodel.VideoItem
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * 分类页通用 Fragment，通过 typeId 区分分类。
 *
 * showBanner 为 true 时显示横幅 Banner（ViewPager2 轮播）与推荐分组；
 * 否则显示筛选区：
 *   A. 子分类(sub_categories)、年份(years)、地区(areas)、语言(langs)
 *   B. 扩展分类(extend_classes)
 *   C. 排序(order) 行当前隐藏
 */
@AndroidEntryPoint
class CategoryPageFragment : Hilt_CategoryPageFragment() {

    /**
     * Used twice here: once to read the app config for the short-drama type ID, and once in
     * playVideo to fetch video detail for the first episode URL.
     */
    @Inject
    lateinit var videoRepository: VideoRepository

    /** 当前分类的 typeId */
    private var typeId: Int? = null

    /** 短剧分类 ID（来自 AppConfig），当前 typeId 与之相同时视为短剧 */
    private var shortDramaTypeId: Int = 0

    /**
     * Set in onCreateView and cleared in onDestroyView. The binding getter throws outside that
     * window, so code that runs later from posted callbacks or coroutines reads _binding instead.
     */
    private var _binding: FragmentCategoryPageBinding? = null
    private val binding get() = _binding!!

    /**
     * Created in setupRecyclerView and nulled in onDestroyView. The posted tasks and the
     * auto-scroll Runnable check it so they do nothing once the view is gone.
     */
    private var _headerBinding: ViewCategoryHeaderBinding? = null
    private lateinit var videoAdapter: VideoGridAdapter
    /**
     * Kept so renderFilters can call notifyItemChanged(0) on the single header item.
     */
    private lateinit var headerItemAdapter: RecyclerView.Adapter<*>
    private lateinit var bannerAdapter: BannerAdapter

    // 六个筛选行适配器（复用 FilterChipAdapter）
    private lateinit var classAdapter: FilterChipAdapter
    private lateinit var yearAdapter: FilterChipAdapter
    private lateinit var areaAdapter: FilterChipAdapter
    private lateinit var langAdapter: FilterChipAdapter
    private lateinit var orderAdapter: FilterChipAdapter
    private lateinit var extendClassAdapter: FilterChipAdapter

    /** 当前分类是否显示横幅 Banner */
    private var showBanner: Boolean = false

    /** 正在跳转的视频ID，防止连续点击 */
    private var pendingVodId: Int = 0

    /**
     * Shared with the activity, so several category pages use one instance and are told apart by
     * the typeId passed into each call.
     */
    private val viewModel: CategoryPageViewModel by activityViewModels()

    /** 短剧识别关键字，与 vod_class 中的标签比对 */
    private val shortDramaKeywords: Set<String> = setOf("短剧", "竖屏", "竖版", "短视频")

    /**
     * Holds the last filter-count signature from renderFilters. An empty value forces the next
     * render to relayout the header.
     */
    private var lastSignature: String = ""

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Reposts itself every 3000 ms and advances one page with wrap-around. For example, with 5
     * banners the current item 4 moves to (4 + 1) % 5 = 0. It stops without reposting once the
     * header is gone or there are 1 or fewer items, which is why onStateChanged restarts it when
     * the count grows.
     */
    private val bannerAutoScrollTask = object : Runnable {
        override fun run() {
            val h = _headerBinding ?: return
            val pager = h.viewPagerBanner
            val adapter = pager.adapter as? BannerAdapter ?: return
            if (adapter.itemCount <= 1) return
            val next = (pager.currentItem + 1) % adapter.itemCount
            pager.setCurrentItem(next, true)
            // Every starter calls removeCallbacks before postDelayed, so at most one copy of this
            // task is pending.
            mainHandler.postDelayed(this, 3000)
        }
    }

    companion object {
        private const val ARG_TYPE_ID = "type_id"
        private const val ARG_SHOW_BANNER = "show_banner"

        /**
         * 创建分类页实例。
         *
         * @param typeId       分类 ID，可空
         * @param showBanner   是否显示横幅 Banner
         * @param onTypeClick  推荐分组「更多」按钮回调
         */
        fun newInstance(
            typeId: Int?,
            showBanner: Boolean,
            onTypeClick: ((Int) -> Unit)?,
        ): CategoryPageFragment =
            CategoryPageFragment().apply {
                // A null typeId is simply not stored. onViewCreated then reads the default 0, and
                // the takeIf turns that back into null.
                arguments = Bundle().apply {
                    if (typeId != null) putInt(ARG_TYPE_ID, typeId)
                    putBoolean(ARG_SHOW_BANNER, showBanner)
                }
                // onTypeClick is not stored in arguments. A fragment re-created from its arguments
                // has it null, and "more" clicks then go to the hosting HomeFragment.
                this.onTypeClick = onTypeClick
            }
    }

    /**
     * Lives only on this instance. The "more" handler falls back to the parent HomeFragment when
     * it is null.
     */
    private var onTypeClick: ((Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCategoryPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The pending scroll task is removed before the header binding is dropped, so the Runnable
        // cannot fire against a destroyed view.
        mainHandler.removeCallbacks(bannerAutoScrollTask)
        // Keeps the lateinit field initialized with a no-op click handler while no view exists.
        // setupBanner assigns a real one again on the next onViewCreated.
        bannerAdapter = BannerAdapter {}  // 替换为空回调的 Adapter
        _headerBinding = null
        lastSignature = ""   // 重置签名缓存，下次进入强制刷新
        // Cleared so that the !== check in onStateChanged sees the next groups as new and renders
        // them into the fresh header.
        recommendGroups = null   // 新的 Header 需要重新渲染推荐分组
        _binding = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // Fragment被hide时停止自动滚动
            mainHandler.removeCallbacks(bannerAutoScrollTask)
        } else {
            // 重新显示且已 resume 时恢复自动滚动
            if (!isResumed) return
            val h = _headerBinding
            // Restarts only when the banner row is actually visible. Removing first prevents a
            // second copy from being queued.
            if (showBanner && h != null && h.viewPagerBanner.visibility == View.VISIBLE) {
                mainHandler.removeCallbacks(bannerAutoScrollTask)
                mainHandler.postDelayed(bannerAutoScrollTask, 3000)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mainHandler.removeCallbacks(bannerAutoScrollTask)
    }

    override fun onResume() {
        super.onResume()
        // 页面恢复时确保数据已加载
        _binding?.let { viewModel.ensureLoaded(typeId) }
        val h = _headerBinding
        // Same restart rule as when the page is shown again. onPause removes the task, so resuming
        // must post it again.
        if (showBanner && h != null && h.viewPagerBanner.visibility == View.VISIBLE) {
            mainHandler.removeCallbacks(bannerAutoScrollTask)
            mainHandler.postDelayed(bannerAutoScrollTask, 3000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument, 0 or a negative value all become null. That null is passed unchanged
        // to every view model call.
        typeId = arguments?.getInt(ARG_TYPE_ID, 0)?.takeIf { it > 0 }
        showBanner = arguments?.getBoolean(ARG_SHOW_BANNER, false) ?: false

        setupRecyclerView()
        setupVideoScrollListener()
        setupSwipeRefresh()
        // Must run after setupRecyclerView, because onStateChanged writes into the adapters and
        // header binding created there.
        observeState()

        // 从 getAppConfig() 获取短剧分类 ID
        viewLifecycleOwner.lifecycleScope.launch {
            // On failure the exception is swallowed and shortDramaTypeId stays 0, which disables
            // the type-ID rule in isDramaItem. Taps made before this finishes also see 0.
            runCatching { videoRepository.getAppConfig().shortDramaTypeId }
                .onSuccess { id ->
                    shortDramaTypeId = id
                }
        }
    }

    private fun setupRecyclerView() {
        videoAdapter = VideoGridAdapter { video ->
            playVideo(video)
        }

        // Header View（横幅 + 筛选行）作为 RecyclerView 第一个 item
        // 通过 ConcatAdapter + spanSize=3 实现占满一行
        _headerBinding = ViewCategoryHeaderBinding.inflate(layoutInflater, null, false)

        // The single header view is wrapped as adapter item 0, so video items start at adapter
        // position 1.
        val headerAdapter = HeaderAdapter(_headerBinding!!)
        headerItemAdapter = headerAdapter

        val spanLookup = HeaderSpanSizeLookup()

        // Three columns. HeaderSpanSizeLookup gives position 0 all 3 spans.
        val layoutManager = GridLayoutManager(requireContext(), 3).apply {
            spanSizeLookup = spanLookup
        }

        binding.recyclerVideo.apply {
            this.layoutManager = layoutManager
            // Header first, then the videos. The span lookup and the notifyItemChanged(0) call
            // both depend on this order.
            adapter = ConcatAdapter(headerAdapter, videoAdapter)
            // With no item animator, list diffs and header relayouts apply without fade or move
            // animations.
            itemAnimator = null
            setItemViewCacheSize(9)
            setHasFixedSize(false)
        }

        setupBanner()
        setupChipAdapters()
    }

    private fun setupBanner() {
        // Banner + 推荐分组仅在 showBanner 时显示，筛选区则相反
        bannerAdapter = BannerAdapter { banner -> handleBannerClick(banner) }
        _headerBinding?.viewPagerBanner?.apply {
            adapter = bannerAdapter
            isUserInputEnabled = true
            visibility = if (showBanner) View.VISIBLE else View.GONE
            // Keeps the dot indicator in step with the page, whether the page changed by swipe or
            // by auto-scroll.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    updateBannerIndicator(position)
                }
            })
            // 拖动轮播图时暂停自动滚动，松手后恢复
            getChildAt(0).setOnTouchListener { _, event ->
                when (event.action) {
                    // Touches on the pager's inner child pause auto-scroll for as long as a finger
                    // is down.
                    MotionEvent.ACTION_DOWN -> {
                        mainHandler.removeCallbacks(bannerAutoScrollTask)
                    }
                    // Release or cancel restarts the 3000 ms countdown from zero, and only while
                    // the banner is shown.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        if (showBanner && this@apply.visibility == View.VISIBLE) {
                            mainHandler.removeCallbacks(bannerAutoScrollTask)
                            mainHandler.postDelayed(bannerAutoScrollTask, 3000)
                        }
                    }
                }
                // Returns false so ViewPager2 still receives the event and can perform the swipe.
                false
            }
        }
        // The dots and the recommendation groups follow the banner's visibility, and the filter
        // block takes the opposite value.
        _headerBinding?.layoutBannerDots?.visibility =
            if (showBanner) View.VISIBLE else View.GONE
        _headerBinding?.layoutRecommendGroups?.visibility =
            if (showBanner) View.VISIBLE else View.GONE

        // 筛选区：仅在不显示 Banner 时显示
        _headerBinding?.layoutFilter?.visibility =
            if (!showBanner) View.VISIBLE else View.GONE
    }

    /**
     * 初始化六个筛选行的 RecyclerView（水平列表）。
     */
    private fun setupChipAdapters() {
        // Each chip row reports the tapped index, with 0 being the leading "全部" chip. The view
        // model maps that index back to a value for this typeId.
        classAdapter       = FilterChipAdapter { idx -> viewModel.selectClass(typeId, idx) }
        yearAdapter        = FilterChipAdapter { idx -> viewModel.selectYear(typeId, idx) }
        areaAdapter        = FilterChipAdapter { idx -> viewModel.selectArea(typeId, idx) }
        langAdapter        = FilterChipAdapter { idx -> viewModel.selectLang(typeId, idx) }
        orderAdapter       = FilterChipAdapter { idx -> viewModel.selectOrder(typeId, idx) }
        extendClassAdapter = FilterChipAdapter { idx -> viewModel.selectExtendClass(typeId, idx) }

        setupChipList(_headerBinding?.recyclerChipClass,       classAdapter)
        setupChipList(_headerBinding?.recyclerChipYear,        yearAdapter)
        setupChipList(_headerBinding?.recyclerChipArea,        areaAdapter)
        setupChipList(_headerBinding?.recyclerChipLang,        langAdapter)
        setupChipList(_headerBinding?.recyclerChipOrder,       orderAdapter)
        setupChipList(_headerBinding?.recyclerChipExtendClass, extendClassAdapter)
    }

    /**
     * 为筛选行 RecyclerView 设置水平 LinearLayoutManager
     */
    private fun setupChipList(rv: RecyclerView?, adapter: FilterChipAdapter) {
        rv ?: return
        // Horizontal, not reversed, so chips run left to right in list order.
        rv.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rv.adapter = adapter
        rv.setHasFixedSize(false)
    }

    /** 当前值在 chip 列表中的索引（0 为"全部"，未命中时也为 0） */
    private fun selectIndex(options: List<String>, current: String?): Int = when {
        // Example with options [2020, 2021]: a current value of "2021" gives index 1 + 1 = 2,
        // while "1999" or null gives 0. The +1 skips the "全部" chip that callers prepend.
        current == null            -> 0
        options.contains(current)  -> options.indexOf(current) + 1
        else                       -> 0
    }

    /** 根据当前选中值构建选中索引 Set */
    private fun toSelectedSet(options: List<String>, current: String?): Set<Int> {
        // Wraps the index in a one-element set, because FilterChipAdapter takes its selection as a
        // set.
        val idx = selectIndex(options, current)
        return setOf(idx)
    }

    /**
     * Compares the page position directly with the child index, so this assumes one dot per banner
     * in page order.
     */
    private fun updateBannerIndicator(selected: Int) {
        val h = _headerBinding ?: return
        val layout = h.layoutBannerDots
        for (i in 0 until layout.childCount) {
            val dot = layout.getChildAt(i)
            dot.setBackgroundResource(
                if (i == selected) R.drawable.shape_banner_dot_selected
                else R.drawable.shape_banner_dot_normal
            )
        }
    }

    /** 动态创建指示圆点 */
    private fun renderBannerDots(count: Int) {
        val h = _headerBinding ?: return
        h.layoutBannerDots.removeAllViews()
        // With 0 or 1 banners there is nothing to page between, so the dot row is cleared and
        // hidden.
        if (count <= 1) {
            h.layoutBannerDots.visibility = View.GONE
            return
        }
        h.layoutBannerDots.visibility = View.VISIBLE
        val ctx = h.layoutBannerDots.context
        for (i in 0 until count) {
            val dot = View(ctx)
            val dp = ctx.resources.displayMetrics.density
            // Converts dp to px with rounding. At density 3, the size is (4 × 3 + 0.5) = 12 px and
            // the margin is 9 px.
            val size = (4 * dp + 0.5f).toInt()
            val margin = (3 * dp + 0.5f).toInt()
            val lp = LinearLayout.LayoutParams(size, size)
            if (i > 0) lp.marginStart = margin
            dot.layoutParams = lp
            dot.setBackgroundResource(R.drawable.shape_banner_dot_normal)
            h.layoutBannerDots.addView(dot)
        }
        // Marks the dot for the pager's current page, since the dots were just rebuilt as
        // unselected.
        updateBannerIndicator(h.viewPagerBanner.currentItem)
    }

    private fun setupVideoScrollListener() {
        binding.recyclerVideo.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Skips while a page load is in flight. The flag is set here and reset by
                // onStateChanged or by a refused loadMore.
                if (loadingMore) return
                val lm = rv.layoutManager as GridLayoutManager
                val last = lm.findLastVisibleItemPosition()
                val total = lm.itemCount
                // The total includes the header item. With a total of 31, a load triggers once the
                // last visible position reaches 25.
                if (last >= total - 6) {
                    loadingMore = true
                    // The flag stays set only if loadMore reports that it started work. Otherwise
                    // it is cleared so later scrolls can try again.
                    if (!viewModel.loadMore(typeId)) loadingMore = false
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setOnRefreshListener {
            refreshData()
        }
        binding.swipeRefresh.setColorSchemeColors(
            requireContext().getColor(R.color.primary)
        )
    }

    private fun refreshData() {
        viewModel.refresh(typeId)
    }

    private fun observeState() {
        // Observed with the view lifecycle, so updates stop at onDestroyView and a recreated view
        // subscribes again.
        val live = viewModel.stateFor(typeId, showBanner)
        live.observe(viewLifecycleOwner) { state -> onStateChanged(state) }
    }

    private var loadingMore = false

    // ── 推荐分组缓存（用于避免重复渲染）──
    private var recommendGroups: List<RecommendGroupItem>? = null

    private fun onStateChanged(state: CategoryPageState) {
        // Banner + 推荐分组（仅 showBanner 时）：submitList 自动 diff
        if (showBanner && state.banners.isNotEmpty()) {
            // Read before submitting. If the old list had 1 or fewer items, the Runnable had
            // stopped reposting and must be started again.
            val autoScrollStopped = bannerAdapter.itemCount <= 1
            bannerAdapter.submitList(state.banners)
            renderBannerDots(state.banners.size)
            if (autoScrollStopped && isResumed && !isHidden) {
                mainHandler.removeCallbacks(bannerAutoScrollTask)
                mainHandler.postDelayed(bannerAutoScrollTask, 3000)
            }
        }
        // Compares by reference, so groups are rebuilt only when the state carries a different
        // list object, not on equal contents.
        if (showBanner && state.recommendGroups !== recommendGroups) {
            recommendGroups = state.recommendGroups
            renderRecommendGroups(state.recommendGroups)
        }

        // 刷新筛选区（仅不显示 Banner 时）
        if (!showBanner) {
            _headerBinding?.layoutFilter?.visibility = View.VISIBLE

            // ── A. 子分类行（有子分类才显示）──
            if (state.subCategories.isNotEmpty()) {
                _headerBinding?.layoutRowClass?.visibility = View.VISIBLE
                val options = listOf("全部") + state.subCategories.map { it.typeName }
                // If the selected ID is not among the subcategories, indexOfFirst gives -1, and -1
                // + 1 selects "全部" at index 0.
                val idx = if (state.selectedClassId != null)
                    state.subCategories.indexOfFirst { it.typeId == state.selectedClassId } + 1
                else 0
                classAdapter.submit(options, setOf(idx))
            } else {
                _headerBinding?.layoutRowClass?.visibility = View.GONE
            }

            // ── 年份行（有年份才显示）──
            yearAdapter.submit(listOf("全部") + state.years, toSelectedSet(state.years, state.selectedYear))
            // The chips are submitted even when the list is empty, and the row is then hidden.
            // Years, areas and langs all follow this pattern.
            _headerBinding?.layoutRowYear?.visibility = if (state.years.isNotEmpty()) View.VISIBLE else View.GONE

            // ── 地区行（有地区才显示）──
            areaAdapter.submit(listOf("全部") + state.areas, toSelectedSet(state.areas, state.selectedArea))
            _headerBinding?.layoutRowArea?.visibility = if (state.areas.isNotEmpty()) View.VISIBLE else View.GONE

            // ── 语言行（有语言才显示）──
            langAdapter.submit(listOf("全部") + state.langs, toSelectedSet(state.langs, state.selectedLang))
            _headerBinding?.layoutRowLang?.visibility = if (state.langs.isNotEmpty()) View.VISIBLE else View.GONE

            // ── B. 扩展分类行 ──
            if (state.extendClasses.isNotEmpty()) {
                _headerBinding?.layoutRowExtendClass?.visibility = View.VISIBLE
                val options = listOf("全部") + state.extendClasses
                val selectedExtendClass = state.selectedExtendClass
                val idx = if (selectedExtendClass != null)
                    // A missing value maps to 0 just like null. For example, with ["A", "B"] and
                    // selected "B", the index is 2.
                    state.extendClasses.indexOf(selectedExtendClass).let { if (it >= 0) it + 1 else 0 }
                else 0
                extendClassAdapter.submit(options, setOf(idx))
            } else {
                _headerBinding?.layoutRowExtendClass?.visibility = View.GONE
            }

            // ── C. 排序行：不显示 ──
            _headerBinding?.layoutRowOrder?.visibility = View.GONE

            // 筛选数据变化时通知 header 重新布局
            renderFilters(state)
        }

        // Submitted on every emission, in both the banner and the filter mode.
        videoAdapter.submitList(state.videos)

        // Hidden during a pull-to-refresh, so only the swipe spinner shows.
        binding.progressBar.visibility =
            if (state.loading && !binding.swipeRefresh.isRefreshing) View.VISIBLE else View.GONE
        binding.layoutEmpty.visibility =
            if (state.empty && !state.loading) View.VISIBLE else View.GONE

        // Mirrors the view model's load-more flag so the scroll listener and autoLoadMore stay
        // quiet while a page loads.
        if (state.loadingMore) {
            loadingMore = true
        } else {
            loadingMore = false
            // 加载结束后：若已接近列表末尾，自动加载更多
            if (!state.loading && !state.empty && !showBanner) {
                // Posted so it runs after the new items are laid out. That lets a short first page
                // trigger the next page without any scrolling, in filter mode only.
                binding.recyclerVideo.post { autoLoadMore() }
            }
        }
        // Ends the swipe spinner once a load completes, including loads that were not started by a
        // swipe.
        if (!state.loading) binding.swipeRefresh.isRefreshing = false
    }

    /** 筛选项数量签名变化时，重新布局 header 并通知 header item 变化 */
    private fun renderFilters(state: CategoryPageState) {
        // Only the option counts go into the signature, for example "3|10|5|0|2". A change of
        // values with unchanged counts does not relayout the header.
        val signature = "${state.subCategories.size}|${state.years.size}|${state.areas.size}|" +
            "${state.langs.size}|${state.extendClasses.size}"
        if (signature == lastSignature) return
        lastSignature = signature
        // Deferred to a later frame, and dropped if the view has been destroyed by then.
        binding.recyclerVideo.post {
            val b = _binding ?: return@post
            _headerBinding?.root?.requestLayout()
            // Skipped while RecyclerView is computing a layout, where notifying changes is not
            // allowed. In that case only requestLayout takes effect.
            if (!b.recyclerVideo.isComputingLayout) {
                headerItemAdapter.notifyItemChanged(0)
            }
        }
    }

    /**
     * Shared by the main grid and every recommendation group grid.
     */
    private fun playVideo(video: VideoItem) {
        val ctx = requireContext()

        // 短剧：直接跳 DramaPlayerActivity
        if (isDramaItem(video)) {
            // The drama path opens at once, with no detail request and no pendingVodId lock.
            DramaPlayerActivity.start(ctx, video.vodId, video.name)
            return
        }

        // 防止连击：上次已发起同视频的详情请求，跳过
        if (pendingVodId == video.vodId) return
        // Blocks repeat taps on the same vodId until the finally block clears it. A different
        // video replaces the lock.
        pendingVodId = video.vodId

        // 展示 loading
        binding.progressBar.visibility = View.VISIBLE

        // 异步获取首集播放地址的视频比例：
        //   比例 < 1 → DramaPlayerActivity
        //   其他（含获取失败）→ PlayerActivity
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val ratio = runCatching {
                    // Any failure in the chain gives a null ratio. That includes a failed request,
                    // no source, no episode, a blank URL or an exception in resolveRatio, and a
                    // null ratio routes to PlayerActivity.
                    val resp = videoRepository.getVideoDetail(video.vodId).getOrNull()
                    val videoDetail = resp?.data
                    val playUrl = videoDetail?.playSources?.firstOrNull()?.episodes?.firstOrNull()?.url
                    if (!playUrl.isNullOrBlank()) VideoRatioHelper.resolveRatio(playUrl) else null
                }.getOrNull()

                // Fragment 已移除时不再跳转
                if (!isAdded) return@launch

                // ctx was captured before the suspend call, and isAdded is checked just above
                // before it is used.
                if (ratio != null && ratio < 1f) {
                    DramaPlayerActivity.start(ctx, video.vodId, video.name)
                } else {
                    PlayerActivity.launch(ctx, video.vodId)
                }
            } finally {
                // 清除防连击锁定 + 隐藏 loading（仅当仍是当前请求时清除）
                if (pendingVodId == video.vodId) {
                    // Cleared only when the lock still belongs to this video, so a newer tap keeps
                    // its own lock and spinner.
                    pendingVodId = 0
                    _binding?.progressBar?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * 判定是否短剧（命中即停）：
     *   1. 当前 typeId 等于短剧分类 ID
     *   2. vod_class 中任一标签含短剧关键字
     */
    private fun isDramaItem(video: VideoItem): Boolean {
        // Rule 1 applies only once the config has supplied a positive ID. Every video in that
        // category then counts as drama.
        if (shortDramaTypeId > 0 && typeId == shortDramaTypeId) return true
        val classTag = video.vodClass
        if (classTag.isNotBlank()) {
            // Tags are split on ASCII comma, full-width comma, enumeration comma and slash. For
            // example, "剧情，短剧" yields "短剧", an exact keyword. A tag that merely contains a keyword
            // also matches.
            for (tag in classTag.split(",", "，", "、", "/")) {
                val trimmed = tag.trim()
                if (trimmed.isNotEmpty() && shortDramaKeywords.any { it == trimmed || trimmed.contains(it) }) {
                    return true
                }
            }
        }
        return false
    }

    // ── 推荐分组区 ──

    private fun renderRecommendGroups(groups: List<RecommendGroupItem>) {
        // Rebuilt from scratch on every call, so old group views are discarded.
        val container = _headerBinding?.layoutRecommendGroups ?: return
        container.removeAllViews()

        val ctx = requireContext()
        for (group in groups) {
            // Empty groups get no section and do not count toward the final visibility check.
            if (group.videos.isEmpty()) continue

            val headerView =
                LayoutInflater.from(ctx).inflate(R.layout.item_recommend_section, container, false)
            headerView.findViewById<TextView>(R.id.tv_group_title).text = group.title

            // 「更多」→ 调 onTypeClick
            val tvMore = headerView.findViewById<TextView>(R.id.tv_more)
            // The "more" link is wired only for groups with a positive typeId, and hidden
            // otherwise.
            if (group.typeId > 0) {
                tvMore.setOnClickListener { onRecommendMoreClick(group.typeId) }
                tvMore.isClickable = true
            } else {
                tvMore.visibility = View.GONE
            }

            // RecyclerView 3列视频列表
            val rv = headerView.findViewById<RecyclerView>(R.id.recyclerView)
            rv.layoutManager = GridLayoutManager(ctx, 3)
            // One pool is shared by all group grids, so their item views can be reused across
            // sections.
            rv.setRecycledViewPool(recycledViewPool)
            val adapter = VideoGridAdapter { video ->
                playVideo(video)
            }
            rv.adapter = adapter
            adapter.submitList(group.videos)

            container.addView(headerView)
        }
        // Hidden when every group was skipped or the list was empty.
        container.visibility = if (container.childCount == 0) View.GONE else View.VISIBLE
    }

    /**
     * 推荐分组"更多"按钮点击回调。
     */
    private fun onRecommendMoreClick(targetTypeId: Int) {
        // An onTypeClick given to newInstance takes precedence. Otherwise the call goes to a
        // parent HomeFragment, and nothing happens if there is none.
        onTypeClick?.invoke(targetTypeId) ?: (parentFragment as? HomeFragment)?.selectCategoryByTypeId(targetTypeId)
    }

    /**
     * Declared as a property, so it lives as long as the fragment instance and survives view
     * recreation.
     */
    private val recycledViewPool = RecyclerView.RecycledViewPool()

    /**
     * Repeats the scroll listener's threshold check without a scroll event, for when the loaded
     * items do not fill the screen.
     */
    private fun autoLoadMore() {
        if (loadingMore) return
        val b = _binding ?: return
        val lm = b.recyclerVideo.layoutManager as? GridLayoutManager ?: return
        val last = lm.findLastVisibleItemPosition()
        val total = lm.itemCount
        // 已接近列表末尾时，自动加载下一页
        if (last >= total - 6) {
            loadingMore = true
            if (!viewModel.loadMore(typeId)) loadingMore = false
        }
    }

    /**
     * Only "video" with a positive vodId and the four URL-like types act. Any other linkType is
     * ignored.
     */
    private fun handleBannerClick(banner: BannerItem) {
        when (banner.linkType) {
            "video"   -> if (banner.vodId > 0) {
                PlayerActivity.launch(requireContext(), banner.vodId)
            }
            "url", "web", "link", "browser" -> {
                banner.linkUrl.takeIf { it.isNotBlank() }?.let { url ->
                    try {
                        // Opens the URL through an implicit VIEW intent. Exceptions, such as
                        // having no app to handle it, are swallowed.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (_: Exception) { }
                }
            }
        }
    }

    /**
     * 控制 GridLayoutManager 每个 item 占几列（总列数 3）：
     *   Position 0: Header 占满整行
     *   Position 1+: 视频卡片各占 1 列
     */
    private class HeaderSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // The header is always adapter position 0 because the ConcatAdapter lists it first.
            return if (position == 0) 3 else 1
        }
    }

    /**
     * 将 ViewCategoryHeaderBinding 包装为 ConcatAdapter 的 RecyclerView.Adapter。
     * 此 Adapter 仅有一个 item（Header View），通过 GridLayoutManager spanSize=3 占满一行。
     */
    private class HeaderAdapter(private val binding: ViewCategoryHeaderBinding) :
        RecyclerView.Adapter<HeaderAdapter.HeaderViewHolder>() {

        /**
         * The constructor takes a LinearLayout, so the header layout's root must be one.
         */
        class HeaderViewHolder(view: LinearLayout) :
            RecyclerView.ViewHolder(view)

        /**
         * There is only one header view. If the RecyclerView creates a new holder, the view is
         * detached from its old parent before being handed over again.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
            // 将 binding.root 从可能的旧父容器中移除
            val root = binding.root
            if (root.parent != null) {
                (root.parent as ViewGroup).removeView(root)
            }
            return HeaderViewHolder(root)
        }

        /**
         * The count is fixed at one, so notifyItemChanged(0) is the only change ever signalled for
         * this adapter.
         */
        override fun getItemCount() = 1

        /**
         * The header's contents are updated directly through the binding in onStateChanged, not
         * through binding calls.
         */
        override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
            // Header 无动态绑定逻辑（静态布局）
        }
    }
}
