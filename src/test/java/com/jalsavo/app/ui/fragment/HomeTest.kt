/*
 * Drives MainActivity's home fragment against TestServer under Robolectric. It checks the category
 * tabs and pager, the 全部 page's banners and recommend groups, and the chip-filtered, paged
 * category grids. It also checks which activity a tapped item or header button starts, and with
 * which extras. setUp starts the server, builds the activity and waits for the drama tab, so every
 * test can rely on the app config having loaded. Each check waits with waitUntil for asynchronous
 * loads and reads started intents from the application's shadow, one at a time.
 */
package com.jalsavo.app.ui.fragment

import android.content.Intent
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.adapter.BannerAdapter
import app.adapter.CategoryTabAdapter
import app.adapter.VideoGridAdapter
import com.jalsavo.app.MainActivity
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.ui.activity.DownloadActivity
import com.jalsavo.app.ui.activity.DramaPlayerActivity
import com.jalsavo.app.ui.activity.MyListActivity
import com.jalsavo.app.ui.activity.PlayerActivity
import com.jalsavo.app.ui.activity.SearchActivity
import com.jalsavo.app.ui.activity.clickRow
import com.jalsavo.app.ui.activity.withMoreMovies
import com.jalsavo.app.ui.viewmodel.BannerItem
import com.jalsavo.app.ui.viewmodel.VideoItem
import com.jalsavo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** Pulls [swipe] as a finger does and waits until the screen ends the refresh. */
internal fun pullToRefresh(swipe: SwipeRefreshLayout) {
    // Turns the spinner on first so the wait below can see the screen turn it off. The refresh
    // listener is private, so it is read by reflection from the mListener field and called
    // directly.
    swipe.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    // Returns only once the page clears isRefreshing, so callers see the reloaded data.
    waitUntil("the refresh to end") { !swipe.isRefreshing }
}

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeFragment
    private lateinit var pager: ViewPager2
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun setUp() {
        TestServer.start(app)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        home = main.supportFragmentManager.findFragmentByTag("fragment_home") as HomeFragment
        pager = home.requireView().findViewById(ViewIds.viewPagerCategory)
        // app/config has answered (the drama tab shows), so every page knows the short-drama type.
        waitUntil("the drama tab") { main.findViewById<View>(ViewIds.tabDrama).visibility == View.VISIBLE }
    }

    /** The page of a category (0 is 全部), once its grid or groups have loaded. */
    private fun page(typeId: Int): View {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, here the
        // type id. The fragment's view stays null until the page is created.
        waitUntil("page $typeId") { home.childFragmentManager.findFragmentByTag("f$typeId")?.view != null }
        return home.childFragmentManager.findFragmentByTag("f$typeId")!!.requireView()
    }

    private fun grid(page: View) = page.findViewById<RecyclerView>(R.id.recyclerVideo)
    private fun chips(page: View, row: Int) = page.findViewById<RecyclerView>(row)
    /**
     * Pops the oldest recorded start, so each call consumes exactly one intent. It returns null
     * when nothing was started.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity
    private fun awaitStarted(): Intent {
        // Peeking does not consume the intent, so the following pop still returns the one that was
        // waited for.
        waitUntil("an activity start") { shadowOf(app).peekNextStartedActivity() != null }
        return started()
    }

    private fun groups(page: View): LinearLayout {
        val groups = page.findViewById<LinearLayout>(R.id.layoutRecommendGroups)
        waitUntil("recommend groups") { groups.childCount > 0 }
        return groups
    }

    @Test
    fun categoryTabsPageOneCategoryEachAndFollowThePager() {
        val tabs = home.requireView().findViewById<RecyclerView>(ViewIds.recyclerCategory)
        // Six pages, one per category including 全部 and 短剧.
        waitUntil("tabs") { pager.adapter?.itemCount == 6 }
        assertEquals(listOf("全部", "电影", "电视剧", "综艺", "动漫", "短剧"),
            (tabs.adapter as CategoryTabAdapter).snapshotTabs().map { it.typeName })

        // Tab to pager: clicking tab 2 moves the pager. Pager to tab: moving the pager to 1 moves
        // the indicator to tab 1 and makes it invisible on tab 2.
        tabs.clickRow(2)
        assertEquals(2, pager.currentItem)
        pager.setCurrentItem(1, false)
        waitUntil("tab 1 highlighted") { tabs.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.indicator)?.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, tabs.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.indicator).visibility)
    }

    @Test
    fun allPageShowsBannersAndGroupsWhoseMoreOpensTheCategoryTabAndRefreshes() {
        val all = page(0)
        val banners = all.findViewById<ViewPager2>(R.id.viewPagerBanner)
        waitUntil("banners") { banners.adapter?.itemCount == 3 }
        (banners.getChildAt(0) as RecyclerView).clickRow(banners.currentItem)
        val shown = banners.currentItem
        // Indexing the expected ids by currentItem keeps the check valid whichever banner happens
        // to be shown when tapped.
        assertEquals(listOf(4, 6, 13)[shown], started().getIntExtra("vod_id", 0))
        // The page asks for its banners on creation and again on resume: both answers land before the list is laid over.
        waitUntil("the page's calls") { TestServer.idle() }
        // Drains the main looper so those answers are delivered now, before the test's own list is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle()
        // A link banner opens the browser; a video banner without a video does nothing.
        (banners.adapter as BannerAdapter).submitList(listOf(BannerItem(9, "活动", "", 0, "url", "https://example.com/a"), BannerItem(8, "", "", 0, "video", "")))
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, which is where row
        // clicks go.
        val bannerRows = banners.getChildAt(0) as RecyclerView
        banners.setCurrentItem(0, false)
        bannerRows.clickRow(0)
        val link = started()
        assertEquals(Intent.ACTION_VIEW to "https://example.com/a", link.action to link.dataString)
        banners.setCurrentItem(1, false)
        bannerRows.clickRow(1)
        // Peek, not pop, so the empty queue is asserted without consuming anything.
        assertNull(shadowOf(app).peekNextStartedActivity())

        val groups = groups(all)
        assertEquals(listOf("热播推荐", "高分电影", "最新剧集", "短剧速看"),
            (0 until groups.childCount).map { groups.getChildAt(it).findViewById<TextView>(R.id.tv_group_title).text.toString() })
        // The first group has no more link. The second group's link moves the pager to category
        // page 1.
        assertEquals(View.GONE, groups.getChildAt(0).findViewById<View>(R.id.tv_more).visibility)
        groups.getChildAt(1).findViewById<View>(R.id.tv_more).performClick()
        assertEquals(1, pager.currentItem)

        pullToRefresh(all as SwipeRefreshLayout)
        // After the refresh the counts equal those of the first load, 3 banners and 4 groups, so
        // refreshed data replaces the old rather than adding to it.
        assertEquals(3, banners.adapter!!.itemCount)
        assertEquals(4, groups.childCount)

        // After a rotation the re-created page's "more" still opens the category tab.
        pager.setCurrentItem(0, false)
        // recreate destroys and rebuilds the activity, so home and pager must be looked up again;
        // the old references point at discarded views.
        controller.recreate()
        home = controller.get().supportFragmentManager.findFragmentByTag("fragment_home") as HomeFragment
        pager = home.requireView().findViewById(ViewIds.viewPagerCategory)
        groups(page(0)).getChildAt(1).findViewById<View>(R.id.tv_more).performClick()
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun categoryPageFiltersByChipsRefreshesPagesOnScrollAndShowsEmpty() {
        pager.setCurrentItem(1, false)
        val movies = page(1)
        val grid = grid(movies)
        // The movie page first loads 6 items.
        waitUntil("the grid") { grid.adapter?.itemCount == 6 }
        // Filter rows: sub-categories and the years found among the type's videos, each led by 全部.
        val classes = chips(movies, R.id.recyclerChipClass)
        // Four chips: 全部 plus three sub-categories.
        waitUntil("sub-category chips") { classes.adapter?.itemCount == 4 }
        assertEquals(listOf("全部", "2026", "2025", "2024", "2023"), chips(movies, R.id.recyclerChipYear).let { years ->
            (0 until years.adapter!!.itemCount).map { (years.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() } })
        // This page hides the ordering row.
        assertEquals(View.GONE, movies.findViewById<View>(R.id.layoutRowOrder).visibility)

        // Inside withMoreMovies(31), the refreshed grid must reach at least 31 items. Scrolling to
        // position 30 must then load a second page, after which the count is exactly 37.
        withMoreMovies(31) {
            pullToRefresh(movies as SwipeRefreshLayout)
            waitUntil("the refreshed grid") { grid.adapter!!.itemCount >= 31 }
            grid.scrollToPosition(30)
            waitUntil("the second page") { grid.adapter?.itemCount == 37 }
        }

        classes.clickRow(1) // 动作片: videos 1 and 2
        waitUntil("the 动作片 grid") { grid.adapter?.itemCount == 3 }
        // Year index 4 is 2023 (全部, 2026, 2025, 2024, 2023). Combined with the 动作片 filter it
        // leaves nothing, so the empty layout shows.
        chips(movies, R.id.recyclerChipYear).clickRow(4) // 2023
        waitUntil("the empty state") { movies.findViewById<View>(R.id.layoutEmpty).visibility == View.VISIBLE }
    }

    @Test
    fun aTappedVideoOpensThePlayerWithItsExtras() {
        val hot = groups(page(0)).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        // 热播推荐: 星海尽头, 雾港追凶 (16:9 HLS), 闪婚之后 (tagged 短剧)...
        hot.clickRow(1)
        val player = awaitStarted()
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        // Every getter defaults to 9, so a missing extra fails the check instead of matching an
        // expected 0 or -1.
        assertEquals(listOf(2, -1, 0), listOf("vod_id", "source_idx", "ep_idx").map { player.getIntExtra(it, 9) })
        assertEquals(0L, player.getLongExtra("start_pos_ms", 9L))
    }

    @Test
    fun shortDramasOpenTheDramaPlayerByTagTypeOrUprightPicture() {
        val hot = groups(page(0)).getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)
        hot.clickRow(2)
        // Row 2 of 热播推荐 is the item tagged 短剧 (vod 13), which goes to the drama player.
        assertEquals(DramaPlayerActivity::class.java.name to 13, started().let { it.component!!.className to it.getIntExtra("vod_id", 0) })

        // An untagged item whose first episode is upright (Robolectric's metadata reader reads no file: it is told 9:16).
        for ((key, size) in listOf(METADATA_KEY_VIDEO_WIDTH to "720", METADATA_KEY_VIDEO_HEIGHT to "1280")) {
            // Each size is registered under the test server base URL plus vod 14's first-episode
            // path. This must equal the URL the app gives the retriever, or the size is not found.
            ShadowMediaMetadataRetriever.addMetadata(TestServer.server.baseUrl() + "/media/file/14/1.mp4", key, size)
        }
        (hot.adapter as VideoGridAdapter).submitList(listOf(VideoItem(14, "逆风翻盘", "", "", "", "", area = "", score = "")))
        hot.clickRow(0)
        assertEquals(DramaPlayerActivity::class.java.name to "逆风翻盘", awaitStarted().let { it.component!!.className to it.getStringExtra("vod_name") })

        // On the short-drama tab every item is a short drama, without a look at its detail.
        pager.setCurrentItem(5, false)
        val grid = grid(page(5))
        // More than one item is needed so that row 1 exists to click.
        waitUntil("the drama grid") { (grid.adapter?.itemCount ?: 0) > 1 }
        grid.clickRow(1)
        assertEquals(DramaPlayerActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun homeButtonsOpenSearchDownloadsAndHistory() {
        val view = home.requireView()
        // Each header button's start is popped right after its click, so every assertion sees only
        // its own intent.
        view.findViewById<View>(ViewIds.searchInput).performClick()
        assertEquals(SearchActivity::class.java.name, started().component!!.className)
        view.findViewById<View>(ViewIds.btnDownload).performClick()
        assertEquals(DownloadActivity::class.java.name, started().component!!.className)
        view.findViewById<View>(ViewIds.btnHistory).performClick()
        val history = started()
        assertEquals(MyListActivity::class.java.name to "history", history.component!!.className to history.getStringExtra("mode"))
    }
}
