/*
 * Hosts four bottom tabs, each backed by one fragment that is added once and then shown or hidden
 * instead of replaced. A tap goes through selectTab, which sets the tab selection, the icon
 * animation, the bottom bar and the system bar style, and then calls showFragment to hide every
 * other added fragment and show the target. The drama tab stays hidden until
 * checkShortDramaEnabled reads the remote config, and a failed read makes each onResume try again.
 * After recreation, currentFragment is recovered from the fragment manager's actual visibility,
 * and the tab bar is resynced to it.
 */
package com.jalsavo.app

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.databinding.ActivityMainBinding
import com.jalsavo.app.ui.fragment.DramaFragment
import com.jalsavo.app.ui.fragment.HomeFragment
import com.jalsavo.app.ui.fragment.RankFragment
import com.jalsavo.app.ui.fragment.UserFragment
import dagger.hilt.android.AndroidEntryPoint
import app.dialog.PopupManager
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    companion object {
        private const val TAG = "MainActivity"
    }

    private lateinit var binding: ActivityMainBinding

    // 共享仓库（Hilt 注入）
    @Inject lateinit var videoRepository: VideoRepository
    
    /**
     * These are created with the activity, so after recreation they are not the instances the
     * fragment manager restored; showFragment therefore looks fragments up by tag first and falls
     * back to these.
     */
    private val homeFragment = HomeFragment()
    private val rankFragment = RankFragment()
    private val dramaFragment = DramaFragment()
    private val userFragment = UserFragment()
    
    /**
     * The tag of this fragment decides back-press handling and the bar style that onResume
     * reapplies.
     */
    private var currentFragment: Fragment? = null
    
    // 配置是否已加载（用于决定是否在 onResume 时再次检查）
    private var configLoadedSuccessfully = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 透明状态栏
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Passing false turns on light-appearance bars, which fits the home tab that is shown
        // first.
        updateSystemBars(false)

        // 底部 Tab 监听
        binding.tabHome.setOnClickListener { selectTab(0) }
        binding.tabRank.setOnClickListener { selectTab(1) }
        binding.tabDrama.setOnClickListener { selectTab(2) }
        binding.tabUser.setOnClickListener { selectTab(3) }

        // 短剧默认隐藏，onResume 中根据配置决定是否显示
        binding.tabDrama.visibility = View.GONE

        // Only the tab highlight is set here; which fragment is visible comes from the transaction
        // or the restored state below.
        updateTabSelection(0)

        // Tab 触摸动画（按下缩小 → 松手弹回）
        attachTabTouchListeners()

        // 处理返回键：如果在短剧页面则返回首页，否则执行默认的返回操作
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // On the drama tab, back returns to home instead of leaving the activity.
                if (currentFragment?.tag == "fragment_drama") {
                    selectTab(0) // 切换到首页
                } else {
                    // 禁用回调，让系统处理返回
                    isEnabled = false
                    // The callback is disabled first so the dispatcher skips it and the press
                    // reaches the next handler or the default finish; it is re-enabled afterwards
                    // so later presses are intercepted again.
                    onBackPressedDispatcher.onBackPressed()
                    // 重新启用回调以便下次使用
                    isEnabled = true
                }
            }
        })

        // Fragments are added only on a fresh start; after recreation the manager has already
        // restored them with their hidden state, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, homeFragment, "fragment_home")
                add(R.id.fragment_container, rankFragment, "fragment_rank")
                add(R.id.fragment_container, dramaFragment, "fragment_drama")
                add(R.id.fragment_container, userFragment, "fragment_user")
                // Home is the only fragment left visible, which matches currentFragment below.
                hide(rankFragment); hide(dramaFragment); hide(userFragment)
                commitAllowingStateLoss()
            }
            currentFragment = homeFragment
        } else {
            // 进程被杀后系统重建：以真实可见性恢复，而不是一律回到首页
            currentFragment = findVisibleFragment() ?: homeFragment
            // 兜底修复 Fragment 可见性
            restoreSingleVisibleFragment()
            // This brings the tab highlight, the bottom bar and the bar style in line with the
            // recovered fragment, because onCreate set them up for home.
            syncTabWithFragment(currentFragment)
        }

        // 延迟触发启动弹窗
        binding.root.postDelayed({
            // The delayed runnable can fire after the activity has started finishing, so the popup
            // check is skipped then.
            if (!isFinishing && !isDestroyed) {
                PopupManager.checkStartupPopups(this)
            }
        }, 600)
    }

    override fun onResume() {
        super.onResume()
        // 重新应用沉浸式状态栏
        updateSystemBars(currentFragment?.tag == "fragment_drama")

        // 每次 onResume 检测强制更新
        PopupManager.checkForceUpdate(this)

        // 配置尚未成功加载时重试
        if (!configLoadedSuccessfully) {
            // Each resume retries until a config read succeeds; after that, the drama tab keeps
            // its last state.
            checkShortDramaEnabled()
        }
    }

    /**
     * 检查短剧开关配置，根据结果决定是否显示短剧 Tab
     */
    private fun checkShortDramaEnabled() {
        // 初始先隐藏，等待配置返回
        binding.tabDrama.visibility = View.GONE
        // The block waits until the activity is started and is cancelled with lifecycleScope when
        // the activity is destroyed.
        lifecycleScope.launchWhenStarted {
            try {
                val config = videoRepository.getAppConfig()
                // 1=开启，其他值视为关闭
                val enabled = config.shortDramaEnabled == 1
                binding.tabDrama.visibility = if (enabled) View.VISIBLE else View.GONE
                // The flag is set only after a successful read, so an exception leaves it false
                // for the next onResume.
                configLoadedSuccessfully = true
            } catch (e: Exception) {
                // 失败时保持隐藏，等待下次 onResume 重试
                Log.w(TAG, "获取短剧开关配置失败, 下次 onResume 重试", e)
            }
        }
    }

    /**
     * Index 0 to 2 selects home, rank or drama, and any other value falls through to the user tab.
     */
    private fun selectTab(index: Int) {
        updateTabSelection(index)
        // 图标放大后动画回弹
        highlightTabIcon(index)
        // 短剧沉浸页面隐藏底部导航
        val showNav = index != 2
        // Index 2 hides the bottom bar and passes true, which turns off light-appearance bars for
        // the immersive drama page.
        binding.bottomNav.visibility = if (showNav) View.VISIBLE else View.GONE
        updateSystemBars(!showNav)

        val (tag, fragment) = when (index) {
            0 -> "fragment_home" to homeFragment
            1 -> "fragment_rank" to rankFragment
            2 -> "fragment_drama" to dramaFragment
            else -> "fragment_user" to userFragment
        }
        showFragment(tag, fragment)
    }

    // ===== Tab 触摸动画 =====
    @SuppressLint("ClickableViewAccessibility")
    private fun attachTabTouchListeners() {
        val tabs = listOf(binding.tabHome, binding.tabRank, binding.tabDrama, binding.tabUser)
        tabs.forEach { tab ->
            tab.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // 按下：缩小
                        v.animate().scaleX(0.9f).scaleY(0.9f)
                            .setDuration(110).start()
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        // 松手：弹回正常（带微微过冲感）
                        v.animate().scaleX(1f).scaleY(1f)
                            .setDuration(160).setInterpolator(OvershootInterpolator(2.2f)).start()
                    }
                }
                // The touch is never consumed, so the click listeners set in onCreate still fire
                // after the scale animation starts.
                false // 返回 false，让 click/ripple 正常触发
            }
        }
    }

    /** 即时点击反馈：选中项图标放大后回弹 */
    private fun highlightTabIcon(index: Int) {
        val container = when (index) {
            0 -> binding.tabHome; 1 -> binding.tabRank; 2 -> binding.tabDrama; else -> binding.tabUser
        }
        // The icon must be the first child of a ViewGroup tab; otherwise the highlight is skipped.
        val icon = (container as? ViewGroup)?.getChildAt(0) as? ImageView ?: return
        // Cancelling and resetting the scale makes rapid taps restart from 1f instead of growing
        // from a half-finished animation.
        icon.animate().cancel()
        icon.scaleX = 1f; icon.scaleY = 1f
        icon.animate()
            .scaleX(1.18f).scaleY(1.18f).setDuration(130)
            .withEndAction {
                icon.animate().scaleX(1f).scaleY(1f).setDuration(160)
                    .setInterpolator(OvershootInterpolator(3f)).start()
            }.start()
    }

    private fun showFragment(tag: String, fragment: Fragment) {
        // A fragment found by tag, for example one restored after recreation, wins over the field
        // instance, so no second copy is added.
        val targetFragment = supportFragmentManager.findFragmentByTag(tag) ?: fragment
        val transaction = supportFragmentManager.beginTransaction()

        // 隐藏所有 Fragment
        supportFragmentManager.fragments.forEach { f ->
            if (f != targetFragment && !f.isHidden && f.isAdded) {
                transaction.hide(f)
            }
        }

        if (!targetFragment.isAdded) {
            transaction.add(R.id.fragment_container, targetFragment, tag)
        } else if (targetFragment.isHidden) {
            transaction.show(targetFragment)
        }
        // The commit is allowed after state is saved, so taps arriving then do not throw; such a
        // change may not survive a later restore.
        transaction.commitAllowingStateLoss()
        currentFragment = targetFragment
    }

    private fun updateTabSelection(index: Int) {
        binding.tabHome.isSelected = index == 0
        binding.tabRank.isSelected = index == 1
        binding.tabDrama.isSelected = index == 2
        binding.tabUser.isSelected = index == 3
    }

    private fun updateSystemBars(darkStatus: Boolean) {
        // 透明状态栏与导航栏
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT

        // The contrast-enforcement properties exist only from API 29, so older devices get only
        // the transparent colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
            window.isStatusBarContrastEnforced = false
        }
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // darkStatus true switches the icons to their light variant for a dark background, and
        // false switches them to dark icons.
        controller.isAppearanceLightStatusBars = !darkStatus
        controller.isAppearanceLightNavigationBars = !darkStatus
    }

    /**
     * A repair pass leaves exactly one visible fragment: it hides every other shown one, shows the
     * target if it is hidden, and commits only when something changed; any exception is logged and
     * ignored.
     */
    private fun restoreSingleVisibleFragment() {
        val target = currentFragment ?: return
        runCatching {
        val tx = supportFragmentManager.beginTransaction()
        var changed = false
        supportFragmentManager.fragments.forEach { f ->
            if (f != target && f.isAdded && !f.isHidden) {
                tx.hide(f)
                changed = true
                Log.w(TAG, "重建兜底: 隐藏多余可见 Fragment ${f.javaClass.simpleName}")
            }
        }
        if (target.isAdded && target.isHidden) {
            tx.show(target)
            changed = true
        }
        if (changed) {
            tx.commitAllowingStateLoss()
        }
        }.onFailure {
            Log.w(TAG, "restoreSingleVisibleFragment 异常", it)
        }
    }

    /**
     * The first choice is an added, unhidden fragment whose view is VISIBLE; when views do not
     * exist yet, the first unhidden one is used, and otherwise the last added one; null is
     * returned if nothing is added or the lookup throws.
     */
    private fun findVisibleFragment(): Fragment? {
        return runCatching {
            val added = supportFragmentManager.fragments.filter { it.isAdded }
            added.firstOrNull { !it.isHidden && it.view?.visibility == View.VISIBLE }
                ?: added.firstOrNull { !it.isHidden }
                ?: added.lastOrNull()
        }.onFailure {
            Log.w(TAG, "findVisibleFragment 异常", it)
        }.getOrNull()
    }

    /**
     * A null or unknown tag maps to index 0, which shows the home tab with the bottom bar visible.
     */
    private fun syncTabWithFragment(fragment: Fragment?) {
        runCatching {
            val index =
                when (fragment?.tag) {
                    "fragment_home" -> 0
                    "fragment_rank" -> 1
                    "fragment_drama" -> 2
                    "fragment_user" -> 3
                    else -> 0
                }
            updateTabSelection(index)
            binding.bottomNav.visibility = if (index == 2) View.GONE else View.VISIBLE
            updateSystemBars(index == 2)
        }.onFailure {
            Log.w(TAG, "syncTabWithFragment 异常", it)
        }
    }
}
