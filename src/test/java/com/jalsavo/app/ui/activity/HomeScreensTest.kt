/*
 * Tests the search, filter and video detail screens under Robolectric against the shared test
 * server, along with internal helpers for rows and server data. clickRow scrolls a RecyclerView
 * and waits for the row's holder before tapping it. withMoreMovies and withGuestsOff change the
 * server's private catalog through reflection for the length of a block and undo the change in
 * finally, so a failing block does not leave altered data behind. Each test starts the server with
 * the application context, drives a screen through its views, then checks started intents, stored
 * preferences and which layouts are shown.
 */
package com.jalsavo.app.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.waitUntil
import java.time.Duration
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Scrolls to [position] and taps its row once it is laid out. */
internal fun RecyclerView.clickRow(position: Int) {
    // Scrolling first lets the holder be created. The wait then guarantees the !! below finds it.
    scrollToPosition(position)
    waitUntil("row $position") { findViewHolderForAdapterPosition(position) != null }
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/**
 * The catalog is a private field of the server, so it is read through reflection with
 * setAccessible.
 */
private fun serverCatalog(): Any =
    TestServer.server.let { it.javaClass.getDeclaredField("catalog").apply { isAccessible = true }.get(it) }

/** Runs [block] while the server's catalog holds [count] more videos of type 电影 (1), copies of its first. */
internal fun withMoreMovies(count: Int, block: () -> Unit) {
    val catalog = serverCatalog()
    val field = catalog.javaClass.getDeclaredField("videos").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST") val videos = field.get(catalog) as List<JsonObject>
    // Each copy is a deepCopy of the first video, so changing its fields leaves the original
    // untouched. Ids run from 1001 up, e.g. 1001 to 1031 for count 31, with names 片1 to 片31 and
    // type_id 1. A new list replaces the field, and finally puts the old list back.
    field.set(catalog, videos + (1..count).map { i ->
        videos[0].deepCopy().apply { addProperty("vod_id", 1000 + i); addProperty("vod_name", "片$i"); addProperty("type_id", 1) }
    })
    try { block() } finally { field.set(catalog, videos) }
}

/** Runs [block] while the server's user config allows no guests. */
internal fun withGuestsOff(block: () -> Unit) {
    // The guest object is changed in place, so the server sees it without setting any field back.
    // finally always restores enabled to true, not to whatever it held before.
    val site = serverCatalog().let { c -> c.javaClass.getDeclaredField("site").apply { isAccessible = true }.get(c) as JsonObject }
    val guest = site.getAsJsonObject("user_config").getAsJsonObject("guest")
    guest.addProperty("enabled", false)
    try { block() } finally { guest.addProperty("enabled", true) }
}

@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start(app)
    }

    private fun started(): Intent = shadowOf(app).nextStartedActivity
    /**
     * Reads the "keywords" JSON array from the search_history preferences. A missing key gives
     * "[]", which gives an empty list.
     */
    private fun history() = JSONArray(app.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("keywords", "[]")).let { a -> (0 until a.length()).map { a.getString(it) } }

    private fun openSearch(): SearchActivity {
        val search = Robolectric.buildActivity(SearchActivity::class.java, Intent(app, SearchActivity::class.java)).setup().get()
        // Six category tabs mark the screen as loaded; later checks depend on those tabs.
        waitUntil("categories") { search.findViewById<TabLayout>(R.id.tab_category).tabCount == 6 }
        return search
    }

    private fun SearchActivity.searchFor(keyword: String) {
        findViewById<EditText>(R.id.et_search).setText(keyword)
        findViewById<View>(R.id.btn_search_text).performClick()
        // The search counts as done once the loading spinner is gone again.
        waitUntil("the search for $keyword") { findViewById<View>(R.id.progress_loading).visibility == View.GONE }
    }

    private fun SearchActivity.resultPage(page: Int): View? =
        (findViewById<ViewPager2>(R.id.viewpager_result).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(page)?.itemView

    @Test
    fun searchFindsByKeywordShowsCategoryTabsAndPlaysAResult() {
        val search = openSearch()
        val hot = search.findViewById<RecyclerView>(R.id.recycler_hot)
        waitUntil("hot words") { hot.adapter!!.itemCount == 10 }
        // Hot words are the day rank's names: 闪婚之后 is played most today.
        assertEquals("闪婚之后", hot.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tvWord).text)

        search.searchFor("星") // 星海尽头 and 第七颗卫星, both 科幻片
        val tabs = search.findViewById<TabLayout>(R.id.tab_category)
        assertEquals(listOf("全部", "电影", "电视剧", "综艺", "动漫", "短剧"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitUntil("all results") { search.resultPage(0)?.findViewById<RecyclerView>(R.id.recycler_page)?.adapter?.itemCount == 2 }
        // Tab 2 (电视剧) must show its empty layout. Tab 1 (电影) holds both results, and its first row
        // opens video 4.
        tabs.getTabAt(2)!!.select()
        waitUntil("no 电视剧") { search.resultPage(2)?.findViewById<View>(R.id.layout_page_empty)?.visibility == View.VISIBLE }
        tabs.getTabAt(1)!!.select()
        waitUntil("the 电影 page") { search.resultPage(1)?.findViewById<RecyclerView>(R.id.recycler_page)?.adapter?.itemCount == 2 }
        search.resultPage(1)!!.findViewById<RecyclerView>(R.id.recycler_page).clickRow(0)
        assertEquals(4, started().getIntExtra("vod_id", 0))
    }

    @Test
    fun searchHistoryKeepsTenNewestFoundKeywordsAndClearsAfterAConfirm() {
        val names = listOf("长河夜行", "雾港追凶", "笑满人间", "星海尽头", "第七颗卫星", "山城往事", "青石巷", "首尔夜雨", "周末去哪儿", "机甲少年")
        // commit() stores the ten keywords synchronously, so the screen reads them when it opens.
        app.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("keywords", JSONArray(names).toString()).commit()
        val search = openSearch()
        val chips = search.findViewById<ViewGroup>(R.id.flow_history)
        assertEquals(10, chips.childCount)

        // A chip searches its keyword and moves it to the front.
        chips.getChildAt(2).performClick()
        waitUntil("笑满人间 first") { history().first() == "笑满人间" }
        // An empty keyword is refused; one without results is not kept; a new one (a hot word) pushes the oldest out.
        search.findViewById<EditText>(R.id.et_search).setText("  ")
        search.findViewById<View>(R.id.btn_search_text).performClick()
        // A blank keyword never starts loading, so the spinner stays hidden.
        assertEquals(View.GONE, search.findViewById<View>(R.id.progress_loading).visibility)
        search.searchFor("无此片")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.layout_empty_category).visibility)
        // A failed search shows the error, not an empty result.
        TestServer.server.state().outage["videos/search"] = 1
        search.searchFor("星")
        assertEquals(View.VISIBLE to View.GONE, search.findViewById<View>(R.id.layout_error).visibility to search.findViewById<View>(R.id.layout_empty_category).visibility)
        val hot = search.findViewById<RecyclerView>(R.id.recycler_hot)
        waitUntil("hot words") { hot.adapter!!.itemCount > 0 }
        search.findViewById<EditText>(R.id.et_search).setText("")
        hot.clickRow(0)
        waitUntil("闪婚之后 first") { history().first() == "闪婚之后" }
        // Worked example: 笑满人间 moved to the front, and 闪婚之后 went in ahead of it. The other eight
        // follow in their old order, and 机甲少年, the oldest, drops out, keeping ten. Neither 无此片 nor
        // the failed 星 was stored.
        assertEquals(listOf("闪婚之后", "笑满人间") + (names - "笑满人间").dropLast(1), history())

        search.findViewById<View>(R.id.btn_clear_history).performClick()
        // Cancel keeps all ten keywords; only the confirm below clears them and hides the history
        // layout.
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_dialog_cancel).performClick()
        assertEquals(10, history().size)
        search.findViewById<View>(R.id.btn_clear_history).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_dialog_confirm).performClick()
        assertEquals(emptyList<String>(), history())
        assertEquals(View.GONE, search.findViewById<View>(R.id.layout_history).visibility)
    }

    @Test
    fun filterScreenFiltersByChipsAndOrderPagesResetsAndPlays() = withMoreMovies(31) {
        val intent = Intent(app, FilterActivity::class.java).putExtra("type_id", 1).putExtra("type_name", "电影")
        val filter = Robolectric.buildActivity(FilterActivity::class.java, intent).setup().get()
        assertEquals("电影 · 筛选", filter.findViewById<TextView>(R.id.tvTitle).text.toString())
        val grid = filter.findViewById<RecyclerView>(R.id.recyclerResult)
        waitUntil("the first page") { grid.adapter?.itemCount == 30 }
        // Scrolling far past the end reaches the last row, which triggers the next page.
        grid.scrollBy(0, 100_000)
        waitUntil("the second page") { grid.adapter?.itemCount == 36 }

        val order = filter.findViewById<RecyclerView>(R.id.recyclerChipOrder)
        order.clickRow(2) // 评分
        grid.scrollToPosition(0)
        // 星海尽头 leads under both orders: the score page has come once the screen stops loading.
        waitUntil("by score") { filter.findViewById<View>(R.id.progressBar).visibility == View.GONE &&
            grid.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_name)?.text == "星海尽头" }
        filter.findViewById<RecyclerView>(R.id.recyclerChipClass).clickRow(1) // 动作片
        waitUntil("the 动作片 grid") { grid.adapter?.itemCount == 2 }
        filter.findViewById<View>(R.id.btnReset).performClick()
        // Reset brings back the unfiltered first page of 30 and selects order chip 0 again.
        waitUntil("the reset grid") { grid.adapter?.itemCount == 30 }
        assertTrue(order.findViewHolderForAdapterPosition(0)!!.itemView.isSelected)
        grid.clickRow(0)
        assertEquals(PlayerActivity::class.java.name to 4, started().let { it.component!!.className to it.getIntExtra("vod_id", 0) })
    }

    @Test
    fun videoDetailPlaysTheChosenSourceAndEpisodeAndRemembersTheSource() {
        val intent = Intent(app, VideoDetailActivity::class.java).putExtra("vod_id", 6)
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        waitUntil("the detail") { detail.findViewById<TextView>(R.id.tv_name).text.toString() == "山城往事" }
        val sources = detail.findViewById<RecyclerView>(R.id.recycler_source)
        // Highest player sort first: VIP蓝光 is the second source.
        assertEquals("VIP蓝光", (sources.findViewHolderForAdapterPosition(0)!!.itemView as TextView).text.toString())
        sources.clickRow(0)
        // The tapped first row stores source index 1, so the index saved is the source's place in
        // the data, not its place on screen.
        assertEquals(1, LocalHistoryManager.getSource(app, 6))
        val episodes = detail.findViewById<RecyclerView>(R.id.recycler_episode)
        assertEquals(6, episodes.adapter!!.itemCount)
        episodes.clickRow(2)
        // -9 as the default makes a missing extra show up in the comparison instead of passing as
        // 0.
        assertEquals(listOf(6, 1, 2), started().let { i -> listOf("vod_id", "source_idx", "ep_idx").map { i.getIntExtra(it, -9) } })

        // Running the main looper a second lets pending work from the first screen finish before
        // the detail opens again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val again = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        waitUntil("the detail again") { again.findViewById<RecyclerView>(R.id.recycler_source).adapter?.itemCount == 2 }
        // Play uses the remembered source 1 and starts at episode 0.
        again.findViewById<View>(R.id.btn_play).performClick()
        assertEquals(listOf(6, 1, 0), started().let { i -> listOf("vod_id", "source_idx", "ep_idx").map { i.getIntExtra(it, -9) } })
        // Without a video there is nothing to show.
        assertTrue(Robolectric.buildActivity(VideoDetailActivity::class.java, Intent(app, VideoDetailActivity::class.java)).setup().get().isFinishing)
    }

    @Test
    fun videoDetailSendsGuestsToLoginWhenGuestModeIsOff() {
        withGuestsOff {
            val intent = Intent(app, VideoDetailActivity::class.java).putExtra("vod_id", 6)
            val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
            // With guests off, the detail finishes itself, opens LoginActivity and toasts
            // "请先登录后观看".
            waitUntil("login") { detail.isFinishing }
            assertEquals(LoginActivity::class.java.name, started().component!!.className)
            assertEquals("请先登录后观看", ShadowToast.getTextOfLatestToast())

            // After logging in, the same intent loads the detail, shown by a non-empty name.
            TestServer.login(app)
            val member = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
            waitUntil("the detail") { member.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        }
    }
}
