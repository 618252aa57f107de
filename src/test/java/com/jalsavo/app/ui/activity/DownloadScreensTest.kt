/*
 * Exercises the download screens through their views under Robolectric: choosing and queueing
 * episodes, the my-downloads list, a video's episode grid, and the downloaded badges on a video's
 * detail. setUp resets the download support state and starts the test server. It also prepares the
 * host: registered free space for internal and external storage, an initialized WorkManager, a
 * granted notification permission, and a gallery stream that captures exported bytes. Records are
 * seeded through DownloadTestSupport, or written straight into the offline_meta preferences for
 * running tasks. Most checks wait with await blocks that give null until the wanted view or value
 * is there, and tearDown waits for download work to go idle before the next test.
 */
package com.jalsavo.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import com.jalsavo.app.DrawableResources
import com.jalsavo.app.R
import com.jalsavo.app.TestServer
import com.jalsavo.app.ViewIds
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.repository.VideoRepository
import com.jalsavo.app.player.DownloadTestSupport
import com.jalsavo.app.player.DownloadTestSupport.await
import com.jalsavo.app.player.OfflineDownloadRepository
import com.jalsavo.app.waitUntil
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URI
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast

/** Choose and queue, my downloads, a video's episodes, as the user reaches them. */
@RunWith(RobolectricTestRunner::class)
class DownloadScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var base: String
    /**
     * Collects whatever the export writes to the MediaStore uri registered in setUp, so the test
     * can compare the exported file byte for byte.
     */
    private val gallery = ByteArrayOutputStream()

    @Before
    fun setUp() {
        DownloadTestSupport.reset()
        base = TestServer.start().baseUrl()
        // The host's parts: free space, WorkManager, the notification permission and the gallery.
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
        WorkManager.initialize(app, Configuration.Builder().build())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The stream is registered for EXTERNAL_CONTENT_URI with "1" appended, the uri the
        // export's first insert is expected to get back, so the export's bytes land in gallery.
        shadowOf(app.contentResolver).registerOutputStream(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath("1").build(), gallery)
    }

    @After
    fun tearDown() {
        // Waiting for idle keeps download work started in one test from running into the next
        // test's reset.
        DownloadTestSupport.awaitIdle(app)
    }

    /**
     * Waits until the latest toast equals text exactly. A later toast with different text keeps it
     * waiting, so order matters.
     */
    private fun toast(text: String) = await { ShadowToast.getTextOfLatestToast()?.takeIf { it == text } }

    private fun RecyclerView.row(index: Int): View = await { findViewHolderForAdapterPosition(index) }.itemView

    /**
     * An id of 0 taps the whole row; any other id taps that child view inside the row.
     */
    private fun RecyclerView.clickRow(index: Int, id: Int = 0) = row(index).let { if (id == 0) it else it.findViewById(id) }.performClick()

    /** Opens the screen as the player's download button does, with the video's sources from the server. */
    private fun openSelect(vodId: Int, sourceIdx: Int): ActivityController<DownloadSelectActivity> {
        // The detail is fetched from the server through the repository, so the play sources handed
        // to start are those the app itself would get. getOrThrow and !! make a failed fetch fail
        // the test at once.
        val detail = runBlocking { VideoRepository(RetrofitClient.create(app), app).getVideoDetail(vodId) }.getOrThrow().data!!
        val player = Robolectric.buildActivity(Activity::class.java).setup().get()
        DownloadSelectActivity.start(player, vodId, detail.vodName, "", detail.playSources, sourceIdx, 0)
        return Robolectric.buildActivity(DownloadSelectActivity::class.java, shadowOf(player).nextStartedActivity).setup()
    }

    private fun finished(vodId: Int, source: Int, ep: Int) = DownloadTestSupport.finished(app, vodId, source, ep)

    private fun download(vodId: Int, ep: Int, url: String, state: Int = 3) = DownloadTestSupport.download(app, vodId, ep, url, state)

    /** A task still running in the stored state (seeded once the start's recovery has long run). */
    private fun running(vodId: Int, ep: Int, state: Int = 2) = app.getSharedPreferences("offline_meta", 0).edit()
        .putString("dl_run$vodId", """{"vod_id":$vodId,"vod_name":"片$vodId","ep":$ep,"state":$state,"percent":40}""").commit()

    @Test
    fun anEpisodeTappedIsQueuedAndDownloadedItsBadgeShowsOnResumeAndManageOpensMyDownloads() {
        val controller = openSelect(3, 0)
        val select = controller.get()
        val grid = select.findViewById<RecyclerView>(ViewIds.recyclerEpisode)
        grid.clickRow(0, ViewIds.btnEpisode)
        toast("已加入下载任务")
        // A finished task's playUrl points at a local file, which shows the download completed
        // rather than only being queued.
        assertTrue(finished(3, 0, 0).playUrl.startsWith("file:"))

        // Pausing and resuming makes the grid refresh on resume, which is when the downloaded dot
        // appears.
        controller.pause().resume()
        await { grid.row(0).findViewById<View>(ViewIds.dotDownloaded).takeIf { it.visibility == View.VISIBLE } }
        // The tap after the one that deselects finds the finished download.
        repeat(2) { grid.clickRow(0, ViewIds.btnEpisode) }
        toast("该集已下载完成")

        select.findViewById<View>(ViewIds.btnManage).performClick()
        // Manage opens DownloadActivity, checked through the intent the select screen started.
        assertEquals(DownloadActivity::class.java.name, shadowOf(select).nextStartedActivity.component!!.className)
    }

    @Test
    fun aVideosDetailMarksTheDownloadedEpisodesOfTheSourceShown() {
        // Only episode 0 of source 0 of video 3 is seeded as downloaded, so only that row may show
        // the badge.
        download(3, 0, "$base/media/aes/3/1/index.m3u8")
        val intent = Intent(app, VideoDetailActivity::class.java).putExtra("vod_id", 3)
        val detail = Robolectric.buildActivity(VideoDetailActivity::class.java, intent).setup().get()
        val episodes = detail.findViewById<RecyclerView>(R.id.recycler_episode)
        // Index 1 of compoundDrawablesRelative is the top drawable. A null result means the row
        // shows no badge.
        fun badge(index: Int) = (episodes.row(index) as TextView).compoundDrawablesRelative[1]?.let { shadowOf(it).createdFromResId }
        assertEquals(DrawableResources.downloadedIcon, badge(0))
        assertNull(badge(1))
        // The other line (source 1) sorts first.
        detail.findViewById<RecyclerView>(R.id.recycler_source).clickRow(0)
        waitUntil("the other source's episodes") { badge(0) == null }
    }

    @Test
    fun theSourceSheetSwitchesToTheClientParsedLineAndDownloadAllQueuesItsEpisodesOnce() {
        val select = openSelect(1, 0).get()
        select.findViewById<View>(ViewIds.tvSource).performClick()
        // The sheet lists the line with the highest sort first.
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.recyclerSourceBottom).clickRow(0)
        // The picked line's name "解析线路" is shown on the source button.
        assertEquals("解析线路", select.findViewById<TextView>(ViewIds.tvSource).text.toString())

        select.findViewById<View>(ViewIds.btnDownloadAll).performClick()
        // Three episodes are queued, each from /media/hls/1/(ep+1)/master.m3u8; for example, ep 0
        // comes from .../1/1/master.m3u8.
        toast("已批量加入下载任务3集")
        for (ep in 0..2) assertTrue(finished(1, 1, ep).url.endsWith("/media/hls/1/${ep + 1}/master.m3u8"))
        // All are there already: nothing is added.
        select.findViewById<View>(ViewIds.btnDownloadAll).performClick()
        toast("下载初始化失败: 请换线路重试")
    }

    @Test
    fun aServerParsedLineQueuesItsResolvedUrlWhileARefusedVipParseOrAFullDiskQueueNothing() {
        openSelect(4, 1).get().findViewById<RecyclerView>(ViewIds.recyclerEpisode).clickRow(0, ViewIds.btnEpisode)
        toast("该线路需在线解析, 暂无离线下载地址")
        assertNull(OfflineDownloadRepository.findItem(app, 4, 1, 0))

        val grid = openSelect(2, 1).get().findViewById<RecyclerView>(ViewIds.recyclerEpisode)
        // Only 10 free blocks remain on filesDir, too few to pass the space check, so the tap
        // queues nothing.
        ShadowStatFs.registerStats(app.filesDir, 100, 10, 10)
        grid.clickRow(0, ViewIds.btnEpisode)
        toast("存储空间不足，请清理后再下载")
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        // Space is restored before trying again. This time two taps are needed before the queue
        // toast appears.
        repeat(2) { grid.clickRow(0, ViewIds.btnEpisode) }
        toast("已加入下载任务")
        assertTrue(finished(2, 1, 0).url.endsWith("/media/hls/2/1/master.m3u8"))
    }

    @Test
    fun myDownloadsGroupsPerVideoFiltersByTabRefreshesWhileATaskRunsAndOpensAVideo() {
        // Seeds one finished video, one failed video whose playlist does not exist on the server,
        // and one running video, one of each group state the list shows.
        download(1, 0, "$base/media/hls/1/1/master.m3u8")
        val missing = download(3, 0, "$base/media/aes/3/99/index.m3u8", 4)
        // The failed seed records "HTTP 404" and toasts it with the "下载失败: " prefix.
        assertEquals("HTTP 404" to "下载失败: HTTP 404", missing.errMsg to ShadowToast.getTextOfLatestToast())
        running(9, 0)
        val list = Robolectric.buildActivity(DownloadActivity::class.java, Intent(app, DownloadActivity::class.java)).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.rv_tasks)
        // Maps each row's title to its subtitle. It gives null, and so keeps waiting, while any
        // holder is not yet laid out or the row count differs from count.
        fun rows(count: Int) = await {
            (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)?.itemView ?: return@await null }
                .associate { it.findViewById<TextView>(R.id.tv_title).text.toString() to it.findViewById<TextView>(R.id.tv_subtitle).text.toString() }
                .takeIf { it.size == count }
        }
        // Subtitles derive from each group's tasks: 片9 has one running, 片1 has all finished, and
        // 片3 has a failed task.
        assertEquals(mapOf("片9" to "已下载 0 集 · 1集下载中", "片1" to "已下载 1 集 · 全部已完成", "片3" to "已下载 0 集 · 存在失败任务"), rows(3))
        list.findViewById<View>(R.id.tab_downloading).performClick()
        assertEquals(setOf("片9", "片3"), rows(2).keys)
        list.findViewById<View>(R.id.tab_downloaded).performClick()
        assertEquals(setOf("片1"), rows(1).keys)

        // The running task ends; the list polls again three seconds on.
        running(9, 0, 3)
        list.findViewById<View>(R.id.tab_all).performClick()
        // Advancing the main looper three seconds fires the list's next poll, which picks up the
        // finished record written just above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        await { rows(3).takeIf { it["片9"] == "已下载 1 集 · 全部已完成" } }

        // associate keeps insertion order, so the key index equals the adapter position of 片1's
        // row.
        rv.clickRow(rows(3).keys.indexOf("片1"))
        val open = shadowOf(list).nextStartedActivity
        assertEquals(DownloadEpisodesActivity::class.java.name to 1, open.component!!.className to open.getIntExtra("vod_id", 0))
    }

    @Test
    fun aVideosEpisodesShowProgressPlayOfflineExportAfterThePermissionAndDelete() {
        // Episode 0 is finished, episode 1 failed (its playlist is missing) and episode 2 runs at
        // 40 percent, one row of each kind.
        val done = download(1, 0, "$base/media/hls/1/1/master.m3u8")
        download(1, 1, "$base/media/hls/1/99/master.m3u8", 4)
        running(1, 2)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        DownloadEpisodesActivity.launch(host, 1, "片1")
        val episodes = Robolectric.buildActivity(DownloadEpisodesActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val grid = episodes.findViewById<RecyclerView>(ViewIds.rvEpisodes)
        await { grid.adapter!!.itemCount.takeIf { it == 3 } }
        val progress = grid.row(2).findViewById<ProgressBar>(ViewIds.progressBar)
        assertEquals(View.VISIBLE to 40, progress.visibility to progress.progress)
        // Tapping the failed episode only toasts; no player is started.
        grid.clickRow(1)
        assertEquals("该集下载失败, 无法播放", ShadowToast.getTextOfLatestToast())

        grid.clickRow(0)
        val play = shadowOf(episodes).nextStartedActivity
        // The player gets the stored playUrl as offline_url, so it plays the local copy.
        assertEquals(PlayerActivity::class.java.name to done.playUrl, play.component!!.className to play.getStringExtra("offline_url"))

        // Edit mode: export asks for the gallery permission first; refused, nothing is written.
        grid.row(0).performLongClick()
        // Taps export, checks that only READ_MEDIA_VIDEO is requested, then delivers the chosen
        // result through onRequestPermissionsResult, as the system would.
        fun export(result: Int) {
            episodes.findViewById<View>(ViewIds.btnBatchExport).performClick()
            val request = shadowOf(episodes).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.READ_MEDIA_VIDEO), request.requestedPermissions.toList())
            episodes.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        }
        export(PackageManager.PERMISSION_DENIED)
        assertEquals("权限不足, 无法导出", ShadowToast.getTextOfLatestToast())
        assertEquals(0, gallery.size())
        export(PackageManager.PERMISSION_GRANTED)
        toast("导出成功")
        // The local playlist path is taken now so that, after the delete, the test can check the
        // file is gone.
        val playlist = File(URI(done.playUrl))
        // The master's best variant, its segments joined in order into one file in Movies/Clover.
        val segments = DownloadTestSupport.localSegments(done)
        // The first local segment must match the server's 720 variant seg0.ts, which shows the
        // best variant was the one downloaded.
        assertArrayEquals(URL("$base/media/hls/1/1/720/seg0.ts").readBytes(), segments[0].readBytes())
        assertArrayEquals(segments.flatMap { it.readBytes().toList() }.toByteArray(), gallery.toByteArray())
        val values = shadowOf(app.contentResolver).insertStatements.single().contentValues
        // The display name is the video name plus 第, the episode number (index 0 gives 1) and 集,
        // with a .ts extension.
        assertEquals(listOf("片1_第1集.ts", "Movies/Clover"), listOf("_display_name", MediaStore.Video.Media.RELATIVE_PATH).map { values.getAsString(it) })

        episodes.findViewById<View>(ViewIds.btnBatchDelete).performClick()
        // Delete takes effect only after the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { grid.adapter!!.itemCount.takeIf { it == 2 } }
        assertNull(OfflineDownloadRepository.findItem(app, 1, 0, 0))
        assertFalse(playlist.exists())
    }
}
