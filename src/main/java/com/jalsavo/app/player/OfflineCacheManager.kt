/*
 * Lazily builds one process-wide set of Media3 offline objects: an on-disk cache, the database
 * provider behind its index, an HTTP source factory, and a download manager that writes fetched
 * media into that cache. Creation runs from getDownloadManager to getSimpleCache, which asks
 * getOfflineDir and ensureWritableDir for a writable directory. Each singleton is checked once
 * without a lock and again under one, so callers on any thread share the same instance. Download
 * state changes are logged and shown as toasts throttled by a shared timestamp. purgeLegacyCache
 * deletes the offline directory once, and only while neither the cache nor the manager exists.
 */
package com.jalsavo.app.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.DatabaseProvider
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.NoOpCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.scheduler.Requirements
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object OfflineCacheManager {
    // SimpleCache 实例（NoOpCacheEvictor，不自动淘汰）
    @Volatile private var simpleCache: Cache? = null
    private val lock = Any()

    // 记录上次显示 toast 的时间，用于 3 秒节流（跨方法共享）
    @Volatile private var lastToastTime: Long = 0L

    // 数据库提供者与缓存实例
    @Volatile private var databaseProvider: DatabaseProvider? = null
    @Volatile private var cache: Cache? = null

    // ==================== 下载引擎 ====================

    @Volatile private var downloadManager: DownloadManager? = null
    @Volatile private var httpFactory: DefaultHttpDataSource.Factory? = null

    // 是否已开始创建 DownloadManager
    @Volatile private var downloadManagerInitStarted = false

    // 下载管理器单例：使用磁盘缓存作为写入目的，创建后恢复未完成的下载
    @OptIn(UnstableApi::class)
    @Synchronized
    private fun getDownloadManager(context: Context): DownloadManager? {
        // @Synchronized serializes concurrent first callers, so only the first one builds a
        // manager and the rest return it here.
        downloadManager?.let { return it }
        val isMainThread = Looper.getMainLooper().thread == Thread.currentThread()
        Log.d("OfflineCache", "创建 DownloadManager (主线程=$isMainThread)")
        downloadManagerInitStarted = true
        // The manager writes downloads into this cache, so without a usable directory it cannot be
        // built; null is returned and nothing is stored, so a later call tries again.
        val cache = getSimpleCache(context) ?: run {
            Log.e("OfflineCache", "getCache 返回 null（缓存目录全部不可用）, 无法创建 DownloadManager")
            return null
        }
        val dm = try {
            // 下载任务使用 3 线程的 executor
            val executor = Executors.newFixedThreadPool(3)
            downloadExecutorRef = executor
            val dbProvider = getDatabaseProvider(context)
            val upstream = getHttpDataSourceFactory()
            DownloadManager(
                context,
                dbProvider,
                cache,
                upstream,
                executor
            )
        } catch (e: Exception) {
            Log.e("OfflineCache", "DownloadManager 构造失败", e)
            return null
        }
        dm.maxParallelDownloads = 3
        // No requirement flags are set, so downloads are not held back by network type, charging
        // or idle state.
        dm.requirements = Requirements(0)
        dm.addListener(DownloadListener(context))
        // Stored before resuming, so a failure in resumeDownloads, which runCatching swallows,
        // does not stop later calls from reusing this manager.
        downloadManager = dm
        runCatching { dm.resumeDownloads() }
        return dm
    }

    // 验证目录是否可写（创建目录并写入测试文件）
    private fun ensureWritableDir(dir: File): Boolean {
        return try {
            // exists() is checked first because mkdirs() also returns false when the directory is
            // already there.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e("OfflineCache", "创建目录失败: ${dir.absolutePath}")
                return false
            }
            if (!dir.isDirectory) {
                Log.e("OfflineCache", "路径不是目录: ${dir.absolutePath}")
                return false
            }
            // If the directory is not writable, createNewFile throws and the catch below returns
            // false. A leftover test file makes it return false without throwing, so the directory
            // still passes.
            val test = File(dir, ".writable_test")
            test.createNewFile()
            test.delete()
            true
        } catch (e: Exception) {
            Log.e("OfflineCache", "目录不可写: ${dir.absolutePath}", e)
            false
        }
    }

    // 预缓存目录：优先外部存储，降级到内部存储
    @OptIn(UnstableApi::class)
    fun getOfflineDir(context: Context): File {
        val appCtx = context.applicationContext

        // 1) 尝试外部存储 /Android/data/包名/files/offline/
        val externalDir = appCtx.getExternalFilesDir(null)
        if (externalDir != null) {
            val dir = File(externalDir, "offline")
            if (ensureWritableDir(dir)) return dir
            Log.w("OfflineCache", "外部缓存目录不可用: ${dir.absolutePath}, 降级到内部存储")
        } else {
            Log.w("OfflineCache", "getExternalFilesDir(null) 返回 null, 降级到内部存储")
        }

        // 2) 降级: 内部存储 /data/data/包名/files/offline/
        val internalDir = File(appCtx.filesDir, "offline")
        if (ensureWritableDir(internalDir)) return internalDir

        // 3) 最后兜底: cacheDir（极端情况下 filesDir 也不可用）
        val cacheDir = File(appCtx.cacheDir, "offline")
        // The last fallback is returned whatever the check says, so this method never returns
        // null; if the directory is unusable, that shows up later when a cache is built on it.
        ensureWritableDir(cacheDir)
        return cacheDir
    }

    @OptIn(androidx.media3.common.util.UnstableApi::class)
    fun getSimpleCache(context: Context): Cache? {
        simpleCache?.let { return it }
        // Double-checked locking: the volatile read above skips the lock once the cache exists,
        // and this second read stops two threads that both missed from building two caches.
        synchronized(lock) {
            simpleCache?.let { return it }
            val appCtx = context.applicationContext
            // The second candidate is the cacheDir fallback. If getOfflineDir has already fallen
            // back to it, the same directory is tried twice.
            val candidates = listOf(
                getOfflineDir(appCtx),
                File(appCtx.cacheDir, "offline")
            )
            for ((index, dir) in candidates.withIndex()) {
                try {
                    ensureWritableDir(dir)
                    Log.d("OfflineCache", "创建 SimpleCache dir=${dir.absolutePath} (尝试${index + 1}/${candidates.size})")
                    // NoOpCacheEvictor never removes entries, so the cache grows until content is
                    // removed explicitly. SimpleCache refuses a second instance on a folder
                    // already in use, which is one reason it is held as a singleton.
                    val cache = SimpleCache(
                        dir,
                        NoOpCacheEvictor(),
                        getDatabaseProvider(appCtx)
                    )
                    simpleCache = cache
                    this.cache = cache
                    Log.d("OfflineCache", "SimpleCache 创建成功 dir=${dir.absolutePath}")
                    return cache
                } catch (e: Exception) {
                    Log.e("OfflineCache", "SimpleCache 创建失败 dir=${dir.absolutePath} (尝试${index + 1}/${candidates.size})", e)
                }
            }
            Log.e("OfflineCache", "SimpleCache 所有候选目录均创建失败, 缓存功能降级为不可用")
            return null
        }
    }

    /**
     * 安全获取缓存实例（不抛异常）
     * 缓存创建失败时返回 null
     */
    @OptIn(UnstableApi::class)
    fun getCacheOrNull(context: Context): Cache? {
        // getSimpleCache already catches failures for each directory. This also catches exceptions
        // thrown outside that loop, such as those from getOfflineDir.
        return try {
            getSimpleCache(context)
        } catch (e: Exception) {
            Log.e("OfflineCache", "getCacheOrNull 失败", e)
            null
        }
    }

    @OptIn(androidx.media3.common.util.UnstableApi::class)
    fun getDatabaseProvider(context: Context): DatabaseProvider {
        databaseProvider?.let { return it }
        // The cache index and the download manager's index share this one provider, so both use
        // the same database.
        synchronized(lock) {
            if (databaseProvider == null) {
                databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
            }
            return databaseProvider!!
        }
    }

    @OptIn(androidx.media3.common.util.UnstableApi::class)
    fun getHttpDataSourceFactory(): DefaultHttpDataSource.Factory {
        httpFactory?.let { return it }
        synchronized(lock) {
            if (httpFactory == null) {
                // Redirects between http and https are followed, and connecting or reading gives
                // up after 20 seconds of waiting.
                httpFactory = DefaultHttpDataSource.Factory()
                    .setUserAgent("Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36")
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(20000)
                    .setReadTimeoutMs(20000)
            }
            return httpFactory!!
        }
    }

    /**
     * 预热下载引擎（在调用者所在线程同步执行）
     * 此方法由调用者决定在哪个线程执行。
     * @return true 表示 DownloadManager 已成功创建并可用
     */
    @OptIn(UnstableApi::class)
    fun prewarmDownloadManager(context: Context): Boolean {
        // Avoids the synchronized call once the manager exists; on failure the next call retries
        // creation from the start.
        if (downloadManager != null) return true
        return try {
            val appCtx = context.applicationContext
            getDownloadManager(appCtx) != null
        } catch (e: Exception) {
            Log.e("OfflineCache", "prewarm: 下载引擎预热失败, 将在后续重试", e)
            false
        }
    }

    /**
     * 清理旧版 SimpleCache 缓存目录（只执行一次），返回释放的字节数。
     * 下载引擎已创建时跳过清理。
     */
    @OptIn(UnstableApi::class)
    fun purgeLegacyCache(context: Context): Long {
        val appCtx = context.applicationContext
        val prefs = appCtx.getSharedPreferences("offline_cache_meta", Context.MODE_PRIVATE)
        // The flag is set only after a purge completes, so after that this returns 0 without
        // touching the disk.
        if (prefs.getBoolean("legacy_simple_cache_purged", false)) return 0L
        return try {
            // Returning here skips setting the flag, so the purge is retried on a later call once
            // no download manager or open cache exists.
            if (downloadManager != null || simpleCache != null) return 0L
            val dir = getOfflineDir(appCtx)
            var freed = 0L
            // Sizes are summed before deletion, and a length that cannot be read counts as 0.
            // Example: files of 3,145,728 and 1,572,864 bytes give 4,718,592, which is logged as 4
            // MB because of integer division.
            dir.walkTopDown()
                .filter { it.isFile }
                .forEach { f ->
                    freed += runCatching { f.length() }.getOrDefault(0L)
                }
            if (dir.exists()) {
                runCatching { dir.deleteRecursively() }
            }
            // deleteRecursively's result is ignored, so the flag is set even if some files stayed
            // behind.
            prefs.edit().putBoolean("legacy_simple_cache_purged", true).apply()
            val freedMB = freed / 1024 / 1024
            Log.d("OfflineCache", "旧版 SimpleCache 已清理, 释放 ${freedMB}MB: ${dir.absolutePath}")
            freed
        } catch (e: Exception) {
            Log.w("OfflineCache", "旧版 SimpleCache 清理失败 (不影响主流程)", e)
            0L
        }
    }

    /**
     * Receives the application context from prewarmDownloadManager, which is what lets it show
     * toasts from outside any Activity.
     */
    class DownloadListener(private val context: Context) : DownloadManager.Listener {
        override fun onInitialized(manager: DownloadManager) {}
        override fun onIdle(manager: DownloadManager) {}
        override fun onDownloadChanged(manager: DownloadManager, download: Download, finalException: Exception?) {
            Log.d("OfflineCache", "onDownloadChanged id=${download.request.id} state=${download.state} bytes=${download.bytesDownloaded} pct=${download.percentDownloaded} cause=${finalException?.javaClass?.simpleName}:${finalException?.message}")
            val now = System.currentTimeMillis()
            // 状态消息 3 秒节流
            val msg = when (download.state) {
                Download.STATE_QUEUED -> "排队中 (未启动)"
                Download.STATE_DOWNLOADING -> "下载中 ${download.percentDownloaded}%"
                Download.STATE_COMPLETED -> "下载完成"
                Download.STATE_FAILED -> "下载失败: ${finalException?.message ?: "未知"}"
                else -> null
            }
            if (msg != null) {
                // The timestamp starts at 0, so the first message always shows. Example: after a
                // toast at 10,000 ms, an event at 12,500 is skipped (2,500 < 3,000) and one at
                // 13,000 shows.
                val shouldToast = now - lastToastTime >= 3000
                if (shouldToast) {
                    lastToastTime = now
                    // Posted to the main looper, so the toast is shown on the main thread
                    // whichever thread delivered the callback.
                    Handler(Looper.getMainLooper()).post {
                        runCatching {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            // A failure also gets a long toast that ignores the throttle, with the cause cut to 90
            // characters.
            if (download.state == Download.STATE_FAILED) {
                val uri = download.request.uri.toString()
                Log.e("OfflineCache", "下载失败 uri=$uri cause=$finalException", finalException)
                runCatching {
                    val cause = finalException?.let { it.javaClass.simpleName + ": " + (it.message ?: "") } ?: "未知错误"
                    Toast.makeText(context, "下载失败 ${cause.take(90)}", Toast.LENGTH_LONG).show()
                }
            }
        }
        /**
         * Only logged; since no requirements are set, no flags should be reported as unmet.
         */
        override fun onRequirementsStateChanged(manager: DownloadManager, requirements: Requirements, notMetRequirements: Int) {
            Log.d("OfflineCache", "Requirements 变化 notMet=$notMetRequirements")
        }
    }

    // 下载 executor 引用
    @Volatile private var downloadExecutorRef: ExecutorService? = null
}
