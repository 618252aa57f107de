/*
 * Copies a finished offline download into the device's video collection through MediaStore. export
 * checks the URL and free space, then picks one of three paths: files in LocalM3u8Downloader's
 * directory, an HLS playlist whose segments are in the media3 Cache, or one cached file. Each path
 * looks for an entry with the same display name, inserts a new row (pending on Android 10+),
 * streams bytes into it, and clears the pending flag only after the stream is closed. Cancellation
 * is read from the passed scope's isActive. Any failure or cancel deletes the half-written row,
 * and export turns thrown exceptions into readable messages.
 */
package com.jalsavo.app.player

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.util.UriUtil
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.CacheKeyFactory
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

/**
 * 媒体导出器: 将离线缓存或本地下载的视频写入系统相册 (MediaStore), 含重名检测。
 */
object MediaExporter {

    /**
     * findExistingUri only treats rows whose RELATIVE_PATH contains one of these names as
     * duplicates. createMediaFile writes under Movies/Clover, which matches the first name.
     */
    private val brandNames = listOf("Clover", "JalsaVo")

    /**
     * Outcomes handed back to callers. Only Success carries the new row; Error holds a message
     * ready to show the user.
     */
    sealed class ExportResult {
        data class Success(val uri: Uri, val displayName: String) : ExportResult()
        object AlreadyExists : ExportResult()
        object Cancelled : ExportResult()
        data class Error(val message: String) : ExportResult()
    }

    // ================================================================
    // 核心导出入口
    // ================================================================

    /**
     * @param force 已存在同名文件时是否删除旧文件并重新导出。
     */
    suspend fun export(
        context: Context,
        item: OfflineDownloadRepository.DownloadItem,
        scope: CoroutineScope,
        force: Boolean
    ): ExportResult {
        // All later resolver and file calls use the application context, so the caller's context
        // is not held while the work runs on the IO dispatcher.
        val ctx = context.applicationContext

        val remoteUrl = item.url
        if (remoteUrl.isBlank()) {
            return ExportResult.Error("视频地址为空")
        }
        // Applies to all three paths. hasEnoughSpace adds a 50 MB margin to bytesDownloaded and
        // returns true if the stat call fails.
        if (!hasEnoughSpace(item.bytesDownloaded)) {
            return ExportResult.Error("存储空间不足")
        }

        // ---- 本地桥接下载 (LocalM3u8Downloader) ----
        if (runCatching { LocalM3u8Downloader.isDownloaded(ctx, item.downloadId) }.getOrDefault(false)) {
            return withContext(Dispatchers.IO) {
                try {
                    exportLocal(ctx, item, scope, force)
                } catch (e: Exception) {
                    Log.e("ExportGallery", "本地导出失败 id=${item.downloadId}", e)
                    ExportResult.Error(
                        when {
                            e is SecurityException -> "权限不足"
                            // Heuristic: an IOException whose message contains "space" in any case
                            // is reported as a full disk. Other errors keep their own message
                            // text.
                            e is IOException && e.message?.contains("space", true) == true -> "存储空间不足"
                            else -> "导出失败: ${e.message ?: "未知错误"}"
                        }
                    )
                }
            }
        }

        // ---- SimpleCache 下载 ----
        val cache = OfflineCacheManager.getCacheOrNull(ctx)
            ?: return ExportResult.Error("缓存不可用，无法导出")

        val isHls = remoteUrl.contains(".m3u8", ignoreCase = true)
        val ext = if (isHls) ".ts" else fileExtension(remoteUrl)
        val baseName = fileBaseName(item)

        return withContext(Dispatchers.IO) {
            try {
                if (isHls) exportHlsStream(ctx, cache, remoteUrl, item, baseName, scope, force)
                else exportDirect(ctx, cache, remoteUrl, baseName, ext, scope, force)
            } catch (e: Exception) {
                Log.e("ExportGallery", "导出失败 url=$remoteUrl", e)
                ExportResult.Error(
                    when {
                        e is SecurityException -> "权限不足"
                        e is IOException && e.message?.contains("space", true) == true -> "存储空间不足"
                        // Matches exception text containing "not cached" in any case and reports
                        // it as a missing file.
                        e.message?.contains("not cached", true) == true -> "文件不存在"
                        else -> "导出失败: ${e.message ?: "未知错误"}"
                    }
                )
            }
        }
    }

    // ================================================================
    // 三种导出路径
    // ================================================================

    /** HLS 分片链导出 —— 从 SimpleCache 读分片 → 拼接 → MediaStore 输出 */
    private fun exportHlsStream(
        context: Context,
        cache: Cache,
        m3u8Url: String,
        item: OfflineDownloadRepository.DownloadItem,
        baseName: String,
        scope: CoroutineScope,
        force: Boolean
    ): ExportResult {
        // The name always ends in .ts here, whatever container the segments use; exportLocal picks
        // .mp4 for m4s/mp4 segments instead.
        val displayName = "$baseName.ts"

        // 0. 读取主 m3u8 内容（先验证能否从缓存读取）
        val playlistContent: String
        try {
            // loadManifest throws when no span for the playlist is cached. Every failure here is
            // reported as a missing file.
            playlistContent = loadManifest(cache, m3u8Url)
        } catch (e: Exception) {
            android.util.Log.e("ExportGallery", "读取m3u8失败 url=$m3u8Url", e)
            return ExportResult.Error("文件不存在")
        }

        // Rejects the stream if any key tag has a method other than NONE. For example,
        // "#EXT-X-KEY:METHOD=AES-128,URI=..." stops the export.
        if (playlistContent.lines().any { it.trim().startsWith("#EXT-X-KEY", true) && !it.contains("METHOD=NONE", true) }) {
            return ExportResult.Error("该视频为加密流, 暂不支持导出到相册")
        }
        // 1. 解析分片列表
        val segmentUrls = parsePlaylist(playlistContent, m3u8Url)
        // parsePlaylist returns an empty list for master playlists, so they also end here.
        if (segmentUrls.isEmpty()) {
            return ExportResult.Error("无法解析视频分片")
        }
        val total = segmentUrls.size

        // 2. 去重检查
        val existingUri = findExistingUri(context, displayName)
        // The duplicate check comes after parsing, so an unusable stream never deletes an existing
        // entry. With force, a failed delete is ignored and the export goes on.
        if (existingUri != null && !force) {
            return ExportResult.AlreadyExists
        }
        if (existingUri != null) {
            runCatching { context.contentResolver.delete(existingUri, null, null) }
        }

        // 3. 创建 MediaStore 条目并流式写入
        val resolver = context.contentResolver
        // null means insert or openOutputStream returned null. If openOutputStream throws, the row
        // is deleted and the exception reaches export.
        val (uri, stream) = createMediaFile(context, displayName)
            ?: return ExportResult.Error("创建媒体文件失败, 请检查权限")

        try {
            stream.use { out ->
                var writtenBytes = 0L
                for ((idx, segUrl) in segmentUrls.withIndex()) {
                    // Checked before each segment. copyCachedSpans also stops mid-segment when the
                    // scope is inactive and returns a partial count.
                    if (!scope.isActive) {
                        runCatching { resolver.delete(uri, null, null) }
                        return ExportResult.Cancelled
                    }
                    // 空分片抛出的异常同样经下方 catch 记录并重新包装
                    try {
                        val copied = copyCachedSpans(cache, segUrl, out, scope)
                        writtenBytes += copied
                        if (copied <= 0L) {
                            val cached = isCached(cache, segUrl)
                            throw java.io.IOException(
                                if (cached) "分片内容为空 (${idx + 1}/$total)" else "分片未下载完整 (${idx + 1}/$total)，请重新下载"
                            )
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("ExportGallery", "读取分片 ${idx + 1} 失败 url=$segUrl", e)
                        // Chooses the message by whether any span exists for the segment key. For
                        // example, segment 3 of 10 with no spans gives "(3/10) … 请重新下载".
                        val cached = isCached(cache, segUrl)
                        throw java.io.IOException(
                            if (cached) "分片读取失败 (${idx + 1}/$total)" else "分片未下载完整 (${idx + 1}/$total)，请重新下载"
                        )
                    }
                }
                // A second check is needed because a cancel during the last segment breaks out of
                // copyCachedSpans quietly and leaves a truncated file.
                if (!scope.isActive) {
                    runCatching { resolver.delete(uri, null, null) }
                    return ExportResult.Cancelled
                }
                if (writtenBytes <= 0L) {
                    runCatching { resolver.delete(uri, null, null) }
                    return ExportResult.Error("视频未下载完整, 请重新下载")
                }
                out.flush()
            }
            // Runs after use has closed the stream. On Android 10+ the video stays hidden from
            // other apps until this clears IS_PENDING.
            markNotPending(context, uri)
            return ExportResult.Success(uri, displayName)
        } catch (e: Exception) {
            // Early returns inside use have already deleted the row themselves. Exceptions land
            // here, and the row is removed before export maps the error to a message.
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
    }

    /** 直接文件导出 —— 从 SimpleCache 读完整文件 → MediaStore 输出 */
    private fun exportDirect(
        context: Context,
        cache: Cache,
        url: String,
        baseName: String,
        ext: String,
        scope: CoroutineScope,
        force: Boolean
    ): ExportResult {
        // ext comes from fileExtension on the URL, with .mp4 when no known suffix matches.
        val displayName = "$baseName$ext"

        // 去重
        val existingUri = findExistingUri(context, displayName)
        if (existingUri != null && !force) return ExportResult.AlreadyExists
        if (existingUri != null) {
            runCatching { context.contentResolver.delete(existingUri, null, null) }
        }

        // 创建条目
        val resolver = context.contentResolver
        val (uri, stream) = createMediaFile(context, displayName)
            ?: return ExportResult.Error("创建媒体文件失败, 请检查权限")

        try {
            stream.use { out ->
                val total = copyCachedSpans(cache, url, out, scope)
                if (!scope.isActive) {
                    runCatching { resolver.delete(uri, null, null) }
                    return ExportResult.Cancelled
                }
                if (total <= 0L) {
                    runCatching { resolver.delete(uri, null, null) }
                    return ExportResult.Error("视频未下载完整, 请重新下载")
                }
                out.flush()
            }
            markNotPending(context, uri)
            return ExportResult.Success(uri, displayName)
        } catch (e: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
    }

    /** 本地文件导出 —— 从 LocalM3u8Downloader 读取本地文件 → MediaStore 输出 */
    private fun exportLocal(
        context: Context,
        item: OfflineDownloadRepository.DownloadItem,
        scope: CoroutineScope,
        force: Boolean
    ): ExportResult {
        // Both the directory and the segment names come from LocalM3u8Downloader for the same
        // downloadId.
        val localDir = LocalM3u8Downloader.getOfflineDir(context, item.downloadId)
        val baseName = fileBaseName(item)

        // 检测本地是 HLS 分片还是整文件下载
        val localPlaylist = File(localDir, "playlist.m3u8")
        // A non-empty playlist.m3u8 in the download directory marks a segmented download. Anything
        // else is treated as one whole file.
        val isHls = localPlaylist.exists() && localPlaylist.length() > 0L
        val segments: List<String> = if (isHls) {
            // Entries are resolved against localDir when copying, so they are read as names inside
            // that directory.
            LocalM3u8Downloader.readLocalSegments(context, item.downloadId)
        } else emptyList()

        // 分片列表为空 → 整体失败
        if (isHls && segments.isEmpty()) {
            return ExportResult.Error("无法解析视频分片")
        }

        // 加密检测: 首个 #EXT-X-KEY 标签不是 METHOD=NONE 则拒绝导出
        if (isHls) {
            // If the playlist cannot be read, the text is empty and both checks below pass.
            val playlistText = runCatching { localPlaylist.readText() }.getOrDefault("")
            val encryptedKey = playlistText.lines().firstOrNull {
                it.trim().startsWith("#EXT-X-KEY", ignoreCase = true)
            }
            if (encryptedKey != null && !encryptedKey.contains("METHOD=NONE", ignoreCase = true)) {
                android.util.Log.w("ExportGallery", "本地 m3u8 含加密标签, 拒绝导出: $encryptedKey")
                return ExportResult.Error("该视频为加密流, 暂不支持导出到相册")
            }
            // 多码率清单 (master playlist) 检测
            if (playlistText.contains("#EXT-X-STREAM-INF", ignoreCase = true)) {
                return ExportResult.Error("该视频为多码率清单, 暂不支持导出到相册")
            }
        }

        // 推断扩展名
        val singleFile = if (!isHls) LocalM3u8Downloader.findLocalVideo(context, item.downloadId) else null
        val ext: String = if (isHls) {
            // m4s/mp4 分片导出为 .mp4, 其余为 .ts
            val firstSegExt = segments.first().substringAfterLast('.', "ts").lowercase()
            if (firstSegExt == "m4s" || firstSegExt == "mp4") ".mp4" else ".ts"
        } else {
            // 非 HLS 整文件:按实际文件名扩展(.m4s/.mp4/.mkv/.flv...)
            singleFile?.name?.let { "." + it.substringAfterLast('.', "mp4") } ?: ".mp4"
        }
        val displayName = "$baseName$ext"

        val existingUri = findExistingUri(context, displayName)
        if (existingUri != null && !force) return ExportResult.AlreadyExists
        if (existingUri != null) {
            runCatching { context.contentResolver.delete(existingUri, null, null) }
        }

        val resolver = context.contentResolver
        // The same create, write, and clear-pending steps as the cache paths. Only the byte source
        // differs.
        val (uri, stream) = createMediaFile(context, displayName)
            ?: return ExportResult.Error("创建媒体文件失败, 请检查权限")

        try {
            stream.use { out ->
                val buf = ByteArray(8192)
                var totalRead = 0L
                // When findLocalVideo returns null, the list is empty, nothing is copied, and
                // totalRead stays 0, which leads to the "not fully downloaded" error.
                val fileList: List<File> = if (isHls) {
                    segments.map { File(localDir, it) }
                } else {
                    listOfNotNull(singleFile)
                }
                for ((idx, f) in fileList.withIndex()) {
                    if (!scope.isActive) {
                        runCatching { resolver.delete(uri, null, null) }
                        return ExportResult.Cancelled
                    }
                    // A missing or empty file aborts the whole export. The outer catch deletes the
                    // row and rethrows.
                    if (!f.exists() || f.length() <= 0L) {
                        throw java.io.IOException("分片未下载完整 (${idx + 1}/${fileList.size})，请重新下载")
                    }
                    FileInputStream(f).use { fis ->
                        while (scope.isActive) {
                            val read = fis.read(buf)
                            if (read <= 0) break
                            out.write(buf, 0, read)
                            totalRead += read
                        }
                    }
                }
                if (!scope.isActive) {
                    runCatching { resolver.delete(uri, null, null) }
                    return ExportResult.Cancelled
                }
                if (totalRead <= 0L) {
                    runCatching { resolver.delete(uri, null, null) }
                    return ExportResult.Error("视频未下载完整, 请重新下载")
                }
                out.flush()
            }
            markNotPending(context, uri)
            return ExportResult.Success(uri, displayName)
        } catch (e: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
    }

    // ================================================================
    // MediaStore 核心
    // ================================================================

    private fun createMediaFile(
        context: Context,
        displayName: String
    ): Pair<Uri, java.io.OutputStream>? {
        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            // This literal is the MediaStore display-name column.
            put("_display_name", displayName)
            put(MediaStore.Video.Media.MIME_TYPE, mimeType(displayName))
            // Before Android 10, neither a relative path nor a pending flag is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Clover")
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
        }

        // insert returns null when the row cannot be created, and this becomes a null result for
        // the caller.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
            ?: return null

        val stream = try {
            resolver.openOutputStream(uri)
        } catch (e: Exception) {
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
        // A null stream means the row cannot be written to, so the row is removed before returning
        // null.
        if (stream == null) {
            resolver.delete(uri, null, null)
            return null
        }
        return Pair(uri, stream)
    }

    private fun markNotPending(context: Context, uri: Uri) {
        // Nothing to do before Android 10, since createMediaFile only sets IS_PENDING there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val cv = ContentValues().apply {
                put(MediaStore.Video.Media.IS_PENDING, 0)
            }
            context.contentResolver.update(uri, cv, null, null)
        }
    }

    // ================================================================
    // 去重 —— MediaStore 精确查询
    // ================================================================

    private fun findExistingUri(context: Context, displayName: String): Uri? {
        return try {
            val projection = arrayOf(MediaStore.MediaColumns._ID)
            // With the two brand names this builds "_display_name = ? AND (relative_path LIKE ? OR
            // relative_path LIKE ?)", with args [name, "%Clover%", "%JalsaVo%"].
            val selection = buildString {
                append("${MediaStore.MediaColumns.DISPLAY_NAME} = ?")
                append(" AND (")
                append(brandNames.joinToString(" OR ") {
                    "${MediaStore.MediaColumns.RELATIVE_PATH} LIKE ?"
                })
                append(")")
            }
            val args = arrayOf(displayName) + brandNames.map { "%$it%" }.toTypedArray()

            context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, args, null
            )?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Only the first matching row is returned, and its URI is built from the _ID
                    // column.
                    val id = cursor.getLong(0)
                    Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id.toString()
                    )
                } else null
            }
        } catch (_: Exception) { null }
    }

    // ================================================================
    // HLS 解析器
    // ================================================================

    @Throws(IOException::class)
    private fun loadManifest(cache: Cache, url: String): String {
        // Data is found only if it was stored under the key the default factory builds from this
        // URI.
        val keyFactory = CacheKeyFactory.DEFAULT
        val spec = DataSpec.Builder().setUri(Uri.parse(url)).build()
        val key = keyFactory.buildCacheKey(spec)
        val spans = cache.getCachedSpans(key)
        // 清单未缓存时不做离线导出
        if (spans.isEmpty())
            throw IOException("manifest 未缓存，无法离线导出")
        val factory = DefaultHttpDataSource.Factory()
            .setUserAgent("Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36")
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(20000)
            .setReadTimeoutMs(20000)
        val upstream = factory.createDataSource()
        // CacheDataSource serves cached ranges and can fetch missing ranges through the HTTP
        // upstream. FLAG_IGNORE_CACHE_ON_ERROR bypasses the cache after a cache read error.
        val cacheDs = CacheDataSource(cache, upstream, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        val buf = ByteArray(8192)
        val sb = java.io.ByteArrayOutputStream()
        try {
            cacheDs.open(spec)
            var n: Int
            // Bytes are gathered first and decoded as UTF-8 only once. A multibyte character split
            // across two 8 KB reads therefore stays intact.
            while (cacheDs.read(buf, 0, buf.size).also { n = it } != C.RESULT_END_OF_INPUT) {
                sb.write(buf, 0, n)
            }
        } finally {
            cacheDs.close()
        }
        return String(sb.toByteArray(), Charsets.UTF_8)
    }

    private fun resolveUrl(base: String, ref: String): String? {
        return try {
            UriUtil.resolve(base, ref)
        } catch (_: Exception) { null }
    }

    private fun parsePlaylist(content: String, baseUrl: String): List<String> {
        val lines = content.lines().map { it.trim() }.filter { it.isNotEmpty() }
        val result = ArrayList<String>()
        // This match is case-sensitive and only logs a warning; rejecting encrypted streams
        // happens in the callers.
        if (lines.any { it.startsWith("#EXT-X-KEY") }) {
            android.util.Log.w("ExportGallery", "m3u8 包含加密标签, 导出可能不完整")
        }
        if (lines.any { it.startsWith("#EXT-X-STREAM-INF") }) {
            android.util.Log.w("ExportGallery", "检测到 master playlist, 暂不支持直接导出")
            return emptyList()
        }
        for (line in lines) {
            // Every non-tag line is taken as a segment URI, in playlist order. URIs written inside
            // tag attributes are not collected.
            if (line.startsWith("#")) continue
            resolveUrl(baseUrl, line)?.let { result.add(it) }
        }
        return result
    }

    // ================================================================
    // SimpleCache 段接缝拼接器
    // ================================================================

    /**
     * 从 SimpleCache 读取指定 URL 的所有缓存分片,按 position 排序后
     * 顺序写入 outputStream。遇到空洞或截断时抛出 IOException。
     */
    private fun copyCachedSpans(
        cache: Cache,
        url: String,
        outputStream: java.io.OutputStream,
        scope: CoroutineScope
    ): Long {
        val keyFactory = CacheKeyFactory.DEFAULT
        val spec = DataSpec.Builder().setUri(Uri.parse(url)).build()
        val key = keyFactory.buildCacheKey(spec)

        val spans = cache.getCachedSpans(key)
        if (spans.isEmpty()) return 0L

        // Sorting makes the byte order explicit, so the gap check can compare each span's start
        // with the end of the previous one.
        val sortedSpans = spans.sortedBy { it.position }
        var totalBytesRead = 0L
        var expectedPosition = 0L
        val buf = ByteArray(8192)

        for (span in sortedSpans) {
            // A cancel returns the bytes copied so far, and callers must check isActive
            // afterwards.
            if (!scope.isActive) break
            // For example, spans [0,1000) then [1500,…) leave expected at 1000, so 1500 > 1000
            // throws.
            if (span.position > expectedPosition) {
                throw IOException("缓存不完整(存在空洞): pos=${span.position} expected=$expectedPosition")
            }
            val spanFile = span.file
            if (spanFile == null) {
                throw IOException("缓存分片无本地文件")
            }
            RandomAccessFile(spanFile, "r").use { raf ->
                val spanLength = span.length
                var posInSpan = 0L
                while (posInSpan < spanLength && scope.isActive) {
                    val toRead = minOf(buf.size.toLong(), spanLength - posInSpan).toInt()
                    val read = raf.read(buf, 0, toRead)
                    // The span file is shorter than the length the span reports.
                    if (read <= 0) {
                        throw IOException("缓存分片截断: pos=${span.position} length=${span.length}")
                    }
                    outputStream.write(buf, 0, read)
                    totalBytesRead += read
                    posInSpan += read
                }
            }
            // The next span must start at or before this span's end.
            expectedPosition = span.position + span.length
        }

        return totalBytesRead
    }

    private fun isCached(cache: Cache, url: String): Boolean {
        return try {
            val spec = DataSpec.Builder().setUri(Uri.parse(url)).build()
            val key = CacheKeyFactory.DEFAULT.buildCacheKey(spec)
            // true when any span exists for the key, even if the content is incomplete.
            cache.getCachedSpans(key).isNotEmpty()
        } catch (_: Exception) { false }
    }

    // ================================================================
    // 文件名
    // ================================================================

    private fun fileBaseName(item: OfflineDownloadRepository.DownloadItem): String {
        // 用 vodName/epName/集号拼接并清洗非法字符
        val vod = item.vodName.ifBlank { "video" }
        // An empty episode name falls back to the episode number. vod "Show" with episode 3
        // becomes "Show_第3集".
        val ep = item.epName.ifBlank { "第${item.displayEpisode}集" }
        val raw = "${vod}_$ep"
        // Replaces \ / : * ? " < > | with underscores, so "A/B: 1" becomes "A_B_ 1". The result is
        // then cut to 80 characters.
        val safe = raw.replace(Regex("[\\\\/:*?\"<>|]"), "_")
        // 限长 80 字符
        return safe.take(80)
    }

    private fun fileExtension(url: String): String {
        // Matches the end of the whole URL, so "a.mkv?x=1" falls through to ".mp4".
        val lower = url.lowercase()
        return when {
            lower.endsWith(".mp4") -> ".mp4"
            lower.endsWith(".mkv") -> ".mkv"
            lower.endsWith(".ts") -> ".ts"
            lower.endsWith(".flv") -> ".flv"
            lower.endsWith(".avi") -> ".avi"
            lower.endsWith(".mov") -> ".mov"
            else -> ".mp4"
        }
    }

    private fun mimeType(displayName: String): String {
        // Uses the display name's suffix, so it has to agree with the extension chosen by the
        // export path.
        val lower = displayName.lowercase()
        return when {
            lower.endsWith(".mp4") -> "video/mp4"
            lower.endsWith(".ts") -> "video/mp2t"
            lower.endsWith(".mkv") -> "video/x-matroska"
            lower.endsWith(".flv") -> "video/x-flv"
            lower.endsWith(".avi") -> "video/x-msvideo"
            lower.endsWith(".mov") -> "video/quicktime"
            else -> "video/mp4"
        }
    }

    // ================================================================
    // 存储空间检查 (预留 50MB)
    // ================================================================

    /** Android 13+ 检测 */
    fun isAndroid13OrNewer() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** Android 9 及以下(非分区存储)检测 */
    fun isLegacyStorage() = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P

    private fun hasEnoughSpace(requiredBytes: Long): Boolean {
        return try {
            val path = Environment.getExternalStorageDirectory().absolutePath
            val stat = StatFs(path)
            // Free space = available blocks × block size. For example, 200 MB downloaded needs at
            // least 250 MB free.
            val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
            availableBytes >= requiredBytes + 50L * 1024 * 1024
        } catch (e: Exception) {
            // If the stat call fails, the export is tried anyway.
            true
        }
    }
}
