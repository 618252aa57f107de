/*
 * Supplies a thread pool that runs at most three download jobs at once.
 */
package com.jalsavo.app.player

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private object DownloadExecutorFactory : () -> ExecutorService {
    /**
     * Each call builds a separate pool, so the caller owns its shutdown.
     */
    override fun invoke(): ExecutorService = Executors.newFixedThreadPool(3)
}
