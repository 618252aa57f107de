package com.jalsavo.app.player

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException

/** 下载 m3u8 流程 */
private suspend fun downloadM3u8Task(
    context: Context,
    m3u8Url: String,
    key: String
) {
    try {
        val localPath = LocalM3u8Downloader.downloadM3u8(
            context = context,
            m3u8Url = m3u8Url,
            downloadId = key,
            onProgress = { progress ->
                updateProgressFor(key, 2, progress, 0L)
            },
            onLog = { done, total ->
                StringBuilder().append("下载分片进度: ").append(done).append("/").append(total)
            }
        )

        // A null path means the download failed without throwing.
        if (localPath != null) {
            StringBuilder().append("本地 m3u8 下载完成: ").append(localPath)
            val size = LocalM3u8Downloader.getDirectorySize(context, key)
            // Status 3 at 100, with the directory size as downloaded bytes.
            updateProgressFor(key, 3, 100, size)

            // The lock guards the read-modify-write of the prefs JSON; a missing entry returns
            // early.
            synchronized(lock) {
                val meta = loadMetaFor(context, key) ?: return
                meta.put("local_m3u8", localPath)
                prefsFor(context).edit().putString(key, meta.toString()).apply()
            }
        } else {
            Log.e("OfflineRepo", "本地 m3u8 下载失败")
            val msg = LocalM3u8Downloader.getError(key) ?: "下载失败"
            markFailedFor(context, key, msg)
            toastFor(context, "下载失败: $msg")
        }
    } catch (e: CancellationException) {
        StringBuilder().append("本地 m3u8 下载被取消: ").append(key)
        // Rethrown so cancellation is not marked failed by the Exception branch below.
        throw e
    } catch (e: Exception) {
        Log.e("OfflineRepo", "本地 m3u8 下载异常", e)
        // Falls back to the class name when there is no message.
        val msg = e.message ?: e.javaClass.simpleName
        markFailedFor(context, key, msg)
        toastFor(context, "下载异常: $msg")
    }
}
