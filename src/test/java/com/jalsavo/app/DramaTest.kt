/*
 * Exercises short-drama playback against the local test server. It covers the drama tab's paged
 * feed with inline players and touch gestures, the full-screen player's progress saving, resuming
 * and auto-advance, and the two history screens that reopen the player. Each test starts the
 * server and empties drama history first.
 */
package com.jalsavo.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.playback.DramaHistoryStore
import app.playback.ProgressStore
import com.jalsavo.app.ui.activity.DramaHistoryActivity
import com.jalsavo.app.ui.activity.DramaPlayerActivity
import com.jalsavo.app.ui.activity.MyListActivity
import com.jalsavo.app.ui.activity.clickRow
import com.jalsavo.app.utils.LocalHistoryManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.State

@RunWith(RobolectricTestRunner::class)
class DramaTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.start(app)
        DramaHistoryStore.clearHistory()
    }

    /**
     * Consumes the next activity the application started, so each call checks a different launch
     * and fails on anything but the player.
     */
    private fun startedDrama(): Intent {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DramaPlayerActivity::class.java.name, next.component!!.className)
        return next
    }

    /** Sends a touch at the middle of the view at the current time. */
    private fun View.touch(action: Int) {
        val now = SystemClock.uptimeMillis()
        // Each call stamps its own down and event time, so gesture timing comes only from idling
        // between calls. The last argument is the meta state.
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, width / 2f, height / 2f, 0))
    }

    /**
     * Advances the main looper's clock so gesture timeouts fire without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun dramaTabPlaysThePageInViewAndTakesTapsDoubleTapsAndLongPresses() {
        val user = TestServer.login(app)
        // Dramas 13 to 15 are favourites of the signed-in user, so a double tap on whichever feed
        // item shows removes one.
        for (id in 13..15) user.favorites[id] = State.Favorite().also { it.vodId = id; it.createdAt = "" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil("the drama tab") { main.findViewById<View>(ViewIds.tabDrama).visibility == View.VISIBLE }
        main.findViewById<View>(ViewIds.tabDrama).performClick()
        val pager = main.findViewById<ViewPager2>(ViewIds.dramaViewPager)
        // ViewPager2's first child is its internal RecyclerView, and pages are read through its
        // view holders.
        val pages = pager.getChildAt(0) as RecyclerView
        waitUntil("the feed") { pages.findViewHolderForAdapterPosition(0) != null }

        // Type 5 holds three short dramas; the 2026 ones come first.
        assertEquals(3, pager.adapter!!.itemCount)
        val first = pages.findViewHolderForAdapterPosition(0)!!.itemView
        val title = first.findViewById<TextView>(ViewIds.tvTitle).text.toString()
        // Either drama may come first, so the expected episode label is looked up by title.
        assertEquals(mapOf("闪婚之后" to "全8集", "宫墙十二时辰" to "全6集")[title],
            first.findViewById<TextView>(ViewIds.tvEpisodePill).text.toString())
        val view = first.findViewById<PlayerView>(ViewIds.playerView)
        waitUntil("inline playback") { view.player?.isPlaying == true }

        // A tap pauses; a long press plays at 2x until let go; a double tap takes a known favourite away.
        first.touch(MotionEvent.ACTION_DOWN)
        first.touch(MotionEvent.ACTION_UP)
        // Idling 400 ms lets the tap resolve before the paused state is checked.
        idle(400)
        assertEquals(false to View.VISIBLE, view.player!!.isPlaying to first.findViewById<View>(ViewIds.ivPlay).visibility)
        first.touch(MotionEvent.ACTION_DOWN)
        // Holding for 800 ms counts as a long press. Speed becomes 2 with the tip visible, and
        // release restores 1.
        idle(800)
        assertEquals(2f to View.VISIBLE, view.player!!.playbackParameters.speed to first.findViewById<View>(ViewIds.tvSpeedTip).visibility)
        first.touch(MotionEvent.ACTION_UP)
        assertEquals(1f, view.player!!.playbackParameters.speed)
        // Down and up twice, 50 ms apart, form a double tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            first.touch(action)
            idle(50)
        }
        waitUntil("the favourite removed") { ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        // One of the three favourites is gone.
        assertEquals(2, user.favorites.size)

        // Switching pages moves playback: the second page's view gains a player and the first
        // page's view loses its player.
        pager.setCurrentItem(1, false)
        waitUntil("page 2") { pages.findViewHolderForAdapterPosition(1) != null }
        val second = pages.findViewHolderForAdapterPosition(1)!!.itemView
        assertNotNull(second.findViewById<PlayerView>(ViewIds.playerView).player)
        assertNull(view.player)

        // The episode pill opens the player for that page's drama, passing its title as vod_name.
        second.findViewById<View>(ViewIds.tvEpisodePill).performClick()
        assertEquals(second.findViewById<TextView>(ViewIds.tvTitle).text, startedDrama().getStringExtra("vod_name"))
    }

    @Test
    fun dramaPlayerPlaysTheServerFileSavesAndResumesProgressAndGoesOnAtTheEnd() {
        // Episode index 2 (shown as 3) has 5 s of 12 s saved, so the player must open at 00:05.
        ProgressStore.saveProgress(13, 0, 2, 5_000L, 12_000L)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // start launches from the host, and the captured intent is then given to a built player
        // activity.
        DramaPlayerActivity.start(host, 13, "闪婚之后", 0, 2)
        val controller = Robolectric.buildActivity(DramaPlayerActivity::class.java, startedDrama()).setup()
        val player = controller.get()
        val time = player.findViewById<TextView>(ViewIds.tvProgressTime)
        val episode = player.findViewById<TextView>(ViewIds.tvEpisodeInfo)

        // The server's file is 12 s long; episode 3 resumes where it was left.
        waitUntil("the file's length") { time.text.endsWith("/ 00:12") }
        assertEquals("00:05 / 00:12", time.text.toString())
        assertEquals("第3集 / 共8集", episode.text.toString())
        // Opening also writes a local history entry with the one-based episode 3.
        val local = LocalHistoryManager.getAll(app).first()
        assertTrue(local.isDrama && local.vodId == 13 && local.episode == 3)
        waitUntil("the time to move") { time.text.startsWith("00:07") }

        // Pause holds the time and records where it stopped.
        player.findViewById<View>(ViewIds.btnPlayPause).performClick()
        idle(2_000)
        assertEquals("00:07 / 00:12", time.text.toString())
        // Pausing saves exactly one drama-history entry, and its position matches the progress
        // store at 7 s.
        val entry = DramaHistoryStore.loadHistory().single()
        assertEquals(listOf(13, 0, 2), listOf(entry.vodId, entry.sourceIdx, entry.epIdx))
        assertEquals(entry.positionMs to 12_000L, ProgressStore.getProgress(13, 0, 2))
        assertEquals(7, entry.positionMs / 1000)
        // A touch at the seek bar's middle moves to 6 s.
        player.findViewById<View>(ViewIds.seekBar).run { touch(MotionEvent.ACTION_DOWN); touch(MotionEvent.ACTION_UP) }
        waitUntil("the seek") { time.text.toString() == "00:06 / 00:12" }

        // Played to its end, episode 3 is done and episode 4 follows.
        player.findViewById<View>(ViewIds.btnPlayPause).performClick()
        waitUntil("episode 4") { episode.text.toString() == "第4集 / 共8集" }
        assertTrue(ProgressStore.getProgress(13, 0, 2).let { (position, length) -> length == 12_000L && position >= length })

        // Opened again without an episode, the player resumes at the recorded one.
        controller.pause().stop()
        // With no episode given, the player picks the last recorded one, episode 4.
        DramaPlayerActivity.start(host, 13, "闪婚之后")
        val resumed = Robolectric.buildActivity(DramaPlayerActivity::class.java, startedDrama()).setup().get()
        waitUntil("the resumed episode") {
            resumed.findViewById<TextView>(ViewIds.tvEpisodeInfo).text.toString() == "第4集 / 共8集"
        }
    }

    @Test
    fun historyListOpensTheDramaAtItsRecordedEpisode() {
        LocalHistoryManager.saveDrama(app, 14, "逆风翻盘", "", 5, 1)
        // The drama-history entry carries source 1 and episode index 4, which the opened intent
        // must carry.
        DramaHistoryStore.addHistory(14, "逆风翻盘", "", 1, 4, "第05集", 9_000L, 60_000L)
        val list = Robolectric.buildActivity(MyListActivity::class.java,
            Intent(app, MyListActivity::class.java).putExtra("mode", "history")).setup().get()

        list.findViewById<RecyclerView>(ViewIds.recyclerList).clickRow(0)
        val intent = startedDrama()
        assertEquals(listOf(14, 1, 4), listOf("vod_id", "source_idx", "ep_idx").map { intent.getIntExtra(it, -1) })
    }

    @Test
    fun dramaHistoryScreenListsNewestFirstResumesAndClears() {
        // Drama 15 is added last, so it is first on screen and its row opens source 0 at episode
        // index 3.
        DramaHistoryStore.addHistory(13, "闪婚之后", "", 0, 1, "第02集", 1_000L, 60_000L)
        DramaHistoryStore.addHistory(15, "宫墙十二时辰", "", 0, 3, "第04集", 2_000L, 60_000L)
        val intent = Intent(app, DramaHistoryActivity::class.java)
        // Confirms the activity resolves from an explicit intent, so it is declared and
        // launchable.
        assertNotNull(app.packageManager.resolveActivity(intent, 0))
        val screen = Robolectric.buildActivity(DramaHistoryActivity::class.java, intent).setup().get()
        val rows = screen.findViewById<RecyclerView>(ViewIds.recyclerView)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, rows.adapter!!.itemCount)

        rows.clickRow(0)
        val opened = startedDrama()
        assertEquals(listOf(15, 0, 3), listOf("vod_id", "source_idx", "ep_idx").map { opened.getIntExtra(it, -1) })

        // Clear empties the store and shows the empty layout.
        screen.findViewById<View>(ViewIds.btnClear).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(DramaHistoryStore.loadHistory().isEmpty())
        assertEquals(View.VISIBLE, screen.findViewById<View>(ViewIds.layoutEmpty).visibility)
    }
}
