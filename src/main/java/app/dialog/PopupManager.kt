/*
 * Decides once per process, at cold start, whether to show an update dialog, a notice dialog or a
 * connection-failure prompt. Update and notice info are fetched in parallel on a background IO
 * scope, and the code switches to the main thread only to show a dialog. An update takes priority
 * over a notice; both are throttled by timestamps in shared preferences, and the failure prompt by
 * an in-memory five-minute window. A forced update that was shown is kept in pendingForceUpdate so
 * checkForceUpdate can query it again and re-show it, while forceUpdateShowing keeps a second copy
 * from stacking on a visible one.
 */
package app.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import com.jalsavo.app.data.api.RetrofitClient
import com.jalsavo.app.data.model.NoticeInfo
import com.jalsavo.app.data.model.UpdateInfo
import com.jalsavo.app.ui.activity.DownloadActivity
import com.jalsavo.app.utils.ApkInstaller
import com.jalsavo.app.utils.VersionUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

object PopupManager {

    /**
     * Set before any other step, so a later call returns at once even if the first check failed;
     * nothing here resets it, so the startup check runs at most once per process.
     */
    @Volatile private var startupChecked = false
    /**
     * Millisecond time of the last failure prompt; 0 means none has been shown in this process.
     */
    @Volatile private var lastConnectFailTime: Long = 0L

    // Pending force update info
    @Volatile private var pendingForceUpdate: UpdateInfo? = null
    /**
     * True from showing a forced update dialog until its dismiss callback runs.
     */
    @Volatile private var forceUpdateShowing = false

    /**
     * SupervisorJob keeps one failed launch from cancelling the others; the scope is never
     * cancelled, so work can outlive the activity, which is why every UI step rechecks isFinishing
     * and isDestroyed.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun checkStartupPopups(activity: Activity) {
        if (startupChecked) return
        startupChecked = true

        if (activity.isFinishing || activity.isDestroyed) return
        val context = activity.applicationContext

        scope.launch {
            try {
                // A null api skips the whole check, with no retries and no failure prompt.
                val api = RetrofitClient.awaitApi(context)
                if (api == null) {
                    Log.w("PopupManager", "动态域名未就绪, 跳过本次冷启动弹窗检查")
                    return@launch
                }
                // Keeps the first error raised by any request
                val errorRef = AtomicReference<Throwable?>(null)
                var firstError: Throwable? = null
                var gotResponse = false
                var attempt = 0
                // Up to three rounds, waiting 800 × attempt ms before each retry: 800 ms before
                // round two and 1600 ms before round three.
                while (attempt < 3) {
                    if (attempt > 0) {
                        delay((800L * attempt))
                    }
                    // Copied into a val so each async block logs its own round number.
                    val currentAttempt = attempt
                    // Both requests run at once, and each turns its own failure into null so one
                    // failing does not cancel the other.
                    val updateDeferred = async {
                        try {
                            api.checkUpdate("android", "2.1.0")
                        } catch (e: Throwable) {
                            Log.w("PopupManager", "冷启动检查更新失败(第 ${currentAttempt + 1} 次): ${e.message}")
                            errorRef.compareAndSet(null, e)
                            null
                        }
                    }
                    val noticeDeferred = async {
                        try {
                            api.getNotice("android")
                        } catch (e: Throwable) {
                            Log.w("PopupManager", "冷启动检查公告失败(第 ${currentAttempt + 1} 次): ${e.message}")
                            errorRef.compareAndSet(null, e)
                            null
                        }
                    }
                    val updateResp = updateDeferred.await()
                    val noticeResp = noticeDeferred.await()
                    // A success from either request counts as a reply, even if the other failed.
                    if (updateResp != null || noticeResp != null) {
                        gotResponse = true
                    }
                    val updateData = updateResp?.data
                    // When an update dialog is due, the notice is not checked in this launch.
                    if (updateData != null && shouldShowUpdatePopup(context, updateData)) {
                        withContext(Dispatchers.Main) {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                showUpdateDialog(activity, updateData)
                            }
                        }
                        return@launch
                    }
                    val noticeData = noticeResp?.data
                    if (noticeData != null && shouldShowNoticePopup(context, noticeData)) {
                        withContext(Dispatchers.Main) {
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                showNoticeDialog(activity, noticeData)
                            }
                        }
                        return@launch
                    }
                    // A reply with nothing to show ends the retries; only a round in which both
                    // requests failed goes on to the next.
                    if (gotResponse) {
                        // 请求成功但没有需要弹窗的内容
                        break
                    }
                    // errorRef keeps its first value across rounds, so this stays the earliest
                    // error seen.
                    firstError = errorRef.get() ?: firstError
                    attempt++
                }
                // 所有重试均失败
                // The failure prompt appears only when every attempt failed with a network or 5xx
                // error; a 4xx error or a reply with nothing to show stays silent.
                if (!gotResponse && firstError != null && isRetryableError(firstError) &&
                    shouldShowConnectFailurePopup(context)
                ) {
                    withContext(Dispatchers.Main) {
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            showServerErrorDialog(activity)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Catches anything else, for example from showing a dialog, so no exception
                // escapes the launched coroutine.
                Log.e("PopupManager", "冷启动弹窗检查失败", e)
            }
        }
    }

    /**
     * Re-checks whether the pending force update is still needed.
     */
    fun checkForceUpdate(activity: Activity) {
        // Runs only after a forced update dialog has been shown in this process and not yet
        // cleared.
        if (pendingForceUpdate == null) return
        if (activity.isFinishing || activity.isDestroyed) return
        val context = activity.applicationContext

        scope.launch {
            try {
                val api = RetrofitClient.awaitApi(context)
                if (api == null) return@launch
                // Any failure yields null, which leaves pendingForceUpdate set so a later call
                // tries again.
                val resp = runCatching {
                    api.checkUpdate("android", "2.1.0")
                }.getOrNull()
                val info = resp?.data
                if (info != null && info.hasUpdate && info.isForce && shouldShowUpdatePopup(context, info)) {
                    withContext(Dispatchers.Main) {
                        if (!activity.isFinishing && !activity.isDestroyed && !forceUpdateShowing) {
                            showUpdateDialog(activity, info)
                        }
                    }
                    return@launch
                }
                // Cleared only when a real reply no longer calls for a forced update.
                if (info != null) pendingForceUpdate = null
            } catch (e: Throwable) {
                Log.e("PopupManager", "返回检查强制更新失败", e)
            }
        }
    }

    /**
     * HTTP 5xx counts as retryable and any other HTTP code does not; other errors are retryable if
     * any exception in the cause chain is an IOException. Example: 503 gives true, 404 gives
     * false.
     */
    private fun isRetryableError(error: Throwable): Boolean {
        if (error is HttpException) return error.code() >= 500
        var current: Throwable? = error
        while (current != null) {
            if (current is IOException) return true
            current = current.cause
        }
        return false
    }

    /**
     * Ids are stored as one comma-joined string, and entries that fail toLongOrNull are dropped:
     * "" gives an empty set, "3,x,7" gives {3, 7}.
     */
    private fun loadSeenNoticeIds(context: Context): Set<Long> {
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        val raw = prefs.getString("seen_notice_ids", "") ?: ""
        return raw.split(',')
            .mapNotNull { it.trim().toLongOrNull() }
            .toSet()
    }

    /**
     * The set absorbs duplicates. Stamping the shared notice time means seeing one notice also
     * holds back any other notice for a day.
     */
    private fun markNoticeSeen(context: Context, noticeId: Long) {
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        val ids = loadSeenNoticeIds(context).toMutableSet()
        ids.add(noticeId)
        prefs.edit()
            .putString("seen_notice_ids", ids.joinToString(","))
            .putLong("last_notice_popup_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Called only when a download starts or the user cancels, so closing the dialog another way
     * does not start the one-day wait.
     */
    private fun markUpdatePopupShown(context: Context) {
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        prefs.edit().putLong("last_update_popup_time", System.currentTimeMillis()).apply()
    }

    private fun shouldShowNoticePopup(context: Context, notice: NoticeInfo): Boolean {
        // A notice without a positive id is never shown.
        if (!notice.hasNotice || notice.noticeId <= 0) return false
        // "always" bypasses both the seen list and the daily limit.
        if (notice.displayFreq == "always") return true
        if (notice.noticeId in loadSeenNoticeIds(context)) return false
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        var lastTime = prefs.getLong("last_notice_popup_time", 0L)
        // A stored time more than 60,000 ms in the future is reset to 0; otherwise now − lastTime
        // would stay negative and block notices until the clock caught up.
        if (lastTime > System.currentTimeMillis() + 60000) {
            prefs.edit().putLong("last_notice_popup_time", 0L).apply()
            lastTime = 0L
        }
        // DAY_IN_MILLIS = 86,400,000 ms, one day since the last notice popup.
        return System.currentTimeMillis() - lastTime >= DateUtils.DAY_IN_MILLIS
    }

    private fun shouldShowUpdatePopup(context: Context, info: UpdateInfo): Boolean {
        if (!info.hasUpdate) return false
        // newVersion is preferred, with versionName as the fallback.
        val targetVersion = info.newVersion.ifBlank { info.versionName }
        // A blank target skips the comparison; a non-blank version not newer than "2.1.0"
        // suppresses the popup even when hasUpdate is true.
        if (!targetVersion.isBlank() && !VersionUtil.isNewer(
                targetVersion,
                "2.1.0",
            )
        ) return false
        // Forced updates skip the one-day throttle.
        if (info.isForce) return true
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        val lastTime = prefs.getLong("last_update_popup_time", 0L)
        // Example: last shown 23 hours ago gives 82,800,000 ms, below 86,400,000, so there is no
        // popup.
        return System.currentTimeMillis() - lastTime >= DateUtils.DAY_IN_MILLIS
    }

    /**
     * Returning true records the current time, which is why the caller evaluates it last. The
     * window is 5 × 60 × 1000 = 300,000 ms and is kept only in memory, so a new process may prompt
     * again at once.
     */
    private fun shouldShowConnectFailurePopup(context: Context): Boolean {
        val now = System.currentTimeMillis()
        if (lastConnectFailTime <= 0 || now - lastConnectFailTime >= 5 * 60 * 1000) {
            lastConnectFailTime = now
            return true
        }
        android.util.Log.d("PopupManager", "连接失败弹窗在频次限制内, 跳过 (距上次 ${now - lastConnectFailTime}ms)")
        return false
    }

    private fun showNoticeDialog(activity: Activity, notice: NoticeInfo) {
        NoticeDialog.Builder(activity)
            .setTitle(notice.noticeTitle)
            .setContent(notice.noticeContent)
            .setForce(notice.isForce)
            .setOnDismiss {
                // "always" notices are never recorded, which keeps them out of the seen set and
                // off the daily timer.
                if (notice.displayFreq != "always") {
                    markNoticeSeen(activity, notice.noticeId)
                }
            }
            .show()
    }

    private fun showServerErrorDialog(activity: Activity) {
        ServerErrorDialog.Builder(activity)
            .setOnOfflineMode {
                // The offline-mode button opens DownloadActivity.
                activity.startActivity(
                    android.content.Intent(activity, DownloadActivity::class.java)
                )
            }
            .show()
    }

    private fun showUpdateDialog(activity: Activity, update: UpdateInfo) {
        // Only forced updates are remembered for checkForceUpdate and flagged as showing;
        // onDismiss clears the flag.
        if (update.isForce) {
            pendingForceUpdate = update
            forceUpdateShowing = true
        }

        // Declared before show so the onStart lambda can reach the shown dialog through the
        // captured variable.
        var dialog: AppUpdateDialog? = null
        dialog = AppUpdateDialog.Builder(activity)
            .setVersion(update.newVersion.ifBlank { update.versionName })
            .setReleaseNotes(update.updateLog.ifBlank { update.description })
            .setForceUpdate(update.isForce)
            .setOnStart {
                // The throttle time is written only when a download or hand-off actually began, so
                // a blank URL or a refused install permission leaves the popup eligible on the
                // next launch.
                startDownload(activity, update, dialog).also { started ->
                    if (started) markUpdatePopupShown(activity)
                }
            }
            .setOnInstall {
                ApkInstaller.install(activity)
            }
            .setOnCancel {
                // Cancelling starts the one-day wait and discards any pending downloaded APK.
                markUpdatePopupShown(activity)
                ApkInstaller.clearPending()
            }
            .setOnDismiss {
                forceUpdateShowing = false
            }
            .show()
        // A forced update shown again after its APK was downloaded and checked goes straight to install.
        if (ApkInstaller.hasPending()) dialog?.showComplete()
    }

    /**
     * Returns whether a download or hand-off began. "direct" downloads in-app with progress shown
     * in the dialog; any other mode opens the URL in an external app.
     */
    private fun startDownload(activity: Activity, update: UpdateInfo, dialog: AppUpdateDialog?): Boolean {
        val downloadUrl = update.downloadUrl
        if (downloadUrl.isBlank()) {
            ToastHelper.showToast(activity, "下载地址暂不可用")
            return false
        }
        return if (update.updateMode == "direct") {
            // Without install permission it opens the settings and returns false, leaving the
            // dialog in its initial state.
            if (!ApkInstaller.canInstallPackages(activity)) {
                ApkInstaller.openInstallSettings(activity)
                ToastHelper.showToast(activity, "请先允许安装未知来源应用")
                return false
            }
            dialog?.showDownloading()
            // On failure, reset returns the dialog to its start state so the user can try again;
            // update.sha256 is passed to ApkInstaller with the URL.
            ApkInstaller.download(activity, downloadUrl, { progress ->
                dialog?.setProgress(progress)
            }, { success, msg ->
                if (success) {
                    dialog?.showComplete()
                    ToastHelper.showToast(activity, msg)
                } else {
                    dialog?.reset()
                    ToastHelper.showToast(activity, msg)
                }
            }, update.sha256)
            // True means the download started, not that it finished; the result comes later
            // through the callback.
            true
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                true
            } catch (e: Exception) {
                android.util.Log.e("PopupManager", "打开下载地址失败", e)
                ToastHelper.showToast(activity, "下载地址暂不可用")
                false
            }
        }
    }
}
