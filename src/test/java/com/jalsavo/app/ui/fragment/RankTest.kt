/*
 * Opens MainActivity's Rank tab against TestServer under Robolectric. It checks the board tabs,
 * rows filled from list and detail answers, the category picker's filter, the boards' cache and
 * pull-to-refresh, and retry and failure display. Server behaviour is steered through the shared
 * state. outage holds how many more requests to a path fail, going from 1 to 0 after one request.
 * listWithoutCast names videos whose cast the list answer leaves out. @After clears both so later
 * tests start clean. Board pages are found under their f-position tags once their first rows are
 * bound.
 */
package com.jalsavo.app.ui.fragment

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.jalsavo.app.MainActivity
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.ui.activity.PlayerActivity
import com.jalsavo.app.ui.viewmodel.HomeViewModel
import com.jalsavo.app.waitUntil
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class RankTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Started in a field initializer, so it runs for each test instance before any test method.
     */
    private val state = TestServer.start(app).state()
    /**
     * Request paths of the day and week boards, used as outage keys.
     */
    private val day = "videos/list?order=app_day"
    private val week = "videos/list?order=app_week"

    @After
    fun clearServerSettings() {
        state.outage.clear()
        state.listWithoutCast.clear()
    }

    /**
     * Collects visible TextView texts depth-first in child order. A hidden TextView adds nothing,
     * but a hidden ViewGroup's children are still visited.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString()).filter { v.visibility == View.VISIBLE }
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Starts the app's main screen and opens the Rank tab. */
    private fun openRank(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(ViewIds.tabRank).performClick()
        return main
    }

    /** The view of the board page at [position] once it shows its first [rows] rows. */
    private fun board(main: MainActivity, position: Int, rows: Int = 2): View {
        // Assigned inside the wait lambda, so the page from the last successful lookup is
        // returned.
        var page: View? = null
        waitUntil("board $position") {
            page = main.supportFragmentManager.findFragmentByTag("fragment_rank")!!.childFragmentManager
                .findFragmentByTag("f$position")?.view
            val list = page?.findViewById<RecyclerView>(ViewIds.recyclerRank)
            // The page counts as ready once view holders for rows 0 to rows-1 exist, i.e. those
            // rows are bound.
            list != null && (0 until rows).all { list.findViewHolderForAdapterPosition(it) != null }
        }
        return page!!
    }

    private fun row(page: View, position: Int) =
        page.findViewById<RecyclerView>(ViewIds.recyclerRank).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * The first visible text of rows 0 and 1, which the tests use as the item names.
     */
    private fun names(page: View) = (0..1).map { texts(row(page, it)).first() }

    @Test
    fun rankTabListsTheBoardsFillsBlankCastsFromTheDetailAndOpensThePlayer() {
        // The list answer leaves out vod 13's cast; the board asks videos/detail for it.
        state.listWithoutCast.add(13)
        val main = openRank()
        val tabs = main.findViewById<TabLayout>(ViewIds.tabLayout)
        assertEquals(listOf("日榜", "周榜", "月榜", "总榜"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val day = board(main, 0)
        // Row 0 must show name, info line, two cast names and blurb. The cast names only appear
        // after the detail answer, hence the wait.
        waitUntil("the cast from the detail") {
            texts(row(day, 0)) == listOf("闪婚之后", "2026 / 短剧 / 大陆", "江柔", "陆川", "一纸婚约牵出两家旧事。")
        }
        assertEquals("星海尽头", names(day)[1])

        tabs.getTabAt(3)!!.select()
        val total = board(main, 3)
        assertEquals(listOf("星海尽头", "雾港追凶"), names(total))
        // The tags layout of the first total-board row holds four names.
        assertEquals(listOf("Ada", "Lane", "Tom", "Reyes"), texts(row(total, 0).findViewById(ViewIds.layout_tags)))

        row(total, 0).performClick()
        val player = shadowOf(main).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        // vod 4 is 星海尽头, the first row of the total board.
        assertEquals(4, player.getIntExtra("vod_id", 0))
    }

    @Test
    fun categoryPickerLimitsTheBoardsToTheCategoryAndAllRemovesTheLimit() {
        val main = openRank()
        board(main, 0)
        // The picker opens once the tab's own category request has answered, which may come after the boards.
        val rank = main.supportFragmentManager.findFragmentByTag("fragment_rank")!!
        // ViewModelProvider with the rank fragment as owner yields that fragment's HomeViewModel,
        // the one whose categories fill the picker.
        waitUntil("the categories") { !ViewModelProvider(rank)[HomeViewModel::class.java].categories.value.isNullOrEmpty() }
        val button = main.findViewById<View>(ViewIds.btnCategory)
        // Opens the menu and checks its six titles and its single checked item. It then picks by
        // calling the popup's click listener directly.
        fun pick(name: String, checked: String) {
            button.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            val items = (0 until popup.menu.size()).map { popup.menu.getItem(it) }
            assertEquals(listOf("全部", "电影", "电视剧", "综艺", "动漫", "短剧"), items.map { it.title.toString() })
            assertEquals(listOf(checked), items.filter { it.isChecked }.map { it.title.toString() })
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(items.first { it.title == name })
        }
        assertEquals("全部", main.findViewById<TextView>(ViewIds.tvCategory).text.toString())

        pick("电影", checked = "全部")
        assertEquals("电影", main.findViewById<TextView>(ViewIds.tvCategory).text.toString())
        // Type 1 with its children (action, comedy, sci-fi), by the day's hits.
        assertEquals(listOf("星海尽头", "笑满人间"), names(board(main, 0)))

        pick("全部", checked = "电影")
        // Choosing 全部 brings back the unfiltered day order.
        assertEquals(listOf("闪婚之后", "星海尽头"), names(board(main, 0)))
    }

    @Test
    fun boardsKeepTheirListFiveMinutesAndPullToRefreshAsksAgainKeepingTheStaleListOnFailure() {
        // Loads the day and week boards once, filling the cache before any outage is set.
        val first = openRank()
        board(first, 0)
        first.findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(1)!!.select()
        board(first, 1)

        // A new main screen reads the repository's cache: the outage is not reached.
        state.outage[day] = 1
        val second = openRank()
        val page = board(second, 0)
        assertEquals(listOf("闪婚之后", "星海尽头"), names(page))
        // Still 1: opening the board made no request to the day path.
        assertEquals(1, state.outage[day])

        pullToRefresh(page.findViewById(ViewIds.swipeRefresh))
        // The refresh reached the server and used up the single failure. The stale names stay, and
        // no empty layout shows.
        assertEquals(0, state.outage[day])
        assertEquals(listOf("闪婚之后", "星海尽头"), names(page))
        assertEquals(View.GONE, page.findViewById<View>(ViewIds.layoutEmpty).visibility)
    }

    @Test
    fun aFailedBoardRetriesOnceThenShowsTheFailureAndLoadsWhenShownAgain() {
        // The day and week boards each ask twice, and both times fail.
        state.outage.putAll(mapOf(day to 2, week to 2))
        val main = openRank()
        fun empty(position: Int) = main.supportFragmentManager.findFragmentByTag("fragment_rank")!!.childFragmentManager
            .findFragmentByTag("f$position")?.view?.findViewById<View>(ViewIds.layoutEmpty)
        // Waits until both outage counts are used up and the day page shows its empty layout.
        waitUntil("the failures") { state.outage.values.all { it == 0 } && empty(0)?.visibility == View.VISIBLE }
        // Advances the main looper 2 s in 100 ms steps, with short real sleeps between, so work
        // scheduled after the failure has run. The failure text is then read.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }
        assertEquals(listOf("榜单加载失败，下拉刷新重试"), texts(empty(0)!!))
        assertEquals(View.VISIBLE, empty(1)!!.visibility)

        // Leaving for the home tab and coming back makes the day board load again; with the
        // outages used up, it succeeds.
        main.findViewById<View>(ViewIds.tabHome).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(ViewIds.tabRank).performClick()
        assertEquals(listOf("闪婚之后", "星海尽头"), names(board(main, 0)))
        // The week page, resumed as it comes into view, asks again.
        main.findViewById<TabLayout>(ViewIds.tabLayout).getTabAt(1)!!.select()
        // The check is that the week board binds its first two rows.
        board(main, 1)
    }
}
