/*
 * Keeps one offline download task per requested url as a JSON string in a private
 * SharedPreferences file. Each entry is keyed by "dl_" plus the SHA-1 of that url, and every
 * change is mirrored into a Room table through DownloadTaskDao. enqueueDownload writes the entry
 * and then startDownloadJob launches downloadM3u8Task on a supervised IO scope; that task reports
 * back through updateProgress and markFailed. The readers (getItem, findItem, listItems,
 * groupItems and the summaries) rebuild DownloadItem values from the JSON, and two short-lived
 * in-memory caches sit in front of them. Read-modify-write of an entry happens under `lock`, and
 * appContext must have been captured by any Context-taking call before updateProgress can write
 * anything.
 */
package com.jalsavo.app.player

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalsavo.app.data.db.DownloadDatabase
import com.jalsavo.app.data.db.DownloadTaskDao
import com.jalsavo.app.data.db.DownloadTaskEntity
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 离线缓存仓库: 下载任务元数据保存在 SharedPreferences, 并同步到 Room。
 *
 * 任务状态值: 1 已暂停, 3 已完成, 4 失败; 0 / 2 / 5 / 7 视为进行中。
 */
object OfflineDownloadRepository {

    /**
     * Cached pool whose threads are created on demand; only resolveFinalUrl uses it, to move url
     * resolution off the main thread.
     */
    private val executor: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }
    /**
     * With a SupervisorJob, one failing download or Room write does not cancel sibling coroutines
     * or the scope itself.
     */
    private val supervisorJob = SupervisorJob()

    private val scope = CoroutineScope(
        supervisorJob +
            Dispatchers.IO +
            CoroutineExceptionHandler { _, throwable ->
                if (throwable !is CancellationException) {
                    Log.e("OfflineRepo", "离线下载后台任务异常 (已拦截, 不影响主流程)", throwable)
                }
            }
    )

    /**
     * Guards each load-modify-save of a prefs entry so that concurrent writers work on the latest
     * JSON.
     */
    private val lock = Any()

    /**
     * Maps downloadId to its running download coroutine. startDownloadJob adds entries, and they
     * are removed on completion or by deleteDownload.
     */
    internal val activeJobs = ConcurrentHashMap<String, Job>()

    /**
     * Set once to the application context by appContext(context). updateProgress does nothing
     * while it is still null, and downloadDao falls back to DownloadDatabase in that case.
     */
    @Volatile
    private var appContext: Context? = null

    private const val PREF_NAME = "offline_meta"

    /**
     * Snapshot of one prefs entry; downloadId is the prefs key, and the state codes are the ones
     * listed above the object.
     */
    data class DownloadItem(
        val downloadId: String,
        val vodId: Int,
        val vodName: String,
        val vodCover: String = "",
        val epName: String,
        val episodeNum: Int = 0,
        val sourceName: String = "",
        val url: String,
        val errMsg: String = "",
        val playUrl: String = url,
        val sourceIdx: Int,
        val epIdx: Int,
        val state: Int,
        val percent: Int,
        val bytesDownloaded: Long,
    ) {
        val isCompleted: Boolean get() = state == 3
        /**
         * Prefers the stored episode number and otherwise turns the zero-based index into a
         * one-based one, e.g. episodeNum 0 and epIdx 4 give 5.
         */
        val displayEpisode: Int get() = if (episodeNum > 0) episodeNum else (epIdx + 1)

        /**
         * Codes 0, 2, 5 and 7 count as in progress here. Missing state is read as -1, which
         * matches none of the predicates.
         */
        val isActive: Boolean
            get() = state == 2 ||
                    state == 0 ||
                    state == 7 ||
                    state == 5

        val isFailed: Boolean get() = state == 4

        override fun toString(): String =
            "Item(downloadId=$downloadId, vodId=$vodId, vodName=$vodName, vodCover=$vodCover, epName=$epName" +
                ", episodeNum=$episodeNum, sourceName=$sourceName, url=$url, errMsg=$errMsg, playUrl=$playUrl" +
                ", sourceIdx=$sourceIdx, epIdx=$epIdx, state=$state, percent=$percent, bytesDownloaded=$bytesDownloaded" +
                ")"
    }

    /**
     * Per-vodId summary built by groupItems; items are ordered by epIdx, and name and cover come
     * from the first of them.
     */
    data class DownloadGroup(
        val vodId: Int,
        val vodName: String,
        val vodCover: String,
        val items: List<DownloadItem>,
        val completedCount: Int,
        val hasDownloading: Boolean,
        val hasFailed: Boolean,
        val allCompleted: Boolean,
    ) {
        val statusText: String
            get() = when {
                // hasDownloading is checked before allCompleted, and the fallback covers groups
                // with nothing downloading.
                hasDownloading -> "下载中"
                allCompleted -> "全部已完成"
                // Reached only when nothing is active and not everything is complete, e.g. one
                // paused item and one failed item give this text.
                hasFailed -> "存在失败任务"
                else -> "已暂停"
            }

        override fun toString(): String =
            "Group(vodId=$vodId, vodName=$vodName, vodCover=$vodCover, items=$items, completedCount=" +
                "$completedCount, hasDownloading=$hasDownloading, hasFailed=$hasFailed, allCompleted=$allCompleted)"
    }

    /**
     * Cached buildItem result for one url. A null item is cached too, so a url with no entry is
     * not re-read until the entry expires.
     */
    internal data class StatusCacheEntry(
        val item: DownloadItem?,
        val timestamp: Long,
        val downloading: Boolean,
    ) {
        override fun toString(): String =
            "StatusCacheEntry(item=$item, ts=$timestamp, downloading=$downloading)"
    }

    /**
     * Keyed by the raw url passed to getItem, not by downloadId.
     */
    private val statusCache = ConcurrentHashMap<String, StatusCacheEntry>()

    fun clearStatusCache() {
        // Drops every cached getItem result, so the next lookups re-read prefs.
        statusCache.clear()
    }

    fun clearLocalM3u8Cache() {
        // Drops every cached getLocalM3u8 result.
        localM3u8Cache.clear()
    }

    fun isReady(context: Context): Boolean {
        // Returns true whatever the context.
        return true
    }

    /**
     * Returns the application context of the argument. Only the first one seen is stored, and
     * later calls never replace it.
     */
    private fun appContext(context: Context): Context {
        val appCtx = context.applicationContext
        if (appContext == null) {
            appContext = appCtx
        }
        return appCtx
    }

    private fun toastOnMain(context: Context, message: String) {
        // Posts to the main looper because failures are reported from IO coroutines, and Toast
        // needs a looper thread.
        Handler(Looper.getMainLooper()).post {
            showToast(context, message)
        }
    }

    private fun showToast(context: Context, message: String) {
        try {
            // A failure to show the toast is swallowed.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        } catch (_: Throwable) {
        }
    }

    /**
     * Checks the filesystem that holds filesDir. The default is 300 MiB (314,572,800 bytes).
     */
    fun hasFreeSpace(context: Context, minBytes: Long = 300L * 1024 * 1024): Boolean {
        val appCtx = context.applicationContext
        return try {
            val stat = StatFs(appCtx.filesDir.absolutePath)
            val available = stat.availableBlocksLong * stat.blockSizeLong
            available >= minBytes
        } catch (_: Throwable) {
            // If free space cannot be measured, the check passes rather than blocking a download.
            true
        }
    }

    fun toCacheKey(url: String): String {
        val clean = url.substringBefore('#').substringBefore(' ')
        val hash = MessageDigest.getInstance("SHA-1")
            .digest(clean.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        return "dl_$hash"
    }

    /** 判断 m3u8 是否已离线可用. */
    fun isAvailableOffline(context: Context, url: String): Boolean {
        if (url.isBlank()) return false
        if (url.startsWith("file://")) return true
        val appCtx = appContext(context)
        // Derives the key from the url given here, the same way enqueueDownload names entries.
        val key = toCacheKey(url)
        return LocalM3u8Downloader.isDownloaded(appCtx, key)
    }

    /** 是否存在任一活跃下载任务. */
    fun hasActiveDownloads(): Boolean = activeJobs.values.any { it.isActive }

    /** 在后台协程中恢复任务状态并与 Room 同步. */
    fun startBackgroundSync(context: Context) {
        val appCtx = appContext(context)
        scope.launch {
            try {
                // Order matters: stale in-progress entries are paused first and missing completed
                // files are demoted next, so the Room reconciliation that follows copies the
                // corrected states.
                recoverStaleDownloads(appCtx)
                verifyCompleted(appCtx)
                syncRoomWithPrefs(appCtx)
                // Schedules the keep-alive worker only while some download coroutine in this
                // process is still active.
                if (hasActiveDownloads()) {
                    scheduleKeepAlive(appCtx)
                }
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * The work name is unique and uses KEEP, so a request made while one is already enqueued or
     * running is dropped. Enqueue failures are only logged.
     */
    private fun scheduleKeepAlive(context: Context) {
        try {
            val req = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                .addTag("download_worker")
                .build()
            WorkManager.getInstance(context.applicationContext)
                .enqueueUniqueWork("jalsavo_download_keepalive", ExistingWorkPolicy.KEEP, req)
        } catch (e: Throwable) {
            Log.w("OfflineRepo", "后台保活 Worker 入队失败 (不影响下载)", e)
        }
    }

    /** 将 SharedPreferences 中的任务快照同步到 Room: 删除多余记录, 补齐缺失记录并更新进度 */
    internal suspend fun syncRoomWithPrefs(context: Context) {
        val appCtx = appContext(context)
        try {
            // Prefs is treated as the source of truth: Room rows whose id has no prefs entry are
            // deleted, and each prefs entry is then inserted or updated.
            val all = listItems(appCtx)
            val liveIds = HashSet<String>(all.size)
            for (item in all) liveIds.add(item.downloadId)
            val dao = downloadDao()

            val entities = dao.getAll()
            val staleEntities = entities.filter { it.downloadId !in liveIds }
            for (stale in staleEntities) {
                dao.delete(stale.downloadId)
            }

            val nowMs = System.currentTimeMillis()
            val existingMap = entities.associateBy { it.downloadId }

            for (d in all) {
                val entity = existingMap[d.downloadId]
                // A missing row is created with totalBytes 0 and both timestamps set to now.
                if (entity == null) {
                    dao.upsert(
                        DownloadTaskEntity(
                            downloadId = d.downloadId,
                            vodId = d.vodId,
                            vodName = d.vodName,
                            vodCover = d.vodCover,
                            epName = d.epName,
                            episodeNum = d.episodeNum,
                            sourceName = d.sourceName,
                            url = d.url,
                            sourceIdx = d.sourceIdx,
                            epIdx = d.epIdx,
                            state = d.state,
                            percent = d.percent,
                            bytesDownloaded = d.bytesDownloaded,
                            totalBytes = 0L,
                            createdAt = nowMs,
                            updatedAt = nowMs,
                        )
                    )
                } else if (entity.state != d.state || entity.percent != d.percent ||
                    entity.bytesDownloaded != d.bytesDownloaded
                ) {
                    // Existing rows change only when state, percent or bytes differ. Names, cover
                    // and url of an existing row are not refreshed here.
                    dao.updateProgress(
                        id = d.downloadId,
                        state = d.state,
                        percent = d.percent,
                        bytes = d.bytesDownloaded,
                        timestamp = nowMs,
                    )
                }
            }
        } catch (e: Throwable) {
            // Any DAO or prefs failure ends the reconciliation early and is only logged.
            Log.w("OfflineRepo", "Room 对账失败 (不影响主流程)", e)
        }
    }

    /** 进程重启后仍处于进行中的任务已无下载协程, 重置为已暂停。 */
    internal fun recoverStaleDownloads(context: Context) {
        val appCtx = appContext(context)
        val prefs = prefs(appCtx)
        // Keys are copied before the loop, because the loop writes entries back.
        val allKeys = prefs.all.keys.toList()
        for (key in allKeys) {
            val json = loadMeta(appCtx, key) ?: continue
            val state = json.optInt("state", -1)
            // Only codes 0, 2 and 7 are reset; state 5, though counted active by
            // DownloadItem.isActive, is left as is. Each reset entry becomes paused with percent
            // 0.
            if (state == 0 || state == 2 || state == 7) {
                Log.w("OfflineRepo", "recoverStaleDownloads: id=$key 进程重启后无存活下载协程, 重置为已暂停")
                synchronized(lock) {
                    // Re-reads the entry under the lock so that fields written after the first
                    // read are kept. An entry removed in the meantime is skipped.
                    val current = loadMeta(appCtx, key) ?: continue
                    current.put("state", 1)
                    current.put("percent", 0)
                    // apply() updates the in-memory prefs at once and writes to disk
                    // asynchronously.
                    prefs(appCtx).edit().putString(key, current.toString()).apply()
                }
            }
        }
    }

    /** 对已完成的任务复核本地文件, 缺失则标记失败。 */
    fun verifyCompleted(context: Context) {
        val appCtx = appContext(context)
        val prefs = prefs(appCtx)
        val keysToCheck = prefs.all.keys.toList()
        for (key in keysToCheck) {
            val json = loadMeta(appCtx, key) ?: continue
            val state = json.optInt("state", -1)
            // Only completed entries (state 3) are checked against their files.
            if (state != 3) continue

            // Uses the prefs key as the downloadId to look up the files on disk.
            val exists = LocalM3u8Downloader.isDownloaded(appCtx, key)
            if (!exists) {
                Log.w("OfflineRepo", "verifyCompletedDownloads: id=$key 本地文件缺失, 标记失败")
                synchronized(lock) {
                    val current = loadMeta(appCtx, key)
                    if (current != null) {
                        current.put("state", 4)
                        current.put("err", "本地文件缺失, 请重新下载")
                        prefs(appCtx).edit().putString(key, current.toString()).apply()
                    }
                }
                // In Room, percent and bytes are zeroed as well, while the prefs entry keeps its
                // old percent and bytes.
                scope.launch {
                    downloadDao().updateProgress(
                        id = key,
                        state = 4,
                        percent = 0,
                        bytes = 0L,
                        timestamp = System.currentTimeMillis(),
                    )
                }
            }
        }
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * 有本地 m3u8 路径 (字段 local_m3u8) 且本地文件仍存在时返回本地路径,
     * 否则回退为原网络 url。
     */
    private fun resolvePlayUrl(context: Context, downloadId: String, json: JSONObject): String {
        val localM3u8 = json.optString("local_m3u8")
        // The local path is used only if the download directory for this id still passes
        // isDownloaded; a stale path falls back to the network url.
        return if (localM3u8.isNotBlank() && LocalM3u8Downloader.isDownloaded(context, downloadId)) {
            localM3u8
        } else {
            json.optString("url")
        }
    }

    /**
     * Maps "vodId|source|ep" to a pair of lookup time and result. Null results are cached too, for
     * up to three seconds.
     */
    private val localM3u8Cache = ConcurrentHashMap<String, Pair<Long, String?>>()
    private val LOCAL_M3U8_CACHE_TTL_MS = 3_000L

    fun getLocalM3u8(context: Context, vodId: Int, source: Int, ep: Int): String? {
        val key = "$vodId|$source|$ep"
        val now = System.currentTimeMillis()
        // For example, lookups at t=0 and t=2,999 ms share one scan, and a lookup at t=3,000 ms
        // scans prefs again.
        localM3u8Cache[key]?.let { (ts, cached) ->
            if (now - ts < LOCAL_M3U8_CACHE_TTL_MS) return cached
        }
        val result = findLocalM3u8(context, vodId, source, ep)
        localM3u8Cache[key] = Pair(now, result)
        // Capped at 1024 keys, trimmed by oldest lookup time.
        trimCache(localM3u8Cache, 1024) { it.first }
        return result
    }

    /**
     * Returns on the first completed entry with matching vod, source and episode, following prefs
     * key order. Entries that match but are not complete are passed over.
     */
    private fun findLocalM3u8(context: Context, vodId: Int, source: Int, ep: Int): String? {
        val appCtx = appContext(context)
        val prefs = prefs(appCtx)
        val allKeys = prefs.all.keys
        for (k in allKeys) {
            val json = loadMeta(appCtx, k) ?: continue
            // optInt yields 0 for a missing field, so entries without these fields match a query
            // for vodId 0, source 0 or ep 0.
            val matchVodId = json.optInt("vod_id")
            val matchSource = json.optInt("source")
            val matchEp = json.optInt("ep")
            if (matchVodId != vodId || matchSource != source || matchEp != ep) continue
            val state = json.optInt("state", -1)
            if (state != 3) continue
            val localM3u8 = json.optString("local_m3u8")
            if (localM3u8.isNotBlank() && LocalM3u8Downloader.isDownloaded(appCtx, k)) {
                return localM3u8
            }
            // A completed entry whose local files are gone yields its network url rather than
            // null.
            return json.optString("url")
        }
        return null
    }

    /** 按条目数上限裁剪缓存, 超限时按选择器升序移除较早的条目 */
    private fun <V> trimCache(map: ConcurrentHashMap<String, V>, maxSize: Int, selector: (V) -> Long) {
        if (map.size <= maxSize) return
        val keys = map.entries
            .sortedWith(compareBy<MutableMap.MutableEntry<String, V>> { selector(it.value) })
            .map { it.key }
        // Trims down to half of maxSize. For example, 1025 entries with a max of 1024 lose the 513
        // with the smallest selector values, leaving 512.
        for (key in keys.take((map.size - maxSize / 2).coerceAtLeast(1))) {
            map.remove(key)
        }
    }

    /**
     * Throws IllegalArgumentException for a blank url and, below Android Q, IllegalStateException
     * when WRITE_EXTERNAL_STORAGE is not granted. It can block on network while resolving the url:
     * up to 3 s on the main thread, or up to the connection timeouts on other threads.
     */
    fun enqueueDownload(
        context: Context,
        vodId: Int,
        vodName: String,
        vodCover: String,
        epName: String,
        episodeNum: Int,
        sourceName: String,
        url: String,
        sourceIdx: Int,
        epIdx: Int,
    ) {
        val appCtx = appContext(context)
        if (url.isBlank()) throw IllegalArgumentException("下载地址为空, 无法初始化下载")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(appCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                Log.w("OfflineRepo", "enqueueDownload: 缺少存储权限")
                throw IllegalStateException("缺少存储权限, 请先授权后重试")
            }
        }
        // The resolved url is what gets stored and downloaded, while the entry key still comes
        // from the url that was asked for.
        val resolvedUrl = resolveFinalUrl(url)
        // Keyed by the url that was asked for, as getItem and isAvailableOffline look it up.
        val downloadId = toCacheKey(url)
        if (downloadId.isBlank()) {
            throw IllegalArgumentException("缓存键为空, url=$resolvedUrl")
        }

        // Both urls are evicted so that getItem does not serve a cached "no entry" or stale state
        // for up to 10 s.
        statusCache.remove(url)
        statusCache.remove(resolvedUrl)

        // An existing entry for the same downloadId is kept unchanged, including its state. The
        // download job below is still started for it.
        // Only a new entry gets its Room row, so an existing one's row is not reset either.
        val isNew = synchronized(lock) {
            val existing = loadMeta(appCtx, downloadId)
            if (existing != null) {
                return@synchronized false
            }
            prefs(appCtx).edit().apply {
                val json = JSONObject()
                json.put("vod_id", vodId)
                json.put("vod_name", vodName)
                json.put("vod_cover", vodCover)
                json.put("ep_name", epName)
                json.put("ep_num", episodeNum)
                json.put("source_name", sourceName)
                json.put("url", resolvedUrl)
                json.put("source", sourceIdx)
                json.put("ep", epIdx)
                // New entries start in state 2 (in progress) with no local m3u8 path.
                json.put("state", 2)
                json.put("percent", 0)
                json.put("bytes", 0L)
                json.put("local_m3u8", "")
                putString(downloadId, json.toString())
            }.apply()
            true
        }
        val now = System.currentTimeMillis()
        // The Room insert runs asynchronously. Any failure there, including downloadDao's
        // missing-context exception, reaches the scope's handler.
        if (isNew) scope.launch {
            downloadDao().upsert(
                DownloadTaskEntity(
                    downloadId = downloadId,
                    vodId = vodId,
                    vodName = vodName,
                    vodCover = vodCover,
                    epName = epName,
                    episodeNum = episodeNum,
                    sourceName = sourceName,
                    url = resolvedUrl,
                    sourceIdx = sourceIdx,
                    epIdx = epIdx,
                    state = 2,
                    percent = 0,
                    bytesDownloaded = 0,
                    totalBytes = 0,
                    createdAt = now,
                    updatedAt = now,
                )
            )
        }
        // This runs for existing entries too, so re-enqueueing a paused or failed task restarts
        // its download. startDownloadJob ignores the call while a job is still active.
        startDownloadJob(appCtx, downloadId, resolvedUrl)
    }

    private fun resolveFinalUrl(url: String): String {
        if (!url.startsWith("http://") && !url.startsWith("https://")) return url
        return if (Looper.getMainLooper().thread === Thread.currentThread()) {
            // 主线程上不做网络请求, 交给后台线程解析并最多等待 3 秒
            val resolved = AtomicReference(url)
            val latch = CountDownLatch(1)
            getExecutor().execute {
                // Resolution runs on a pool thread, and this thread waits on the latch.
                resolveInBackground(resolved, url, latch)
            }
            try {
                latch.await(3, TimeUnit.SECONDS)
            } catch (_: InterruptedException) {
            }
            // If resolution takes more than 3 s, the original url is returned. The pool thread
            // keeps running, but its late result is not used.
            resolved.get()
        } else {
            try {
                doResolveFinalUrl(url)
            } catch (e: Exception) {
                Log.w("OfflineRepo", "resolveFinalUrl 异常, 使用原 URL", e)
                url
            }
        }
    }

    private fun resolveInBackground(
        resolved: AtomicReference<String>,
        url: String,
        latch: CountDownLatch,
    ) {
        try {
            val result = doResolveFinalUrl(url)
            resolved.set(result)
        } catch (e: Exception) {
            Log.w("OfflineRepo", "resolveFinalUrl 异常, 使用原 URL", e)
        } finally {
            latch.countDown()
        }
    }

    /**
     * Issues a GET with redirects enabled and reports the connection's final url. For any error,
     * or a status outside 200..399, it returns the input url.
     */
    private fun doResolveFinalUrl(url: String): String {
        var conn: HttpURLConnection? = null
        try {
            val parsedUrl = URL(url)
            conn = parsedUrl.openConnection() as HttpURLConnection
            conn.instanceFollowRedirects = true
            conn.connectTimeout = 8_000
            conn.readTimeout = 8_000
            conn.setRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/120.0 Mobile Safari/537.36"
            )
            conn.requestMethod = "GET"
            // Reading responseCode sends the request and follows redirects, so conn.url read
            // afterwards is the address that actually answered.
            val code = conn.responseCode
            try {
                // Reads at most 512 bytes of the body; read errors are ignored.
                conn.inputStream?.use { it.read(ByteArray(512)) }
            } catch (_: Throwable) {
            }
            val canonical = conn.url.toString()
            return if (code in 200..399 && canonical.isNotBlank()) canonical else url
        } catch (e: Exception) {
            Log.w("OfflineRepo", "doResolveFinalUrl 失败 url=$url err=${e.message}")
        } finally {
            try {
                conn?.disconnect()
            } catch (_: Throwable) {
            }
        }
        return url
    }

    private fun startDownloadJob(context: Context, downloadId: String, url: String) {
        // Checking for a running job and registering a new one happen under one monitor, so two
        // concurrent calls for the same id cannot both launch.
        val job = synchronized(activeJobs) {
            val running = activeJobs[downloadId]
            if (running?.isActive == true) {
                null
            } else {
                val newJob = scope.launch {
                    downloadM3u8Task(context, url, downloadId)
                }
                activeJobs[downloadId] = newJob
                newJob
            }
        }
        // When a job is already running, only the keep-alive worker is (re)requested.
        if (job == null) {
            scheduleKeepAlive(context)
            return
        }
        job.invokeOnCompletion {
            synchronized(activeJobs) {
                // Removes the mapping only if it still holds this job, so a newer job registered
                // for the same id stays in the map.
                activeJobs.remove(downloadId, job)
            }
        }
        // Requested after every launch; KEEP in scheduleKeepAlive makes repeated requests
        // harmless.
        scheduleKeepAlive(context)
    }

    /** 下载 m3u8 流程 */
    private suspend fun downloadM3u8Task(
        context: Context,
        m3u8Url: String,
        key: String
    ) {
        // Delegates the fetch to LocalM3u8Downloader. A non-null path means success, and null
        // means failure with an optional message from getError.
        try {
            val localPath = LocalM3u8Downloader.downloadM3u8(
                context = context,
                url = m3u8Url,
                downloadId = key,
                onProgress = { progress ->
                    updateProgress(key, 2, progress, 0L)
                },
                onSegmentProgress = { _, _ -> }
            )

            if (localPath != null) {
                val size = LocalM3u8Downloader.getDirectorySize(context, key)
                // The entry is marked complete with its directory size before local_m3u8 is saved.
                // Readers in between see state 3 with a blank path, and resolvePlayUrl then falls
                // back to the network url.
                updateProgress(key, 3, 100, size)

                synchronized(lock) {
                    // If the entry was deleted meanwhile, the path is not saved.
                    val meta = loadMeta(context, key) ?: return
                    meta.put("local_m3u8", localPath)
                    prefs(context).edit().putString(key, meta.toString()).apply()
                }
            } else {
                Log.e("OfflineRepo", "本地 m3u8 下载失败")
                val msg = LocalM3u8Downloader.getError(key) ?: "下载失败"
                markFailed(context, key, msg)
                toastOnMain(context, "下载失败: $msg")
            }
        } catch (e: CancellationException) {
            // Rethrown so that cancellation by deleteDownload ends the coroutine instead of being
            // recorded as a failure.
            throw e
        } catch (e: Exception) {
            Log.e("OfflineRepo", "本地 m3u8 下载异常", e)
            val msg = e.message ?: e.javaClass.simpleName
            // Any other exception marks the task failed, using the message or, if there is none,
            // the exception's class name.
            markFailed(context, key, msg)
            toastOnMain(context, "下载异常: $msg")
        }
    }

    /**
     * Cached results live 800 ms for an in-progress item and 10 s otherwise. For example, a
     * completed item read at t=0 is served from cache until t=9,999 ms.
     */
    fun getItem(context: Context, url: String): DownloadItem? {
        val now = System.currentTimeMillis()
        statusCache[url]?.let { (cached, ts, downloading) ->
            val ttl = if (downloading) 800L else 10_000L
            if (now - ts < ttl) return cached
        }
        val item = buildItem(context, url)
        val downloading = item != null && item.isActive
        statusCache[url] = StatusCacheEntry(item, now, downloading)
        // Capped at 1024 urls, trimmed by oldest timestamp.
        trimCache(statusCache, 1024) { it.timestamp }
        return item
    }

    private fun buildItem(context: Context, url: String): DownloadItem? {
        val appCtx = appContext(context)
        val key = toCacheKey(url)
        // Without an entry for this url's key the result is null, and getItem caches that null
        // too.
        val json = loadMeta(appCtx, key) ?: return null
        val state = json.optInt("state", -1)
        val percent = json.optInt("percent", 0)
        val bytes = json.optLong("bytes", 0L)
        val vodId = json.optInt("vod_id")
        val vodName = json.optString("vod_name")
        val vodCover = json.optString("vod_cover") ?: ""
        val epName = json.optString("ep_name")
        val episodeNum = json.optInt("ep_num")
        val sourceName = json.optString("source_name") ?: ""
        val srcUrl = json.optString("url")
        val playUrl = resolvePlayUrl(appCtx, key, json)
        val sourceIdx = json.optInt("source")
        val epIdx = json.optInt("ep")
        // Stored percent is clamped, so 130 reads as 100 and -5 as 0.
        val finalPercent = percent.coerceIn(0, 100)
        return DownloadItem(
            key,
            vodId,
            vodName,
            vodCover,
            epName,
            episodeNum,
            sourceName,
            srcUrl,
            json.optString("err") ?: "",
            playUrl,
            sourceIdx,
            epIdx,
            state,
            finalPercent,
            bytes
        )
    }

    /**
     * Returns the first entry in prefs key order whose vod, source and episode match, whatever its
     * state. Unlike listItems, it applies no defaults to blank names.
     */
    fun findItem(context: Context, vodId: Int, source: Int, ep: Int): DownloadItem? {
        val appCtx = appContext(context)
        val prefs = prefs(appCtx)
        val allKeys = prefs.all.keys
        for (k in allKeys) {
            val json = loadMeta(appCtx, k) ?: continue
            val matchVodId = json.optInt("vod_id")
            val matchSource = json.optInt("source")
            val matchEp = json.optInt("ep")
            if (matchVodId != vodId || matchSource != source || matchEp != ep) continue
            val state = json.optInt("state", -1)
            val percent = json.optInt("percent", 0)
            val bytes = json.optLong("bytes", 0L)
            return DownloadItem(
                k,
                vodId,
                json.optString("vod_name"),
                json.optString("vod_cover") ?: "",
                json.optString("ep_name"),
                json.optInt("ep_num"),
                json.optString("source_name") ?: "",
                json.optString("url"),
                json.optString("err") ?: "",
                resolvePlayUrl(appCtx, k, json),
                source,
                ep,
                state,
                percent.coerceIn(0, 100),
                bytes
            )
        }
        return null
    }

    fun listItems(context: Context): List<DownloadItem> {
        val appCtx = appContext(context)
        val prefs = prefs(appCtx)
        val allKeys = prefs.all.keys.toList()
        val items = ArrayList<DownloadItem>()
        for (k in allKeys) {
            val meta = loadMeta(appCtx, k) ?: continue
            val state = meta.optInt("state", -1)
            val percent = meta.optInt("percent", 0)
            val bytes = meta.optLong("bytes", 0L)
            items.add(
                DownloadItem(
                    k,
                    meta.optInt("vod_id"),
                    meta.optString("vod_name").ifBlank { "未知影片" },
                    meta.optString("vod_cover") ?: "",
                    meta.optString("ep_name").ifBlank { "第${meta.optInt("ep") + 1}集" },
                    meta.optInt("ep_num"),
                    meta.optString("source_name") ?: "",
                    meta.optString("url"),
                    meta.optString("err") ?: "",
                    resolvePlayUrl(appCtx, k, meta),
                    meta.optInt("source"),
                    meta.optInt("ep"),
                    state,
                    percent.coerceIn(0, 100),
                    bytes
                )
            )
        }
        if (items.size > 1) {
            // Newest vodId first, and within a vod the highest displayed episode first.
            items.sortWith(compareByDescending<DownloadItem> { it.vodId }.thenByDescending { it.displayEpisode })
        }
        return items
    }

    fun groupItems(context: Context): List<DownloadGroup> {
        val all = listItems(context)
        val grouped = all.groupBy { it.vodId }
        // Groups keep listItems' first-appearance order, and each group's items are re-sorted by
        // epIdx ascending. groupBy never produces an empty list, so first() is safe.
        return grouped.map { (vodId, list) ->
            val sorted = list.sortedBy { it.epIdx }
            val first = sorted.first()
            val completedCount = sorted.count { it.isCompleted }
            val hasDl = sorted.any { it.isActive }
            val hasFail = sorted.any { it.isFailed }
            val allDone = completedCount == sorted.size
            DownloadGroup(vodId, first.vodName, first.vodCover, sorted, completedCount, hasDl, hasFail, allDone)
        }.sortedWith(
            compareByDescending<DownloadGroup> { it.hasDownloading }
                .thenByDescending { it.allCompleted }
        )
    }

    fun deleteDownload(context: Context, downloadId: String) {
        val appCtx = appContext(context)
        // The job is cancelled before its files are removed. File deletion errors are ignored, so
        // the entry is deleted even if files remain.
        activeJobs.remove(downloadId)?.cancel()
        try {
            LocalM3u8Downloader.deleteOfflineVideo(appCtx, downloadId)
        } catch (_: Throwable) {
        }
        synchronized(lock) {
            prefs(appCtx).edit().remove(downloadId).apply()
        }
        // Both caches are cleared entirely, because their keys (url and vod|source|ep) cannot be
        // derived from the downloadId.
        clearStatusCache()
        clearLocalM3u8Cache()
        // The Room row is deleted asynchronously, after the prefs entry is gone.
        scope.launch {
            downloadDao().delete(downloadId)
        }
    }

    /** 统计进行中的任务数 */
    fun countActive(context: Context): Int {
        val appCtx = appContext(context)
        return try {
            // Counts codes 0, 2, 5 and 7, and returns 0 if reading the entries fails.
            listItems(appCtx).count { it.isActive }
        } catch (_: Throwable) {
            0
        }
    }

    /** 进行中任务的数量与平均下载进度 */
    fun summarizeProgress(context: Context): Pair<Int, Int> {
        val appCtx = appContext(context)
        val activeItems = try {
            listItems(appCtx).filter { it.isActive }
        } catch (_: Throwable) {
            emptyList()
        }
        if (activeItems.isEmpty()) return 0 to 0
        val count = activeItems.size
        // Returns count and truncated mean, e.g. 40% and 75% give (2, 57).
        val avg = activeItems.map { it.percent.coerceIn(0, 100) }.average().toInt()
        return count to avg
    }

    /** 返回某部影片某个源下已完成的集索引集合. */
    fun completedEpisodeNums(context: Context, vodId: Int, source: Int): Set<Int> {
        // Collects the stored zero-based "ep" index of each completed entry for this vod and
        // source, not the ep_num field.
        val appCtx = appContext(context)
        val prefs = prefs(appCtx)
        val all = prefs.all.keys
        val result = HashSet<Int>()
        for (key in all) {
            val meta = loadMeta(appCtx, key) ?: continue
            if (meta.optInt("vod_id") != vodId || meta.optInt("source") != source) continue
            if (meta.optInt("state", -1) == 3) result.add(meta.optInt("ep"))
        }
        return result
    }

    // The lazy executor property already compiles to a getExecutor() getter on the JVM.
    @JvmName("executorService")
    private fun getExecutor(): ExecutorService {
        return executor
    }

    /**
     * Prefers the context captured by appContext(...) and otherwise the one DownloadDatabase
     * holds. Without either it throws, which inside scope.launch ends up in the scope's handler.
     */
    internal fun downloadDao(): DownloadTaskDao {
        val ctx = appContext ?: DownloadDatabase.getAppContext()
            ?: run {
                Log.e("OfflineRepo", "dao 访问失败: appContext 尚未就绪且无兜底上下文")
                throw IllegalStateException("离线下载模块尚未初始化")
            }
        return DownloadDatabase.getDatabase(ctx).downloadTaskDao()
    }

    private fun updateProgress(downloadId: String, state: Int, percent: Int, bytes: Long) {
        // Silently skips the write if no application context has been captured yet.
        val ctx = appContext ?: return
        synchronized(lock) {
            val meta = loadMeta(ctx, downloadId)
            if (meta != null) {
                meta.put("state", state)
                meta.put("percent", percent)
                meta.put("bytes", bytes)
                prefs(ctx).edit().putString(downloadId, meta.toString()).apply()
            }
        }
        // The Room update is launched even when the prefs entry no longer exists.
        scope.launch {
            downloadDao().updateProgress(
                id = downloadId,
                state = state,
                percent = percent,
                bytes = bytes,
                timestamp = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Stores state 4 and the message in prefs, keeping percent and bytes there. Room gets state 4
     * with percent and bytes zeroed.
     */
    private fun markFailed(context: Context, downloadId: String, err: String) {
        synchronized(lock) {
            val meta = loadMeta(context, downloadId)
            if (meta != null) {
                meta.put("state", 4)
                meta.put("err", err)
                prefs(context).edit().putString(downloadId, meta.toString()).apply()
            }
        }
        scope.launch {
            downloadDao().updateProgress(
                id = downloadId,
                state = 4,
                percent = 0,
                bytes = 0L,
                timestamp = System.currentTimeMillis(),
            )
        }
    }

    /**
     * Returns null for a missing entry, for an unreadable value (getString throws on non-string
     * values) and for text that is not a JSON object. Callers treat all three as "no task".
     */
    private fun loadMeta(context: Context, downloadId: String): JSONObject? {
        val raw = try {
            prefs(context).getString(downloadId, null)
        } catch (_: Throwable) {
            null
        }
        if (raw == null) return null
        return try {
            JSONObject(raw)
        } catch (_: Throwable) {
            null
        }
    }

}
