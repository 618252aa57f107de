/*
 * Shows the "Me" tab, with the user's header, a horizontal recent-watch list and menu entries, all
 * driven by `UserViewModel` LiveData. `onViewCreated` wires the list, clicks, pull-to-refresh and
 * observers once per view. Each time the tab becomes visible and resumed, `refreshData` makes the
 * status bar transparent, reloads data and starts auto refresh; pausing or hiding the tab stops it
 * again. The observers push toast, refreshing, user and history values into the views. Menu clicks
 * open other activities, and some of them first send logged-out users to login.
 */
package com.jalsavo.app.ui.fragment

import app.adapter.HistoryAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jalsavo.app.ColorResources
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.data.model.User
import com.jalsavo.app.databinding.FragmentUserBinding
import com.jalsavo.app.ui.activity.ActivateActivity
import com.jalsavo.app.ui.activity.DownloadActivity
import com.jalsavo.app.ui.activity.DramaPlayerActivity
import com.jalsavo.app.ui.activity.EditProfileActivity
import com.jalsavo.app.ui.activity.FeedbackActivity
import com.jalsavo.app.ui.activity.LoginActivity
import com.jalsavo.app.ui.activity.MyListActivity
import com.jalsavo.app.ui.activity.PlayerActivity
import com.jalsavo.app.ui.activity.SettingsActivity
import com.jalsavo.app.ui.viewmodel.UserViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.playback.DramaHistoryStore

/**
 * 「我的」Tab
 * - 顶部：头像 + 昵称 + 会员徽章 + VIP到期
 * - 入口：最近观看、下载、收藏
 * - 功能列表：激活码、设置、反馈
 * - 进入界面自动刷新用户信息
 * - 最近观看：水平滚动列表
 */
@AndroidEntryPoint
class UserFragment : Hilt_UserFragment() {

    /**
     * Set in `onCreateView` and cleared in `onDestroyView`; the `binding` getter throws if it is
     * read outside that window.
     */
    private var _binding: FragmentUserBinding? = null
    private val binding get() = _binding!!
    /**
     * Becomes true once the insets listener has run; until then `refreshData` asks for insets
     * again.
     */
    private var insetsApplied = false

    /**
     * Scoped to the fragment rather than to the view, so the same view model is kept when the view
     * is recreated.
     */
    private val viewModel: UserViewModel by viewModels()
    /**
     * Assigned in `setupHistoryList`, which must run before `observeViewModel` because the history
     * observer calls `submitList` on it.
     */
    private lateinit var historyAdapter: HistoryAdapter

    // ==================== 生命周期 ====================

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentUserBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The order matters: the adapter has to exist before the observers are attached.
     * `showActivateMenu` is also called again on every refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindowInsets()
        setupHistoryList()
        setupMenuClicks()
        setupSwipeRefresh()
        observeViewModel()
        showActivateMenu()
    }

    override fun onResume() {
        super.onResume()
        // A fragment that was hidden by a transaction still gets `onResume`, so it skips the
        // refresh here; `onHiddenChanged` handles the tab being shown later.
        if (!isHidden) refreshData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            viewModel.stopAutoRefresh()
        } else if (isResumed) {
            refreshData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Keeps auto refresh from running in the background; `onResume` starts it again through
        // `refreshData`.
        viewModel.stopAutoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Puts back the default status bar while the fragment is still attached, because
        // `restoreStatusBar` calls `requireContext`.
        restoreStatusBar()
        _binding = null
    }

    // ==================== 初始化 ====================

    private fun setupWindowInsets() {
        // The listener only records that insets arrived and returns them unchanged, without
        // consuming them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            insetsApplied = true
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
    }

    private fun setupStatusBar() {
        activity?.window?.let {
            // Lets content draw behind a transparent status bar; light appearance gives dark icons
            // on that bar.
            WindowCompat.setDecorFitsSystemWindows(it, false)
            it.statusBarColor = Color.TRANSPARENT
        }
        activity?.window?.let { WindowInsetsControllerCompat(it, it.decorView) }?.run {
            isAppearanceLightStatusBars = true
        }
    }

    private fun restoreStatusBar() {
        activity?.window?.let {
            WindowCompat.setDecorFitsSystemWindows(it, true)
            // Undoes `setupStatusBar` so the screens that follow get the normal fitted, coloured
            // status bar.
            it.statusBarColor = ContextCompat.getColor(requireContext(), ColorResources.statusBarDefault)
        }
    }

    private fun setupHistoryList() {
        historyAdapter = HistoryAdapter { history ->
            if (history.isDrama) {
                // For drama items, resumes at the stored source and episode of the first saved
                // record whose `vodId` matches; with no record, the player starts without them.
                val record = DramaHistoryStore.loadHistory()
                    .firstOrNull { it.vodId == history.vodId }
                if (record != null) {
                    DramaPlayerActivity.start(
                        requireContext(), history.vodId, history.vodName ?: "",
                        record.sourceIdx, record.epIdx
                    )
                } else {
                    DramaPlayerActivity.start(requireContext(), history.vodId, history.vodName ?: "")
                }
            } else {
                // Passes a source index of -1 and turns the 1-based episode into an index that is
                // never negative: episode 3 becomes 2, and both 1 and 0 become 0.
                PlayerActivity.launch(
                    requireContext(),
                    history.vodId,
                    -1,
                    (history.episode - 1).coerceAtLeast(0),
                    history.progress
                )
            }
        }

        binding.recyclerHistory.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            adapter = historyAdapter
            // Nested scrolling is turned off so the horizontal list does not take part in the
            // page's nested scrolling.
            isNestedScrollingEnabled = false
        }
    }

    private fun setupSwipeRefresh() {
        binding.swipeRefresh.setColorSchemeResources(ColorResources.refreshIndicator)
        // The spinner is turned off by the `refreshing` observer, not here.
        binding.swipeRefresh.setOnRefreshListener { viewModel.refresh() }
    }

    private fun observeViewModel() {
        viewModel.toast.observe(viewLifecycleOwner) { msg ->
            msg?.let {
                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                // Clears the message after showing it, so a new observer, for example after the
                // view is recreated, does not show it again.
                viewModel.consumeToast()
            }
        }

        // Only ever hides the spinner; the swipe gesture itself shows it.
        viewModel.refreshing.observe(viewLifecycleOwner) { refreshing ->
            if (!refreshing) binding.swipeRefresh.isRefreshing = false
        }

        viewModel.userInfo.observe(viewLifecycleOwner) { user ->
            if (user != null) {
                // A blank nickname falls back to the id, so id 42 shows "用户42".
                binding.tvUsername.text = user.nickname.let {
                    if (it.isBlank()) "用户${user.id}" else it
                }
                bindMemberBadge(user)
                bindVipExpire(user)

                // Loads the avatar cropped to a circle and shows the default image while loading
                // and on failure.
                if (user.avatar != null && !user.avatar.isBlank()) {
                    Glide.with(this)
                        .load(user.avatar)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .placeholder(DrawableResources.defaultAvatar)
                        .error(DrawableResources.defaultAvatar)
                        .into(binding.btnAvatar)
                } else {
                    // Cancels any pending load so a late result cannot replace the default avatar.
                    Glide.with(this).clear(binding.btnAvatar)
                    binding.btnAvatar.setBackgroundResource(DrawableResources.defaultAvatar)
                }
            } else {
                // A null user is the logged-out state: the header asks the user to log in and
                // hides the badge and expiry.
                binding.tvUsername.text = "点击登录"
                binding.ivMemberBadge.visibility = View.GONE
                binding.tvVipExpire.visibility = View.GONE
                Glide.with(this).clear(binding.btnAvatar)
                binding.btnAvatar.setBackgroundResource(DrawableResources.defaultAvatar)
            }
        }

        viewModel.history.observe(viewLifecycleOwner) { list ->
            val items = list ?: emptyList()
            // Return to the first item after every non-empty update, once the diff is applied: a
            // scroll before that keeps the old first row in view with the new ones left of it.
            historyAdapter.submitList(items) { if (items.isNotEmpty()) _binding?.recyclerHistory?.scrollToPosition(0) }
            // Shows either the empty label or the list, never both.
            if (items.isEmpty()) {
                binding.tvHistoryEmpty.visibility = View.VISIBLE
                binding.recyclerHistory.visibility = View.GONE
            } else {
                binding.tvHistoryEmpty.visibility = View.GONE
                binding.recyclerHistory.visibility = View.VISIBLE
            }
        }

    }

    private fun refreshData() {
        setupStatusBar()
        // Asks again for insets if the listener has not fired yet.
        if (!insetsApplied) ViewCompat.requestApplyInsets(binding.root)
        viewModel.refresh()
        viewModel.startAutoRefresh()
        showActivateMenu()
    }

    private fun showActivateMenu() {
        // Always makes the activate entry visible, whatever the login state.
        binding.menuActivate.visibility = View.VISIBLE
    }

    // ==================== 点击事件 ====================

    private fun setupMenuClicks() {
        binding.layoutHeaderContent.setOnClickListener { onHeaderClick(it) }
        binding.menuHistory.setOnClickListener { onHistoryClick(it) }
        binding.menuDownload.setOnClickListener { onDownloadClick(it) }
        binding.menuActivate.setOnClickListener { onActivateClick(it) }
        binding.menuSettings.setOnClickListener { onSettingsClick(it) }
        binding.menuFeedback.setOnClickListener { onFeedbackClick(it) }
        binding.menuFavorite.setOnClickListener { onFavoriteClick(it) }

    }

    /**
     * Returns true after sending the user to login, so callers can stop early.
     */
    private fun promptLoginIfLoggedOut(): Boolean {
        if (!viewModel.isLoggedIn()) {
            Toast.makeText(requireContext(), "请先登录", Toast.LENGTH_SHORT).show()
            startActivity(Intent(requireContext(), LoginActivity::class.java))
            return true
        }
        return false
    }

    /**
     * Unlike the gated entries, the header opens login directly, without the toast.
     */
    private fun onHeaderClick(v: View) {
        if (viewModel.isLoggedIn()) {
            startActivity(Intent(requireContext(), EditProfileActivity::class.java))
        } else {
            startActivity(Intent(requireContext(), LoginActivity::class.java))
        }
    }

    private fun onDownloadClick(v: View) {
        startActivity(Intent(requireContext(), DownloadActivity::class.java))
    }

    private fun onHistoryClick(v: View) {
        startActivity(Intent(requireContext(), MyListActivity::class.java).apply {
            // The `"mode"` extra tells `MyListActivity` which list to show.
            putExtra("mode", "history")
        })
    }

    private fun onFavoriteClick(v: View) {
        if (promptLoginIfLoggedOut()) return
        startActivity(Intent(requireContext(), MyListActivity::class.java).apply {
            putExtra("mode", "favorite")
        })
    }

    private fun onActivateClick(v: View) {
        if (promptLoginIfLoggedOut()) return
        startActivity(Intent(requireContext(), ActivateActivity::class.java))
    }

    private fun onFeedbackClick(v: View) {
        if (promptLoginIfLoggedOut()) return
        startActivity(Intent(requireContext(), FeedbackActivity::class.java))
    }

    private fun onSettingsClick(v: View) {
        startActivity(Intent(requireContext(), SettingsActivity::class.java))
    }

    // ==================== UI 工具方法 ====================


    private fun bindMemberBadge(user: User) {
        // Levels 1 and 2 get their own badges, and any other level, including 0, gets the default.
        // The badge is shown for every logged-in user.
        val resId = when (user.level) {
            1 -> DrawableResources.memberBadgeLevel1
            2 -> DrawableResources.memberBadgeLevel2
            else -> DrawableResources.memberBadgeDefault
        }
        binding.ivMemberBadge.setImageResource(resId)
        binding.ivMemberBadge.visibility = View.VISIBLE
    }

    private fun bindVipExpire(user: User) {
        // A permanent VIP shows its label whatever `isVip` or the expiry value say.
        if (user.isPermanentVip) {
            binding.tvVipExpire.text = "永久会员"
            binding.tvVipExpire.visibility = View.VISIBLE
        } else {
            // 只取日期部分（去掉 'T' 或空格之后的时间）
            val expireStr = user.vipExpire?.substringBefore('T')?.substringBefore(' ')?.trim()
            // Today's date uses the same zero-padded year-month-day form as the expiry, so
            // comparing the strings follows calendar order. US locale keeps the digits ASCII, and
            // the default time zone decides what "today" is.
            val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date())
            // The expiry shows only for a VIP whose date is not empty and is today or later. An
            // expired, missing or blank date hides the line.
            if (user.isVip && expireStr != null && expireStr.isNotEmpty() && expireStr >= today) {
                binding.tvVipExpire.text = "会员到期：$expireStr"
                binding.tvVipExpire.visibility = View.VISIBLE
            } else {
                binding.tvVipExpire.visibility = View.GONE
            }
        }
    }

}
