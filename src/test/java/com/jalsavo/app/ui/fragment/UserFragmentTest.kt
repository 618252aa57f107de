/*
 * Robolectric tests of the user tab inside MainActivity, run against the stub server. Each test
 * edits the server-side State or the device's history stores, opens the tab with userTab(), then
 * polls with waitUntil until the views, which load asynchronously, show the expected values. setUp
 * starts the server and empties the drama history store before every test. Started activities are
 * read through nextStarted(), which takes one intent off Robolectric's queue per call, so the
 * intents from startup are drained first and each click's intent is read exactly once.
 */
package com.jalsavo.app.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.playback.DramaHistoryStore
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.MainActivity
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.ui.activity.ActivateActivity
import com.jalsavo.app.ui.activity.DownloadActivity
import com.jalsavo.app.ui.activity.DramaPlayerActivity
import com.jalsavo.app.ui.activity.EditProfileActivity
import com.jalsavo.app.ui.activity.FeedbackActivity
import com.jalsavo.app.ui.activity.LoginActivity
import com.jalsavo.app.ui.activity.MyListActivity
import com.jalsavo.app.ui.activity.PlayerActivity
import com.jalsavo.app.ui.activity.SettingsActivity
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.State

/** Adds a history record to the server's copy for [user], as the player reports it. */
internal fun State.User.watched(vodId: Int, name: String, episode: Int, progressMs: Long) {
    // watchedAt is built from vodId, so among records made here a higher id reads as more recent:
    // vod 2 is listed before vod 1 below. The day keeps two digits only for ids 1 to 9.
    history[vodId] = State.History().also { it.vodId = vodId; it.vodName = name; it.episode = episode; it.progress = progressMs; it.watchedAt = "2026-01-0$vodId" }
}

/** The next activity any screen started (null when none). */
internal fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

@RunWith(RobolectricTestRunner::class)
class UserFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The stub server's live data: tests change it directly, as when clearing its tokens to end
     * the session.
     */
    private lateinit var state: State

    @Before
    fun setUp() {
        state = TestServer.start(app).state()
        // The drama history store outlives a single test, so it is emptied here; otherwise earlier
        // drama records would change the merged row counts checked below.
        DramaHistoryStore.clearHistory()
    }

    /** MainActivity with the User tab shown; returns the tab's view. */
    private fun userTab(): View {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(ViewIds.tabUser).performClick()
        // Runs the work posted on the main looper so the tab's fragment transaction has been
        // committed before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // Each call removes one queued intent, so this loop discards whatever startup launched;
        // later nextStarted() calls then see only what a test triggers.
        while (nextStarted() != null) Unit
        return main.supportFragmentManager.findFragmentByTag("fragment_user")!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun userTabShowsTheProfileMembershipAndRecentHistoryMergedFromServerAndDevice() {
        val user = TestServer.login(app)
        user.nickname = "夜行者"; user.level = 2; user.vip = true; user.vipExpire = "2099-12-31"
        user.watched(1, "长河夜行", 3, 90_000L)
        user.watched(2, "雾港追凶", 1, 5_000L)
        // Worked case: the server holds vods 2 and 1, and the device holds 2 to 7. Device id 2
        // repeats a server record, so the server's copy is kept (episode 1 in row 0), and the list
        // is cut at six rows: 2, 1, 7, 6, 5, 4.
        for (id in listOf(2, 3, 4, 5, 6, 7)) LocalHistoryManager.save(app, id, "本地$id", "", 1)

        val tab = userTab()
        waitUntil("the profile") { tab.text(R.id.tv_username) == "夜行者" }
        assertEquals("会员到期：2099-12-31", tab.text(R.id.tv_vip_expire))
        val badge = tab.findViewById<ImageView>(R.id.iv_member_badge)
        assertEquals(View.VISIBLE, badge.visibility)
        // Level 2 maps to the level-2 badge drawable, checked by the resource id it was created
        // from.
        assertEquals(DrawableResources.memberBadgeLevel2, shadowOf(badge.drawable).createdFromResId)
        val rows = tab.findViewById<RecyclerView>(R.id.recycler_history)
        // Server records first (newest first), then the device's by vodId, six in all.
        val first = { rows.findViewHolderForAdapterPosition(0)?.itemView }
        // Waiting on row 0's text also waits for the adapter to be bound and laid out.
        waitUntil("the merged history") { first()?.text(R.id.tv_vod_name) == "雾港追凶" }
        assertEquals(6, rows.adapter!!.itemCount)
        assertEquals("第1集", first()!!.text(R.id.tv_episode))
        assertEquals("本地7", rows.findViewHolderForAdapterPosition(2)!!.itemView.text(R.id.tv_vod_name))
    }

    @Test
    fun profileRefreshesEvery30SecondsAndOnPullAndA401LogsOut() {
        val user = TestServer.login(app)
        val tab = userTab()
        waitUntil("the profile") { tab.text(R.id.tv_username) == user.username }
        // The freshly logged-in user has no membership date here, so the expiry line is gone
        // rather than empty.
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tv_vip_expire).visibility)

        // These edits exist only on the server; the tab shows them only after its next fetch.
        user.nickname = "改过的名字"; user.permanentVip = true
        // Advances the main looper's clock by 30 seconds, so the periodic profile refresh comes
        // due and runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        waitUntil("the automatic refresh") { tab.text(R.id.tv_username) == "改过的名字" }
        assertEquals("永久会员", tab.text(R.id.tv_vip_expire))

        // The session ends on the server; pulling to refresh meets the 401.
        state.tokens.clear()
        val swipe = tab as SwipeRefreshLayout
        // The tab's root view is the SwipeRefreshLayout itself. Its listener sits in a private
        // field with no public getter, so it is read by reflection and onRefresh is called as a
        // pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("the logout") { tab.text(R.id.tv_username) == "点击登录" }
        // A new repository reads the persisted session, which shows the 401 cleared the stored
        // login and the cached user, not just the screen.
        val repo = UserRepository(RetrofitClient.create(app), app)
        assertFalse(repo.isLoggedIn() || repo.getCachedUser() != null)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.iv_member_badge).visibility)
        waitUntil("the login screen") { nextStarted()?.component?.className == LoginActivity::class.java.name }
    }

    @Test
    fun aRecentItemResumesInTheDramaOrTheNormalPlayer() {
        // Worked case: episode 4 of vod 9 at 61 s becomes ep_idx 3 and start_pos_ms 61000 in the
        // player intent below.
        TestServer.login(app).watched(9, "周末去哪儿", 4, 61_000L)
        LocalHistoryManager.saveDrama(app, 14, "逆风翻盘", "", 5, 1)
        // The drama row's expected source_idx 1 and ep_idx 4 are this call's fourth and fifth
        // arguments.
        DramaHistoryStore.addHistory(14, "逆风翻盘", "", 1, 4, "第05集", 9_000L, 60_000L)
        val rows = userTab().findViewById<RecyclerView>(R.id.recycler_history)
        // A non-null holder at position 1 means the second row is laid out and can be clicked.
        waitUntil("both items") { rows.adapter!!.itemCount == 2 && rows.findViewHolderForAdapterPosition(1) != null }

        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = nextStarted()!!
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals(listOf(9, 3), listOf(player.getIntExtra("vod_id", 0), player.getIntExtra("ep_idx", 0)))
        assertEquals(61_000L, player.getLongExtra("start_pos_ms", 0))

        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val drama = nextStarted()!!
        assertEquals(DramaPlayerActivity::class.java.name, drama.component!!.className)
        assertEquals(listOf(14, 1, 4), listOf("vod_id", "source_idx", "ep_idx").map { drama.getIntExtra(it, -1) })
    }

    @Test
    fun menusOpenTheirScreensAndTheAccountOnesAskForLoginFirst() {
        val tab = userTab()
        // The !! makes a tap that starts nothing fail the test.
        fun tap(id: Int): Intent {
            tab.findViewById<View>(id).performClick()
            return nextStarted()!!
        }
        val open = mapOf(R.id.menu_history to MyListActivity::class.java, R.id.menu_download to DownloadActivity::class.java,
            R.id.menu_settings to SettingsActivity::class.java, R.id.layout_header_content to LoginActivity::class.java)
        for ((id, screen) in open) assertEquals(screen.name, tap(id).component!!.className)
        // A second tap is needed because the loop above already took the first intent; the mode
        // extra is what sets this MyListActivity apart from the favorites one.
        assertEquals("history", tap(R.id.menu_history).getStringExtra("mode"))
        for (id in listOf(R.id.menu_favorite, R.id.menu_activate, R.id.menu_feedback)) {
            assertEquals(LoginActivity::class.java.name, tap(id).component!!.className)
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
        }

        // The tab is not rebuilt after login, so the changed targets below show that each menu
        // checks the login when it is tapped.
        TestServer.login(app)
        val loggedIn = mapOf(R.id.menu_favorite to MyListActivity::class.java, R.id.menu_activate to ActivateActivity::class.java,
            R.id.menu_feedback to FeedbackActivity::class.java, R.id.layout_header_content to EditProfileActivity::class.java)
        for ((id, screen) in loggedIn) assertEquals(screen.name, tap(id).component!!.className)
        assertEquals("favorite", tap(R.id.menu_favorite).getStringExtra("mode"))
    }
}
