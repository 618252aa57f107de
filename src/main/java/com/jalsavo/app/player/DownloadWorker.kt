/*
 * Runs a WorkManager coroutine worker that polls OfflineDownloadRepository every two seconds and
 * shows the active download count and percentage in a low-importance "download" notification.
 * doWork creates the channel first. It runs the polling loop as foreground work under id 1001 when
 * notifications can be posted, and falls back to a plain background loop when they cannot or when
 * the foreground run throws. The loop ends once no downloads are active after one verification
 * pass, and the work reports success.
 */
package com.jalsavo.app.player

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import kotlinx.coroutines.delay

class DownloadWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "download_worker"
    }

    override suspend fun doWork(): Result {
        createNotificationChannel()

        if (!canPostNotifications()) {
            Log.w(TAG, "无通知权限或前台服务不可用，降级为普通后台模式（不保活）")
            return runForegroundLoop(useForeground = false)
        }

        return try {
            runForegroundLoop(useForeground = true)
        } catch (e: Exception) {
            // Any exception from the foreground run, such as setForeground failing, restarts the
            // whole loop without foreground. A throw there is still reported as success, not
            // failure.
            Log.e(TAG, "前台服务模式失败，降级为普通后台模式重试", e)
            try {
                runForegroundLoop(useForeground = false)
            } catch (_: Throwable) {
                Result.success()
            }
        }
    }

    /**
     * Builds foreground info from the current repository summary, so the first notification shows
     * real numbers. It creates the channel itself because it can be called apart from doWork.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo {
        createNotificationChannel()
        val (activeCount, percent) = OfflineDownloadRepository.summarizeProgress(applicationContext)
        return buildForegroundInfo(activeCount, percent)
    }

    private suspend fun runForegroundLoop(useForeground: Boolean): Result {
        // extraCycle limits the verify-and-resume check to one run per loop. After a resume, the
        // next time nothing is active the loop ends without verifying again.
        var extraCycle = false
        while (true) {
            val (activeCount, percent) = OfflineDownloadRepository.summarizeProgress(applicationContext)
            val active = OfflineDownloadRepository.hasActiveDownloads()

            if (!active) {
                var resumed = false
                if (!extraCycle) {
                    // 下载看似全部结束时先校验一次；若又有任务在进行，则继续循环
                    try {
                        OfflineDownloadRepository.verifyCompleted(applicationContext)
                    } catch (_: Throwable) {}

                    if (OfflineDownloadRepository.hasActiveDownloads()) {
                        extraCycle = true
                        resumed = true
                    }
                }

                if (!resumed) {
                    // 切换为“下载完成”通知后结束
                    if (useForeground) {
                        try {
                            // An active count of 0 makes buildNotification show the finished,
                            // non-ongoing state.
                            setForeground(buildForegroundInfo(0, 0))
                        } catch (_: Throwable) {}
                    }
                    break
                }
            }

            if (useForeground) {
                setForeground(buildForegroundInfo(activeCount, percent))
            }
            // Poll interval: the notification and the active check refresh every 2 seconds until
            // the break.
            delay(2_000)
        }

        return Result.success()
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O, so older versions skip channel
        // creation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = applicationContext.getSystemService(NotificationManager::class.java)
        val channel = NotificationChannel(
            "download",
            "下载服务",
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = "视频下载进度通知"
            setShowBadge(false)
        }
        manager?.createNotificationChannel(channel)
    }

    private fun buildForegroundInfo(activeCount: Int, percent: Int): ForegroundInfo {
        val notification = buildNotification(activeCount, percent)
        // From Android Q the foreground info carries the data-sync service type. Every call uses
        // id 1001, so each update replaces the same notification.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                1001,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            ForegroundInfo(1001, notification)
        }
    }

    private fun buildNotification(activeCount: Int, percent: Int): Notification {
        // The notification counts as running only when activeCount is above 0. Percent is clamped,
        // so 150 shows as 100, and 0 shows an indeterminate bar.
        val isRunning = activeCount > 0
        val title = if (isRunning) "正在下载 $activeCount 个视频" else "下载完成"
        val builder = NotificationCompat.Builder(applicationContext, "download")
            .setContentTitle(title)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setOngoing(isRunning)
            .setOnlyAlertOnce(true)

        if (isRunning) {
            val progress = percent.coerceIn(0, 100)
            builder.setContentText("$progress%")
                .setProgress(100, progress, progress == 0)
        } else {
            // The finished state removes the progress bar by passing max 0, so the notification
            // can be dismissed.
            builder.setContentText("全部下载已完成")
                .setProgress(0, 0, false)
                .setOngoing(false)
        }
        return builder.build()
    }

    private fun canPostNotifications(): Boolean {
        // Before Android 13, POST_NOTIFICATIONS is not a runtime permission, so posting is treated
        // as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
    }
}
