package com.jalsavo.app.player

import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.jalsavo.app.data.db.DownloadDatabase
import com.jalsavo.app.player.OfflineDownloadRepository.DownloadItem
import java.io.File
import java.net.URI
import kotlinx.coroutines.Job
import org.robolectric.Shadows.shadowOf

/**
 * Test support for the download tests: the repository, Room and WorkManager keep the first
 * Application they see in statics, and their background work outlives a test.
 */
internal object DownloadTestSupport {
    /** Lets the start's background sync finish, then forgets the earlier tests' Application. */
    fun reset() {
        awaitIdle()
        listOf(OfflineDownloadRepository::class.java to "appContext", DownloadDatabase::class.java to "instance",
            DownloadDatabase::class.java to "appContext", WorkManagerImpl::class.java to "sDefaultInstance").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        WorkManagerImpl.setDelegate(null)
    }

    /** Runs the main looper until [probe] answers, for up to 10 s. */
    fun <T : Any> await(probe: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            probe()?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("timed out")
    }

    /** Queues episode [ep] of [vodId] (source 0) from [url] and waits until it ends in [state]. */
    fun download(context: Context, vodId: Int, ep: Int, url: String, state: Int = 3): DownloadItem {
        OfflineDownloadRepository.enqueueDownload(context, vodId, "片$vodId", "", "第${ep + 1}集", ep + 1, "direct", url, 0, ep)
        return finished(context, vodId, 0, ep, state)
    }

    /** The task once it is in [state] and no download runs. */
    fun finished(context: Context, vodId: Int, source: Int, ep: Int, state: Int = 3): DownloadItem = await {
        OfflineDownloadRepository.findItem(context, vodId, source, ep)?.takeIf { it.state == state && !OfflineDownloadRepository.hasActiveDownloads() }
    }

    /** The segment files that a downloaded task's local playlist lists. */
    fun localSegments(item: DownloadItem): List<File> {
        val playlist = File(URI(item.playUrl))
        return playlist.readLines().filter { it.isNotBlank() && !it.startsWith("#") }.map { File(playlist.parentFile, it) }
    }

    /** Waits for the repository's coroutines and, where WorkManager runs, the keep-alive worker to end. */
    fun awaitIdle(context: Context? = null) {
        val jobs = OfflineDownloadRepository::class.java.getDeclaredField("supervisorJob").apply { isAccessible = true }
            .get(null) as Job
        val work = context?.let { WorkManager.getInstance(it) }
        val end = System.currentTimeMillis() + 20_000
        while (jobs.children.any { it.isActive } ||
            work?.getWorkInfosForUniqueWork("jalsavo_download_keepalive")?.get()?.any { !it.state.isFinished } == true) {
            check(System.currentTimeMillis() < end) { "downloads still running" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
    }
}
