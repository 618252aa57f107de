package com.jalsavo.app.player

import app.cast.CoreManager
import app.control.CastController
import app.discovery.CastDevice
import com.jalsavo.app.waitUntil
import com.yinnho.upnpcast.DLNACast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DlnaCastPlayerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Runs [block] off the main thread, as CastActivity does, while the main looper's clock advances. */
    private fun <T> onIo(block: suspend () -> T): T {
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        waitUntil("an answer") { result.isCompleted }
        return runBlocking { result.await() }
    }

    @Before
    fun setUp() {
        System.setProperty("upnpcast.renderer.name", "卧室电视")
        System.setProperty("upnpcast.renderer.address", "127.0.0.1:49153")
        CoreManager.release()
        DlnaCastPlayer.initialize(context)
    }

    private fun renderer(device: DLNACast.Device) = CastController.getInstance(CastDevice(device.id, device.name, device.address))

    @Test
    fun searchFindsTheRendererThenCastPauseResumeAndStopReachIt() {
        val devices = onIo { DlnaCastPlayer.searchDevices(context, 6_000L) }
        assertEquals(listOf("卧室电视"), devices.map { it.name })
        val tv = devices.single()
        assertTrue(tv.address.contains("127.0.0.1:49153") && tv.isTV)

        assertTrue(onIo { DlnaCastPlayer.castToDevice(tv, "http://127.0.0.1:1/a.m3u8", "剧") })
        assertEquals("http://127.0.0.1:1/a.m3u8" to "PLAYING", renderer(tv).url to renderer(tv).state)
        assertTrue(onIo { DlnaCastPlayer.pause() })
        assertEquals("PAUSED", renderer(tv).state)
        assertTrue(onIo { DlnaCastPlayer.play() })
        assertEquals("PLAYING", renderer(tv).state)
        assertTrue(onIo { DlnaCastPlayer.stop() })
        assertEquals("STOPPED", renderer(tv).state)
    }

    @Test
    fun controlsWithoutCastAndUnknownDevicesFailAndCastWorksAgainAfterRelease() {
        assertFalse(onIo { DlnaCastPlayer.pause() })
        assertFalse(onIo { DlnaCastPlayer.castToDevice(DLNACast.Device("x", "x", "x", true), "http://127.0.0.1:1/a.mp4", "x") })

        onIo { DlnaCastPlayer.searchDevices(context, 1_000L) }
        CoreManager.release()
        DlnaCastPlayer.initialize(context)
        val tv = onIo { DlnaCastPlayer.searchDevices(context, 1_000L) }.single()
        assertTrue(onIo { DlnaCastPlayer.castToDevice(tv, "http://127.0.0.1:1/a.mp4", "x") })
    }
}
