/*
 * Runs OfflineDownloadRepository end to end against a StubServer started for each test. An
 * AES-encrypted HLS download becomes a local VOD playlist with its key and segments. A redirected
 * URL stays findable under the address it was queued with, and the start-up sync reconciles
 * metadata in prefs with Room rows and the files on disk. setUp clears the statics that hold an
 * earlier Application before starting the server, and tearDown waits for background jobs before
 * stopping it.
 */
package com.jalsavo.app.player

import android.Manifest
import android.app.Notification
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.jalsavo.app.data.db.DownloadDatabase
import com.jalsavo.app.player.DownloadTestSupport.await
import com.jalsavo.app.player.DownloadTestSupport.localSegments
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class OfflineDownloadRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var base: String

    @Before
    fun setUp() {
        // Must run before any repository call, so that no static still holds an earlier test's
        // Application.
        DownloadTestSupport.reset()
        // Port 0 picks a free port, and a new server for each test keeps the media state apart.
        server = StubServer.start(0)
        base = server.baseUrl()
    }

    @After
    fun tearDown() {
        // Waits for the repository's coroutines so none of them outlive the server.
        DownloadTestSupport.awaitIdle()
        server.stop()
    }

    @Test
    fun enqueueDownloadsTheAesStreamWithItsKeyIntoALocalVodPlaylistAndRecordsIt() {
        // An executor that runs each task inline makes WorkManager run the keep-alive worker on
        // the thread that queues it.
        WorkManager.initialize(app, Configuration.Builder().setExecutor { it.run() }.build())
        // The notification permission lets the worker post the notices read at the end.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Returns once the task is in state 3 and no download is active.
        val item = DownloadTestSupport.download(app, 3, 0, "$base/media/aes/3/1/index.m3u8")

        assertEquals(100, item.percent)
        // playUrl is a file URI of the local playlist.
        val playlist = File(URI(item.playUrl)).readText()
        assertTrue(playlist.contains("#EXT-X-PLAYLIST-TYPE:VOD") && playlist.contains("#EXT-X-ENDLIST"))
        // The key URI in the local playlist is relative to the playlist's folder, and its bytes
        // must match the server's key.
        val key = Regex("#EXT-X-KEY:METHOD=AES-128,URI=\"([^\"]+)\"").find(playlist)!!.groupValues[1]
        assertArrayEquals(URL("$base/media/aes/3/1/key.bin").readBytes(), File(File(URI(item.playUrl)).parentFile, key).readBytes())
        val segments = localSegments(item)
        // The server's stream has three segments; the last is compared byte for byte.
        assertEquals(3, segments.size)
        assertArrayEquals(URL("$base/media/aes/3/1/seg2.ts").readBytes(), segments[2].readBytes())
        // The keep-alive worker ends on its finished notification.
        await {
            WorkManager.getInstance(app).getWorkInfosForUniqueWork("jalsavo_download_keepalive").get()
                .singleOrNull()?.takeIf { it.state == WorkInfo.State.SUCCEEDED }
        }
        // Drains every service start the shadow recorded, reading the notification extra of each;
        // the last one must carry the completion title.
        val notices = generateSequence { shadowOf(app).nextStartedService }
            .mapNotNull { it.getParcelableExtra("KEY_NOTIFICATION", Notification::class.java) }.toList()
        assertEquals("下载完成", notices.last().extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aRedirectedDownloadIsFoundUnderTheUrlItWasQueuedWith() {
        // A one-route JDK HttpServer on a free port answers every path with a 302 to the
        // StubServer's HLS playlist.
        val redirect = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.responseHeaders.add("Location", "$base/media/hls/3/1/720/index.m3u8"); it.sendResponseHeaders(302, -1); it.close() }
            start()
        }
        // The URL queued is the redirecting one.
        val url = "http://127.0.0.1:${redirect.address.port}/ep1.m3u8"
        try {
            assertEquals(3, DownloadTestSupport.download(app, 3, 0, url).state)
            // Lookups by the original URL still find the task after the redirect.
            assertTrue(OfflineDownloadRepository.isAvailableOffline(app, url))
            assertEquals(3, OfflineDownloadRepository.getItem(app, url)?.state)
        } finally {
            // stop(0) closes at once, and it runs even when an assertion fails.
            redirect.stop(0)
        }
    }

    @Test
    fun startBackgroundSyncPausesStaleTasksAndFailsCompletedOnesWhoseFilesAreGone() {
        // Two records for vod 7 written straight into the offline_meta prefs: dl_a in state 2 at
        // 40% with 9 bytes, dl_b in state 3 at 100%.
        app.getSharedPreferences("offline_meta", 0).edit()
            .putString("dl_a", """{"vod_id":7,"url":"a","source":0,"ep":0,"state":2,"percent":40,"bytes":9}""")
            .putString("dl_b", """{"vod_id":7,"url":"b","source":0,"ep":1,"state":3,"percent":100}""")
            .commit()
        // A direct download broken off mid-file leaves only its ".part".
        File(app.filesDir, "offline_videos/dl_b").apply { mkdirs() }.resolve("video.mp4.part").writeBytes(ByteArray(8))

        // The sync runs in the background, so its results are polled below.
        OfflineDownloadRepository.startBackgroundSync(app)

        val dao = DownloadDatabase.getDatabase(app).downloadTaskDao()
        // Polls the Room table until both records have been imported.
        val rows = await { runBlocking { dao.getAll() }.takeIf { it.size == 2 } }
        // dl_a moves from state 2 to 1 and dl_b from 3 to 4, which the test name calls paused and
        // failed.
        assertEquals(mapOf("dl_a" to 1, "dl_b" to 4), rows.associate { it.downloadId to it.state })
        val items = OfflineDownloadRepository.listItems(app).associateBy { it.downloadId }
        // The paused task keeps its 9 bytes, but its percent reads 0.
        assertEquals(Triple(1, 0, 9L), items.getValue("dl_a").run { Triple(state, percent, bytesDownloaded) })
        assertEquals("本地文件缺失, 请重新下载", items.getValue("dl_b").errMsg)
        // Only the .part file exists, so the task does not count as downloaded.
        assertFalse(LocalM3u8Downloader.isDownloaded(app, "dl_b"))
    }
}
