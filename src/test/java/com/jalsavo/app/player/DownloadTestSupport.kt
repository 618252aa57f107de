package com.jalsavo.app.player

import android.content.Context
import android.os.Looper
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.jalsavo.app.data.db.DownloadDatabase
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
