/*
 * Completion callback that drops a key from activeJobs, but only while that key still maps to this
 * job.
 */
package com.jalsavo.app.player

import com.jalsavo.app.player.OfflineDownloadRepository.activeJobs
import kotlinx.coroutines.Job

private class RemoveOnCancelHandler(
    private val key: String,
    private val job: Job?
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // With two-argument remove, a newer job stored under the same key stays in the map. The
        // cause is ignored.
        activeJobs.remove(key, job)
    }
}
