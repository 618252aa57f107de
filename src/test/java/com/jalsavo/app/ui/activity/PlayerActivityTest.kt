/*
 * Exercises the player screen under Robolectric with a local test server. open starts
 * PlayerActivity through launch or launchOffline from a plain host activity, builds the player
 * from the intent that call started, and can wait for playback. Tests then press controls on the
 * view binding and check the intents started, view visibility, orientation, saved history and the
 * server's record. The controller field lets tests pause, resume or reconfigure the screen, and
 * lets tearDown destroy it. tearDown also waits for any history save holding the
 * LocalHistoryManager lock.
 */
package com.jalsavo.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.UserRepository
import com.jalsavo.app.utils.LocalHistoryManager
import com.jalsavo.app.waitUntil
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by open. A test that never opens the player leaves it uninitialized, which tearDown
     * checks before destroying.
     */
    private lateinit var controller: ActivityController<PlayerActivity>

    @Before
    fun setUp() {
        // The server is started before each test; tests that need a session also log in through
        // TestServer.login.
        TestServer.start(app)
    }

    /**
     * Closes the screen and waits for a history save running on a background thread: Robolectric
     * clears SharedPreferences' pending writes between tests, which would strand that thread.
     */
    @After
    fun tearDown() {
        if (::controller.isInitialized) controller.destroy()
        // An empty block on the LocalHistoryManager monitor blocks until any thread holding that
        // lock lets go, and returns at once otherwise.
        synchronized(LocalHistoryManager) {}
    }

    /** Opens the player through PlayerActivity.launch (or [offlineUrl] through launchOffline). */
    private fun open(vodId: Int, sourceIdx: Int = -1, epIdx: Int = -1, offlineUrl: String? = null, playing: Boolean = true): PlayerActivity {
        // A plain Activity acts as the caller, giving launch a started context to start the player
        // from.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        if (offlineUrl == null) PlayerActivity.launch(host, vodId, sourceIdx, epIdx) else PlayerActivity.launchOffline(host, "离线", offlineUrl, vodId)
        // The intent launch started is taken from the host and replayed, so the player sees the
        // exact extras launch set.
        controller = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val player = controller.get()
        // Tests that expect an error panel or a gate pass playing = false, because playback never
        // starts there.
        if (playing) waitUntil("playback") { player.isPlaying() }
        return player
    }

    /**
     * Only CURRENT_STATE_PLAYING counts; paused or preparing states read as not playing.
     */
    private fun PlayerActivity.isPlaying() = binding.gsyPlayer.currentState == GSYVideoView.CURRENT_STATE_PLAYING
    /**
     * Each call consumes one started intent, so a second call returns the next one.
     */
    private fun PlayerActivity.started(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Advances the main looper's clock by ms and runs the work posted for that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Back goes through the dispatcher, so the screen's registered callbacks decide what it does.
     * The short idle lets their posted UI changes run.
     */
    private fun back(player: PlayerActivity) { player.onBackPressedDispatcher.onBackPressed(); idle(10) }
    /**
     * The resource id the drawable was created from, for comparing with R.drawable values.
     */
    private fun ImageView.icon() = shadowOf(drawable).createdFromResId

    @Test
    fun downloadOpensTheEpisodePickerAndALongPressTheDownloads() {
        // The notification permission is granted up front, so the download path finds it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Video 1, source 0, episode index 1; the same three numbers are expected in the picker's
        // extras.
        val player = open(1, 0, 1)
        player.binding.btnFuncDownload.performClick()
        val select = player.started()
        assertEquals(DownloadSelectActivity::class.java.name, select.component!!.className)
        assertEquals(listOf(1, 0, 1), listOf("vod_id", "source_idx", "ep_idx").map { select.getIntExtra(it, -1) })
        assertEquals("长河夜行", select.getStringExtra("vod_name"))
        // The sources extra is JSON text. For video 1 it holds two sources, the first with three
        // episodes.
        val sources = Gson().fromJson(select.getStringExtra("sources"), JsonArray::class.java)
        assertEquals(2, sources.size())
        assertEquals(3, sources[0].asJsonObject.getAsJsonArray("episodes").size())

        // performLongClick returns true only when a long-click listener handled the press, so this
        // also proves such a listener is set.
        assertTrue(player.binding.btnFuncDownload.performLongClick())
        assertEquals(DownloadActivity::class.java.name, player.started().component!!.className)
    }

    @Test
    fun shareSendsTheServersTemplateFilledWithTitleAndEpisode() {
        val player = open(1, 0, 1)
        player.binding.btnFuncShare.performClick()
        // The share intent starts only after an asynchronous step, so the test waits for it before
        // popping it.
        waitUntil("the share sheet") { shadowOf(player).peekNextStartedActivity() != null }
        val chooser = player.started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The wrapped send intent is read with the older untyped-class getter, hence the
        // suppression.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The expected text is the server's share template with the title and the episode's name
        // filled in.
        assertEquals("我正在看《长河夜行》预告，推荐给你！", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun castOpensTheCastScreenForTheEpisodePlaying() {
        // Video 2, source 1, episode index 2, expected back unchanged in the cast extras.
        val player = open(2, 1, 2)
        player.binding.btnCast.performClick()
        val cast = player.started()
        assertEquals(CastActivity::class.java.name, cast.component!!.className)
        assertEquals(listOf(2, 1, 2), listOf("cast_vod_id", "cast_source_idx", "cast_ep_idx").map { cast.getIntExtra(it, -1) })
        assertEquals("雾港追凶", cast.getStringExtra("cast_video_title"))
    }

    @Test
    fun fullscreenShowsTheStatusRowRotatesInPlaceAndLocksBack() {
        val player = open(1, 0, 0)
        val b = player.binding
        // Portrait starts as leaving fullscreen leaves it, and 视频 shows no comment bar.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE), listOf(b.btnLock, b.bottomControls, b.layoutCommentInput).map { it.visibility })
        // The player's own fullscreen button asks for landscape and swaps the detail content for
        // the status row.
        b.gsyPlayer.fullscreenButton.performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        assertEquals(View.GONE, b.layoutContent.visibility)
        assertEquals(View.VISIBLE, b.layoutStatus.visibility)
        // The clock in the status row reads as two digits, a colon and two digits.
        assertTrue(b.tvStatusTime.text.matches(Regex("\\d\\d:\\d\\d")))
        // Immersive: content goes behind the system bars and the cutout.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, player.window.attributes.layoutInDisplayCutoutMode)
        // Level 37 on a scale of 50 is 74%. The screen's battery receiver turns that into the icon
        // checked against the test's drawable table.
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50))
        idle(10)
        assertEquals(DrawableResources.drawableRes31, b.ivBattery.icon())

        // The manifest's configChanges keep the activity (and its playback) through the rotation.
        val land = Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE }
        // assertSame shows the controller handed back the same instance, so the activity was not
        // recreated.
        assertSame(player, controller.configurationChange(land).get())

        // A new episode in fullscreen keeps fullscreen: the lock still works and holds back.
        b.btnNextEpisode.performClick()
        // currentEpIdx 1 is the second episode.
        waitUntil("episode 2") { player.playerViewModel.state.value!!.currentEpIdx == 1 && player.isPlaying() }
        b.btnLock.performClick()
        assertEquals(View.VISIBLE, b.lockOverlay.visibility)
        assertEquals(View.GONE, b.bottomControls.visibility)
        back(player)
        // With the lock on, back is consumed: the requested orientation stays landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.requestedOrientation)
        b.btnLock.performClick()
        assertEquals(View.GONE, b.lockOverlay.visibility)
    }

    @Test
    fun playbackResumesAtTheSavedPositionAndLeavingSavesItLocallyAndOnTheServer() {
        // Logged in so leaving the screen also reports progress to the server. The returned user
        // exposes the server's history for the checks.
        val user = TestServer.login(app)
        // 30 s of local progress on video 5, episode index 0, which open should resume from.
        LocalHistoryManager.saveProgress(app, 5, 0, 30_000L)
        val player = open(5)
        assertTrue(player.binding.gsyPlayer.currentPositionWhenPlaying >= 30_000L)

        // Two seconds of playback past the resume point, so the saved progress should be at least
        // 32,000 ms.
        idle(2_000)
        // Pausing the screen is the step that writes progress locally and to the server.
        controller.pause()
        val saved = LocalHistoryManager.getProgress(app, 5, 0)
        assertTrue("saved $saved", saved >= 32_000L)
        // The server copy arrives asynchronously; the test waits until it equals the local value.
        waitUntil("the server's history") { user.history[5]?.progress == saved }
        // Local episode index 0 is stored on the server as episode 1.
        assertEquals(1, user.history[5]!!.episode)
    }

    @Test
    fun vipLineShowsTheVipPanelWhoseButtonOpensActivationUntilTheUserIsVip() {
        val user = TestServer.login(app)
        // Source index 1 of video 4 is a VIP line that a non-VIP user cannot play, so open does
        // not wait for playback.
        val player = open(4, 1, 0, playing = false)
        val b = player.binding
        waitUntil("the VIP panel") { b.errorPanel.isShown }
        assertEquals("会员专享", b.tvErrorTitle.text.toString())
        assertEquals("开通会员", b.tvErrorRetry.text.toString())
        assertEquals(View.GONE, b.btnErrorChangeSource.visibility)
        // No play URL is resolved while the VIP gate is shown.
        assertNull(player.playerViewModel.state.value!!.resolvedUrl)
        b.btnErrorRetry.performClick()
        b.btnErrorRetry.performClick()
        assertEquals(ActivateActivity::class.java.name, player.started().component!!.className)
        // The second tap falls in the button's cooldown.
        assertNull(shadowOf(player).nextStartedActivity)

        // Back from activation without VIP: the gate stays.
        controller.pause().resume()
        // The resume re-checks VIP status; a second of idle lets any posted work finish before the
        // gate is checked.
        idle(1_000)
        assertEquals(View.VISIBLE, b.errorOverlay.visibility)
        assertFalse(player.isPlaying())

        // Made VIP (in test code) and the profile refreshed: on return the VIP line plays.
        user.vip = true
        // The profile request finishes before the resume below, so the screen's check sees it.
        runBlocking { UserRepository(RetrofitClient.create(app), app).getProfile() }
        controller.pause().resume()
        waitUntil("VIP playback") { player.isPlaying() }
        assertEquals(View.GONE, b.errorOverlay.visibility)
        // The resolved URL now points at the server's media path.
        assertTrue(player.playerViewModel.state.value!!.resolvedUrl!!.contains("/media/"))
    }

    @Test
    fun loadErrorShowsThePanelRetryLoadsAgainAndBackClosesIt() {
        // Video 9999 does not exist on the test server, so loading fails.
        val player = open(9999, playing = false)
        val b = player.binding
        waitUntil("the error panel") { b.errorPanel.isShown }
        assertEquals("加载失败", b.tvErrorTitle.text.toString())
        assertEquals(View.VISIBLE, b.errorButtons.visibility)

        // Retry at once hides the panel and shows the loading spinner, before the repeated request
        // fails again.
        b.btnErrorRetry.performClick()
        assertEquals(View.VISIBLE, b.ivErrorLoading.visibility)
        assertEquals(View.GONE, b.errorPanel.visibility)
        waitUntil("the error again") { b.errorPanel.isShown }
        // After the second failure, retry is enabled again for another attempt.
        assertTrue(b.btnErrorRetry.isEnabled)

        back(player)
        // The first back closes the error overlay and leaves the screen open.
        assertEquals(View.GONE, b.errorOverlay.visibility)
        assertFalse(player.isFinishing)
    }

    @Test
    fun offlineErrorIsNotReplacedByTheBufferingWatchdog() {
        // A file URL that does not exist makes offline playback fail.
        val player = open(0, offlineUrl = "file:///nonexistent/playlist.m3u8", playing = false)
        val b = player.binding
        waitUntil("the offline error") { b.errorPanel.isShown }
        // The offline error shows no retry or change-source buttons.
        assertEquals(View.GONE, b.errorButtons.visibility)
        // 21 s of clock gives any buffering watchdog time to fire. The offline error must still be
        // the one shown afterwards.
        idle(21_000)
        assertEquals(View.GONE, b.errorButtons.visibility)
        assertEquals(View.VISIBLE, b.tvErrorSubtitle.visibility)
    }

    @Test
    fun detailShowsTheVideosInfoAndTheBriefSheetWhichBackClosesFirst() {
        // The expected detail fields are video 1's record on the test server.
        val player = open(1)
        val b = player.binding
        assertEquals("长河夜行", b.tvTitle.text.toString())
        assertEquals("2025 / 动作片 / 大陆", b.tvMetaFull.text.toString())
        assertEquals("导演: 周野", b.tvDirector.text.toString())
        assertEquals("主演: 林青,赵川", b.tvActor.text.toString())
        assertEquals("缉毒警察沿长河追查一条跨境运输线。", b.tvDescription.text.toString())

        b.tvBriefToggle.performClick()
        // The brief opens as a bottom sheet, found as the latest dialog.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals("长河夜行", sheet.findViewById<TextView>(R.id.tv_brief_title)!!.text.toString())
        assertEquals("导演：周野", sheet.findViewById<TextView>(R.id.tv_brief_director)!!.text.toString())
        // Back closes the sheet first and does not reach the screen.
        back(player)
        assertFalse(sheet.isShowing)
        assertFalse(player.isFinishing)
    }

    @Test
    fun recommendationsListTheDayRankOfTheSameTypeAndATapOpensOne() {
        val player = open(1)
        val grid = player.binding.recyclerRecommend
        // A bound first row means the recommendations request has answered.
        waitUntil("recommendations") { grid.findViewHolderForAdapterPosition(0) != null }
        assertEquals(View.VISIBLE, player.binding.layoutRecommend.visibility)
        // Type 6 holds videos 1 and 2; the one playing is left out.
        assertEquals(1, grid.adapter!!.itemCount)
        // Tapping a recommendation opens the player for video 2 and finishes this one, so player
        // screens do not stack.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val next = player.started()
        assertEquals(PlayerActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("vod_id", 0))
        assertTrue(player.isFinishing)
    }

    @Test
    fun playPauseTapsShowAndHideTheControlsAndBackLeavesFullscreenThenTheScreen() {
        // Uptime taken just before open, used below to line the taps up with the 3-s hide beat
        // counted from onResume.
        val resumed = SystemClock.uptimeMillis()
        val player = open(1)
        val b = player.binding
        // 评论's comment bar never shows over the fullscreen player.
        b.tabDiscuss.performClick()
        b.gsyPlayer.fullscreenButton.performClick()
        assertEquals(View.GONE, b.layoutCommentInput.visibility)
        // Pausing changes the state, and the button switches to the play icon.
        b.btnPlayPause.performClick()
        assertEquals(GSYVideoView.CURRENT_STATE_PAUSE, b.gsyPlayer.currentState)
        assertEquals(R.drawable.ic_play, b.btnPlayPause.icon())
        val position = b.gsyPlayer.currentPositionWhenPlaying
        idle(1_000)
        // The position holds still over a second of clock, so playback has stopped and not just
        // the icon.
        assertEquals(position, b.gsyPlayer.currentPositionWhenPlaying)
        b.btnPlayPause.performClick()
        assertTrue(player.isPlaying())
        assertEquals(R.drawable.ic_pause, b.btnPlayPause.icon())

        // The controls hide by themselves and stay hidden; a tap shows them, another hides them.
        // The screen also hides them on a 3-s beat from onResume, so the taps follow a beat.
        idle(9_000 - (SystemClock.uptimeMillis() - resumed) % 3_000)
        // The idle above ends on a 3-s multiple from resume. If open took 4,200 ms, it idles 9,000
        // − 4,200 % 3,000 = 7,800 ms and ends at 12,000 ms.
        assertEquals(View.GONE, b.bottomControls.visibility)
        val surface = b.gsyPlayer.findViewById<View>(R.id.surface_container)
        // A down and an up at one point 50 ms apart is a single tap. The 400 ms idle lets the
        // posted tap handling run.
        fun tap() {
            val t = SystemClock.uptimeMillis()
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
            idle(400)
        }
        tap()
        assertEquals(View.VISIBLE, b.bottomControls.visibility)
        tap()
        assertEquals(View.GONE, b.bottomControls.visibility)

        back(player)
        // The first back leaves fullscreen: portrait again, content and comment bar shown, status
        // row hidden.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.requestedOrientation)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), listOf(b.layoutContent, b.layoutCommentInput, b.layoutStatus).map { it.visibility })
        assertFalse(player.isFinishing)
        // With fullscreen left, the second back closes the screen.
        back(player)
        assertTrue(player.isFinishing)
    }
}
