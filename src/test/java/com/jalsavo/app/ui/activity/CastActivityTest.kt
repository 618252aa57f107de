/*
 * Drives the cast screen end to end under Robolectric against the local test server and a renderer
 * named and addressed through system properties. Each test opens the screen the way the player
 * does and waits for discovery and the episode list. It then checks the screen's state text
 * together with the url, title and state of the renderer's controller. setUp sets the renderer
 * properties, starts the server and then releases the cast core and the controllers, so every test
 * begins with a fresh search. Checks poll through waitFor rather than asserting at once, because
 * discovery, URL resolution and control calls finish off the test thread and on the main looper's
 * clock.
 */
package com.jalsavo.app.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.cast.CoreManager
import app.control.CastController
import app.discovery.CastDevice
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.TestServer
import com.jalsavo.app.databinding.ActivityCastBinding
import com.jalsavo.app.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CastActivityTest {
    /**
     * A getter rather than a stored value, so each read asks CastController.getInstance again for
     * this uuid. This matters because setUp calls CastController.release() before every test.
     */
    private val renderer get() = CastController.getInstance(CastDevice("uuid:renderer-127.0.0.1:49154", "", ""))

    @Before
    fun setUp() {
        // connected() matches this exact name after "已投屏到 ", so the two must change together.
        System.setProperty("upnpcast.renderer.name", "客厅电视")
        System.setProperty("upnpcast.renderer.address", "127.0.0.1:49154")
        TestServer.start()
        // Releasing after the server is up drops discovery results and controllers left by an
        // earlier test.
        CoreManager.release()
        CastController.release()
    }

    /** Opens the screen as the player's cast button does and returns its views. */
    private fun open(vodId: Int, sourceIdx: Int): ActivityCastBinding {
        // CastActivity.start is called from a bare host Activity. The intent it launched is read
        // back from the host's shadow to build the screen, so the extras are exactly those start()
        // writes.
        val player = Robolectric.buildActivity(Activity::class.java).setup().get()
        CastActivity.start(player, vodId, sourceIdx, 0, "剧名", null)
        val activity = Robolectric.buildActivity(CastActivity::class.java, shadowOf(player).nextStartedActivity).setup().get()
        // The first child of the content frame is the inflated cast layout, so binding it gives
        // the test the activity's own views.
        return ActivityCastBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    }

    /** Lets the main looper's clock run (the six-second search) while IO and the server answer. */
    private fun waitFor(condition: () -> Boolean) = waitUntil("the cast screen", condition)

    private fun connected(b: ActivityCastBinding) = b.tvCastStateText.text.toString() == "已投屏到 客厅电视"

    private fun openAndCast(vodId: Int, sourceIdx: Int): ActivityCastBinding {
        val b = open(vodId, sourceIdx)
        // Waiting for more than one episode row lets the switch test tap row 1 later. Tapping
        // device row 0 is what starts the cast.
        waitFor { b.rvCastDevices.childCount > 0 && b.rvCastEpisodes.childCount > 1 }
        b.rvCastDevices.getChildAt(0).performClick()
        return b
    }

    @Test
    fun searchShowsSearchingThenEmptyAndSearchAgainListsTheRenderer() {
        // With the address cleared, the first search is expected to end empty. The address is
        // restored before "search again", which must then list exactly one device ("1 台").
        System.setProperty("upnpcast.renderer.address", "")
        val b = open(2, 1)
        assertEquals(View.VISIBLE, b.layoutCastSearching.visibility)
        waitFor { b.layoutCastEmpty.visibility == View.VISIBLE }
        assertEquals("0 台", b.tvCastDeviceCount.text.toString())

        System.setProperty("upnpcast.renderer.address", "127.0.0.1:49154")
        b.btnCastSearchAgain.performClick()
        assertEquals(View.VISIBLE, b.layoutCastSearching.visibility)
        waitFor { b.rvCastDevices.visibility == View.VISIBLE }
        assertEquals("1 台", b.tvCastDeviceCount.text.toString())
        assertEquals(View.GONE, b.layoutCastEmpty.visibility)
        assertTrue(b.btnCastSearchAgain.isShown)
    }

    @Test
    fun manualIpCastsToTheMatchingDeviceElseSearchesAgain() {
        val b = open(2, 1)
        // Both lists must be filled before the manual IP dialog is used, so a match can be cast at
        // once.
        waitFor { b.rvCastDevices.childCount > 0 && b.rvCastEpisodes.childCount > 0 }
        fun enterIp(ip: String) {
            b.btnCastManualIp.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.window!!.decorView.tree().filterIsInstance<EditText>().first().setText(ip)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Neither another IP nor a part of the device's (27.0.0.1 of 127.0.0.1) is it.
        for (ip in listOf("127.0.0.2", "27.0.0.1")) {
            // The toast count is taken before each entry, so the wait accepts only a toast shown
            // for this IP and not one left from the previous round.
            val shown = ShadowToast.shownToastCount()
            enterIp(ip)
            waitFor { ShadowToast.shownToastCount() > shown && ShadowToast.getTextOfLatestToast()?.startsWith("未在网络上找到该 IP") == true }
            // A wrong IP sends the screen back to searching. The loop waits for the list to return
            // before trying the next address.
            assertEquals(View.VISIBLE, b.layoutCastSearching.visibility)
            waitFor { b.rvCastDevices.visibility == View.VISIBLE }
        }

        enterIp("127.0.0.1")
        waitFor { connected(b) }
        assertEquals("PLAYING", renderer.state)
    }

    @Test
    fun castResolvesTheEpisodeThroughTheServerRecastsASwitchedOneAndControlsTheRenderer() {
        val b = openAndCast(2, 1)
        waitFor { connected(b) }
        // The episode is resolved through the server: video 2, source 1, episode 1 gives
        // /media/hls/2/1/master.m3u8. Tapping row 1 below is then expected to recast
        // .../2/2/master.m3u8.
        assertTrue(renderer.url!!.endsWith("/media/hls/2/1/master.m3u8"))
        assertEquals("剧名" to "PLAYING", renderer.title to renderer.state)
        assertTrue(b.tvCastStateText.isShown && b.btnCastPlaypause.isShown && b.btnCastStop.isShown)

        b.rvCastEpisodes.getChildAt(1).performClick()
        waitFor { renderer.url!!.endsWith("/media/hls/2/2/master.m3u8") }
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("已切换至") == true }
        assertTrue(connected(b))

        // Reads the resource id the play/pause drawable was created from, so the icon can be
        // compared with DrawableResources without looking at bitmaps.
        fun icon() = shadowOf(b.btnCastPlaypause.drawable).createdFromResId
        b.btnCastPlaypause.performClick()
        waitFor { icon() == DrawableResources.icPlay }
        assertEquals("PAUSED", renderer.state)
        b.btnCastPlaypause.performClick()
        waitFor { icon() == DrawableResources.icPause }
        assertEquals("PLAYING", renderer.state)
        // The cast core's own pause and resume reach the renderer as well.
        for ((control, state) in listOf(CoreManager::pausePlayback to "PAUSED", CoreManager::resumePlayback to "PLAYING")) {
            // sent stays null until the callback runs. The pair assertion then checks both the
            // reported success and the renderer's state in one go.
            var sent: Boolean? = null
            control { sent = it }
            waitFor { sent != null }
            assertEquals(true to state, sent to renderer.state)
        }
        b.btnCastStop.performClick()
        // Stop returns the state text to "未连接投屏设备" and hides play/pause.
        waitFor { b.tvCastStateText.text.toString() == "未连接投屏设备" }
        assertEquals("STOPPED" to View.GONE, renderer.state to b.btnCastPlaypause.visibility)
    }

    @Test
    fun directAndClientParsedSourcesCastAndARefusedVipParseFails() {
        // Video 5 source 0 is cast as the direct file /media/file/5/1.mp4, and video 1 source 1 as
        // client-parsed HLS. Video 4 source 1 is refused, so the failure text shows and the
        // renderer keeps the previous URL.
        var b = openAndCast(5, 0)
        waitFor { connected(b) }
        assertTrue(renderer.url!!.endsWith("/media/file/5/1.mp4"))
        b = openAndCast(1, 1)
        waitFor { renderer.url!!.endsWith("/media/hls/1/1/master.m3u8") }
        b = openAndCast(4, 1)
        waitFor { b.tvCastStateText.text.toString() == "投屏失败，请确认设备已开启 DLNA" }
        assertTrue(renderer.url!!.endsWith("/media/hls/1/1/master.m3u8"))
    }
}
