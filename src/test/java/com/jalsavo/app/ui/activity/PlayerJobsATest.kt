/*
 * Checks the player screen's numbered jobs end to end against the local test server. Each test
 * opens PlayerActivity through launch or launchOffline from a fresh host and builds the player
 * from the intent that call started. It then waits until the player view reports a playing URL.
 * playingUrl reads that URL from the view by reflection and is the main check, compared with HLS
 * or download URLs built from the server's base URL. Controls shown in fullscreen open a side
 * panel reached through panel, and settings are read back from SharedPreferences to prove they
 * were saved.
 */
package com.jalsavo.app.ui.activity

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.adapter.OfflineEpisodeAdapter
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.data.model.DanmakuItem
import com.jalsavo.app.databinding.LayoutSpeedSectionsBinding
import com.jalsavo.app.player.DownloadTestSupport
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.ui.danmaku.DanmakuOverlayView
import com.jalsavo.app.ui.fragment.EpisodeSheetFragment
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.utils.NavDebouncer
import com.jalsavo.app.waitUntil
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.State

/** The player's jobs 1-10, each from its control on a screen opened by PlayerActivity.launch. */
@RunWith(RobolectricTestRunner::class)
class PlayerJobsATest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so this runs before every test.
     */
    private val server = TestServer.start(app)
    /**
     * Base URL used to build every expected media URL.
     */
    private val base = server.baseUrl()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun host(): Activity {
        // NavDebouncer keeps launch times in a static: cleared so that a test may open the same title again at once.
        (NavDebouncer::class.java.getDeclaredField("lastNavAt").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * launch started the intent from the host, and the application's shadow records that start.
     * The player is built from it.
     */
    private fun started() = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

    /** Opens the player through PlayerActivity.launch from another screen and waits until it plays. */
    private fun open(vodId: Int, sourceIdx: Int = -1, epIdx: Int = -1): PlayerActivity {
        PlayerActivity.launch(host(), vodId, sourceIdx, epIdx)
        // Waits for any playing URL. Tests that need a particular one compare afterwards or call
        // awaitPlaying.
        return started().also { p -> waitUntil("playback") { p.playingUrl() != null } }
    }

    /** The URL the player stand-in plays, or null when it isn't playing. */
    private fun PlayerActivity.playingUrl(): String? = binding.gsyPlayer.takeIf { it.currentState == GSYVideoView.CURRENT_STATE_PLAYING }
        ?.let { GSYVideoView::class.java.getDeclaredField("mUrl").apply { isAccessible = true }.get(it) as String? }

    /**
     * Waits for this exact URL, which also covers a switch away from an episode still playing.
     */
    private fun PlayerActivity.awaitPlaying(url: String) = waitUntil("playing $url") { playingUrl() == url }

    /**
     * Expected HLS master URL for a title and an episode number: video 8, episode 3 gives
     * $base/media/hls/8/3/master.m3u8.
     */
    private fun hls(vodId: Int, ep: Int) = "$base/media/hls/$vodId/$ep/master.m3u8"

    private fun PlayerActivity.fullscreen() = binding.gsyPlayer.fullscreenButton.performClick()

    /** The view the side panel shows. */
    private fun PlayerActivity.panel(): View = binding.root.findViewById<ViewGroup>(R.id.scrollView2).getChildAt(0)

    /**
     * The first TextView in the subtree whose text matches exactly; first throws when there is
     * none.
     */
    private fun View.withText(text: String) = tree().first { it is TextView && it.text.toString() == text }

    private fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Playback rate over two seconds of the player's clock. */
    private fun PlayerActivity.rate(): Double {
        // Rate is the position's advance over 2,000 ms of idle clock: 1.0 is normal speed, and
        // 4,000 ms of advance gives 2.0.
        val from = binding.gsyPlayer.currentPositionWhenPlaying
        idle(2000)
        return (binding.gsyPlayer.currentPositionWhenPlaying - from) / 2000.0
    }

    @Test
    fun job1_openTitleReportsTheClickAndPlaysTheLastEpisode() {
        // Local history for video 1 records episode value 2, which the expected URL hls(1, 2)
        // reuses.
        LocalHistoryManager.save(app, 1, "长河夜行", "", 2)
        // Click count before opening, or 0 when the server has none for video 1.
        val clicks = server.state().clicks[1] ?: 0
        val player = open(1)
        assertEquals(clicks + 1, server.state().clicks[1])
        assertEquals(hls(1, 2), player.playingUrl())
    }

    @Test
    fun playUrlComesFromTheClientParseChainOrTheServerParse() {
        // Two source and episode pairs, one for each way of getting a play URL named by the test.
        assertEquals(hls(1, 1), open(1, 1, 0).playingUrl())
        assertEquals(hls(2, 2), open(2, 1, 1).playingUrl())
    }

    @Test
    fun guestsAreSentToLoginWhenTheServerAllowsNoGuests() {
        withGuestsOff {
            PlayerActivity.launch(host(), 5)
            val player = started()
            // The player finishes itself and starts Login instead of playing.
            waitUntil("login") { player.isFinishing }
            assertEquals(LoginActivity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        }
    }

    private fun download(vodId: Int, vararg eps: Int): List<OfflineDownloadRepository.DownloadItem> {
        // Clears earlier downloads, then fetches each episode index from the AES playlist path,
        // which uses index + 1: video 3, index 0 reads /media/aes/3/1/index.m3u8.
        DownloadTestSupport.reset()
        return eps.map { DownloadTestSupport.download(app, vodId, it, "$base/media/aes/$vodId/${it + 1}/index.m3u8") }
    }

    @Test
    fun job2_offlinePlaybackPlaysTheDownloadAndSwitchesBetweenDownloadedEpisodes() {
        val (first, second) = download(3, 0, 1)
        PlayerActivity.launchOffline(host(), "笑满人间", first.playUrl, 3)
        val player = started()
        player.awaitPlaying(first.playUrl)
        assertEquals("笑满人间", player.binding.tvTitle.text.toString())
        val list = player.binding.recyclerOfflineEpisodes
        // The first download's selectedId is 0.
        assertEquals(0, (list.adapter as OfflineEpisodeAdapter).selectedId)

        list.clickRow(1)
        player.awaitPlaying(second.playUrl)
        assertEquals(1, (list.adapter as OfflineEpisodeAdapter).selectedId)
        // The online player, too, plays a downloaded episode from its file.
        assertEquals(second.playUrl, open(3, 0, 1).playingUrl())
    }

    @Test
    fun job3_episodesSwitchFromTheStripPreviousNextTheSheetTheFullscreenGridAndAtTheEnd() {
        val player = open(8, 0, 0)
        // Row 2 of the strip is the third episode, so the URL ends in episode 3.
        player.binding.recyclerEpisode.clickRow(2)
        player.awaitPlaying(hls(8, 3))
        player.binding.btnPrevEpisode.performClick()
        player.awaitPlaying(hls(8, 2))
        player.binding.btnNextEpisode.performClick()
        player.awaitPlaying(hls(8, 3))

        player.binding.tvAllEpisodes.performClick()
        // A short idle lets the sheet fragment commit, so it can be found by tag.
        idle(100)
        (player.supportFragmentManager.findFragmentByTag("episode_sheet") as EpisodeSheetFragment).onEpisodeClick!!(0)
        player.awaitPlaying(hls(8, 1))

        player.fullscreen()
        player.binding.btnSelectEpisode.performClick()
        // The grid lists the episodes last first.
        (player.panel() as RecyclerView).clickRow(2)
        player.awaitPlaying(hls(8, 2))

        // Ending playback moves on to the next episode.
        player.binding.gsyPlayer.onAutoCompletion()
        player.awaitPlaying(hls(8, 3))
    }

    @Test
    fun job4_sourcesSwitchFromThePortraitSheetTheFullscreenListTheErrorPanelAndOnErrors() {
        val player = open(11, 0, 0)
        // The jp line plays a variant playlist at 360 or 720 instead of the master playlist.
        val jp = Regex("$base/media/hls/11/1/(360|720)/index.m3u8")
        player.binding.btnFuncChangeSource.performClick()
        // Sources are listed by their sort, highest first: the jp line, then the direct one.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.recyclerSourceBottom).clickRow(0)
        waitUntil("the jp line") { player.playingUrl()?.matches(jp) == true }
        // The chosen source index, 1, is saved for video 11.
        assertEquals(1, LocalHistoryManager.getSource(app, 11))

        player.fullscreen()
        player.binding.btnChangeSource.performClick()
        (player.panel() as RecyclerView).clickRow(1)
        player.awaitPlaying(hls(11, 1))

        // The error panel's change-source button moves to the other line, which here is the jp
        // line again.
        player.binding.btnErrorChangeSource.performClick()
        waitUntil("the jp line") { player.playingUrl()?.matches(jp) == true }

        // A playback error first resolves the line again, a second one moves to the next line.
        player.binding.gsyPlayer.onError(-1, 0)
        waitUntil("the jp line again") { player.playingUrl()?.matches(jp) == true }
        player.binding.gsyPlayer.onError(-1, 0)
        player.awaitPlaying(hls(11, 1))
    }

    @Test
    fun job5_speedFromThePanelAndLongPressIsAppliedSavedAndLoaded() {
        // Speed controls sit in the fullscreen panel, so the screen goes fullscreen first.
        val player = open(10, 0, 0)
        player.fullscreen()
        player.binding.btnSpeed.performClick()
        fun speeds() = LayoutSpeedSectionsBinding.bind((player.panel() as ScrollView).getChildAt(0))
        speeds().chipContainerDefault.withText("2X").performClick()
        speeds().chipContainerLong.withText("3X").performClick()
        assertEquals(2.0, player.rate(), 0.05)
        // Both rates are saved under player_settings: the panel's 2X as the play speed and 3X as
        // the long-press speed.
        assertEquals(listOf(2f, 3f), listOf("speed", "long_press_speed").map { prefs("player_settings").getFloat(it, 0f) })

        // The surface view id is looked up by name at run time.
        val surface = player.binding.gsyPlayer.findViewById<View>(app.resources.getIdentifier("surface_container", "id", app.packageName))
        val down = SystemClock.uptimeMillis()
        // A down with no up, held for a second of clock, counts as a long press.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        idle(1000)
        assertEquals("3x快进中", player.binding.tvSpeedToast.text.toString())
        assertEquals(3.0, player.rate(), 0.05)
        // Lifting the finger restores the 2X rate and hides the speed toast.
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50f, 50f, 0))
        assertEquals(View.GONE, player.binding.tvSpeedToast.visibility)
        assertEquals(2.0, player.rate(), 0.05)

        // Another episode of the same title opens at the saved 2X rate.
        assertEquals(2.0, open(10, 0, 1).rate(), 0.05)
    }

    @Test
    fun job6_skipIntroAndOutroFromThePanelAreSavedAndApplied() {
        // The gsyvideoplayer.duration.ms property is set to 600,000 ms for this test and cleared
        // in finally.
        System.setProperty("gsyvideoplayer.duration.ms", "600000")
        try {
            val player = open(8, 0, 0)
            player.fullscreen()
            player.binding.btnSkipIntro.performClick()
            val skip = player.binding.panelSkipContainer
            assertEquals(View.VISIBLE, skip.root.visibility)
            // The seek bars hold seconds: a 30-s intro and a 60-s outro, read back below as ints.
            skip.seekbarIntro.progress = 30
            skip.seekbarOutro.progress = 60
            skip.switchSkip.performClick()
            skip.tvSkipDone.performClick()
            assertEquals(View.GONE, skip.root.visibility)
            val saved = prefs("player_settings")
            assertEquals(listOf(true, 30, 60), listOf(saved.getBoolean("skip_intro_enabled", false),
                saved.getInt("skip_intro_seconds", 0), saved.getInt("skip_outro_seconds", 0)))

            player.binding.btnNextEpisode.performClick()
            player.awaitPlaying(hls(8, 2))
            // On the new episode the intro skip puts playback at or past 30,000 ms.
            waitUntil("the intro skipped") { player.binding.gsyPlayer.currentPositionWhenPlaying >= 30_000 }
            // Within the outro the next episode starts, on every episode.
            for (ep in 3..4) {
                // 545,000 ms is 55 s before the 600,000 ms end, inside the 60-s outro, so the next
                // episode starts.
                player.binding.gsyPlayer.seekTo(545_000)
                player.awaitPlaying(hls(8, ep))
            }
        } finally {
            System.clearProperty("gsyvideoplayer.duration.ms")
        }
    }

    @Test
    fun job7_aspectRatioFromThePanelIsAppliedSavedAndKeptForTheNextEpisode() {
        val player = open(9, 0, 0)
        player.fullscreen()
        player.binding.btnAspectRatio.performClick()
        (player.panel() as RecyclerView).clickRow(1)
        // Row 1 sets show type −4 and saves scale_type 1.
        assertEquals(-4, GSYVideoType.getShowType())
        assertEquals("画面比例: 拉伸", ShadowToast.getTextOfLatestToast())
        assertEquals(1, prefs("player_settings").getInt("scale_type", 0))

        // The show type is reset so the next check shows the screen reapplying the saved type on
        // the next episode.
        GSYVideoType.setShowType(0)
        player.binding.btnNextEpisode.performClick()
        player.awaitPlaying(hls(9, 2))
        assertEquals(-4, GSYVideoType.getShowType())
        // The show type is static, so it is reset again before other tests run.
        GSYVideoType.setShowType(0)
    }

    /** Whether the danmaku overlay draws anything with the player at this position. */
    private fun PlayerActivity.danmakuAt(positionMs: Long): Boolean {
        // Seeks, then renders the overlay into a bitmap; any non-transparent pixel on a 2-px grid
        // counts as drawn.
        binding.gsyPlayer.seekTo(positionMs)
        val overlay = binding.danmakuOverlay
        // The overlay must be laid out, because createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)
        overlay.draw(Canvas(bitmap))
        return (0 until bitmap.height step 2).any { y -> (0 until bitmap.width step 2).any { x -> Color.alpha(bitmap.getPixel(x, y)) != 0 } }
    }

    /**
     * NATIVE graphics mode makes drawing on the canvas produce real pixels for danmakuAt to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun job8_danmakuLoadsFromTheConfiguredServerFollowsThePositionTogglesAndKeepsItsSettings() {
        val player = open(1, 0, 0)
        // Nothing is drawn at position 0.
        assertFalse(player.danmakuAt(0))
        // Danmaku load asynchronously at positions the test does not know, so positions from 3 s
        // to 93 s in 3-s steps are tried until one draws.
        waitUntil("danmaku") { (3_000L..93_000L step 3_000).any { player.danmakuAt(it) } }
        // None of the server's rows with the config's block words is kept.
        @Suppress("UNCHECKED_CAST")
        val shown = DanmakuOverlayView::class.java.getDeclaredField("items").apply { isAccessible = true }.get(player.binding.danmakuOverlay) as List<DanmakuItem>
        assertTrue(shown.none { "加微信" in it.text })

        player.binding.btnDanmakuToggle.performClick()
        assertEquals(View.GONE, player.binding.danmakuContainer.visibility)
        assertFalse(prefs("danmaku_settings").getBoolean("enabled", true))
        player.binding.btnDanmakuToggle.performClick()
        assertEquals(View.VISIBLE, player.binding.danmakuContainer.visibility)

        player.binding.btnDanmakuSettings.performClick()
        // The first slider is the opacity: 0.1 + 10 steps of 0.05.
        (player.panel().tree().first { it is SeekBar } as SeekBar).progress = 10
        assertEquals(0.6f, prefs("danmaku_settings").getFloat("opacity", 0f), 0.001f)
        // Progress 10 gives 0.1 + 10 × 0.05 = 0.6. A newly opened player applies it as the
        // container's alpha.
        assertEquals(0.6f, open(1, 0, 1).binding.danmakuContainer.alpha, 0.001f)
    }

    @Test
    fun job9_commentsListPageAndLetUsersPostReplyDeleteTheirOwnAndReport() {
        // 21 comments by another user on video 12, ids 1000 to 1020, so a first page of 20 leaves
        // one for the second.
        val other = server.state().addUser("commenter", "路人", "secret123")
        repeat(21) { i ->
            server.state().comments.add(State.Comment().apply {
                id = 1000L + i; vodId = 12; userId = other.id; username = "路人"; content = "评论$i"; createdAt = "2026-01-01 00:00:00"
            })
        }
        // A guest sees the comments page by page; writing leads to Login.
        val guest = open(12, 0, 0)
        guest.binding.tabDiscuss.performClick()
        val guestList = guest.binding.recyclerComment
        waitUntil("the first page") { guestList.adapter!!.itemCount == 20 }
        // The count is a request of its own, which may answer after the list.
        waitUntil("the count") { guest.binding.tabDiscuss.text.toString() == "评论(21)" }
        // Scrolling far past the end asks for the next page.
        guestList.scrollBy(0, 100_000)
        waitUntil("the second page") { guestList.adapter!!.itemCount == 21 }
        guest.binding.etComment.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        // The confirm button of the guest's write prompt leads to Login.
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        val user = TestServer.login()
        val player = open(12, 0, 0)
        player.binding.tabDiscuss.performClick()
        val list = player.binding.recyclerComment
        // The screen drops a reload asked for while another runs: each step waits for the list it shows.
        waitUntil("the list") { list.adapter!!.itemCount == 20 }
        fun row(i: Int): View {
            // Scrolled on each step: a list update that lands after a scroll keeps its old anchor.
            waitUntil("row $i") {
                (list.findViewHolderForAdapterPosition(i) != null).also { if (!it) list.scrollToPosition(i) }
            }
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        fun send(text: String) {
            player.binding.etComment.setText(text)
            player.binding.tvCommentSend.performClick()
            // Sent once the box is cleared; the list then reloads behind its spinner.
            waitUntil("sent") { player.binding.etComment.text.isEmpty() && player.binding.commentLoading.visibility == View.GONE }
        }
        send("好看")
        // The newest comment is listed first.
        waitUntil("own comment first") { row(0).findViewById<TextView>(ViewIds.tv_content).text.toString() == "好看" }
        // Row 1 is now the newest seeded comment, id 1020, so the reply's parentId must be 1020.
        row(1).findViewById<View>(ViewIds.tv_reply).performClick()
        assertEquals("回复 @路人", player.binding.etComment.hint.toString())
        send("同感")
        assertEquals(1020L, server.state().comments.single { it.content == "同感" }.parentId)

        // Long-pressing one's own comment opens a delete confirmation.
        row(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_dialog_confirm).performClick()
        waitUntil("deleted") { server.state().comments.none { it.userId == user.id && it.content == "好看" } }
        // With the user's comment gone, row 0 is again the newest seeded comment.
        waitUntil("list refreshed") { row(0).findViewById<TextView>(ViewIds.tv_content).text.toString() == "评论20" }
        row(0).findViewById<View>(ViewIds.tv_report).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.btn_dialog_confirm).performClick()
        // The server stores comment_id as the string "1020".
        waitUntil("reported") { server.state().reports.any { it["comment_id"] == "1020" } }
    }

    @Test
    fun job10_favouriteTogglesOnTheServerAndShowsItsState() {
        val user = TestServer.login()
        val player = open(4, 0, 0)
        // Waits for the initial not-favourite state from the server before toggling.
        waitUntil("state shown") { player.binding.tvFuncFavorite.text.toString() == "收藏" }
        player.binding.btnFuncFavorite.performClick()
        waitUntil("favourite") { player.binding.tvFuncFavorite.text.toString() == "已收藏" }
        // The server's favourites for the user now hold video 4.
        assertTrue(user.favorites.containsKey(4))
        player.binding.btnFuncFavorite.performClick()
        waitUntil("removed") { player.binding.tvFuncFavorite.text.toString() == "收藏" }
        // The second tap removes it, leaving the user with no favourites.
        assertTrue(user.favorites.isEmpty())
    }
}
