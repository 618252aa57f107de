package com.jalsavo.app.player

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.SequenceInputStream
import java.net.URI
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object LocalM3u8Downloader {

    private const val TAG = "LocalM3u8Downloader"
    /**
     * Caps segment downloads in flight; used by both the semaphore below and the client's
     * dispatcher.
     */
    private const val maxConcurrency = 8

    /**
     * Last failure message per downloadId, written from any worker thread and read back by
     * getError; downloadM3u8 clears the entry when a new run for that id starts.
     */
    private val errors = ConcurrentHashMap<String, String>()
    /**
     * Object-wide, so parallel calls to downloadM3u8 for different ids together hold at most
     * maxConcurrency segment fetches.
     */
    private val downloadSemaphore = Semaphore(maxConcurrency)

    /**
     * Captures the quoted value of a URI attribute, e.g. URI="key.bin" in an #EXT-X-KEY tag gives
     * key.bin.
     */
    private val uriPattern = Regex("""URI="([^"]+)"""", RegexOption.IGNORE_CASE)
    /**
     * Reads the BANDWIDTH attribute of #EXT-X-STREAM-INF lines; pickVariant treats a missing match
     * as 0.
     */
    private val bandwidthPattern = Regex("""BANDWIDTH=(\d+)""", RegexOption.IGNORE_CASE)

    /**
     * Built on first use and reused by fetchPlaylist and downloadSegmentFile; it follows
     * redirects, so a response's request URL can differ from the one asked for.
     */
    private val httpClient: OkHttpClient by lazy {
        val dispatcher = Dispatcher().apply {
            maxRequests = maxConcurrency
            maxRequestsPerHost = 4
        }

        OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .connectTimeout(30_000, TimeUnit.MILLISECONDS)
            .readTimeout(30_000, TimeUnit.MILLISECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Outcome of fetchPlaylist when the response is usable: either the whole playlist text or an
     * open media stream.
     */
    private sealed class PlaylistResult {
        /**
         * Holds the full decoded playlist and the URL after redirects, which later relative URIs
         * resolve against.
         */
        class TextPlaylistResult(
            val content: String,
            val finalUrl: String
        ) : PlaylistResult()

        /**
         * Keeps the response open: prefix holds the bytes already read for sniffing and stream the
         * unread remainder, so the owner must consume them in that order and then call close.
         */
        class BinaryPlaylistResult(
            val prefix: ByteArray,
            val stream: InputStream,
            val contentLength: Long,
            val finalUrl: String,
            private val response: Response
        ) : PlaylistResult() {
            /**
             * Failures while closing are swallowed, so close can run in a finally block without
             * masking an earlier error.
             */
            fun close() = runCatching { response.close() }
        }
    }

    suspend fun downloadM3u8(
        context: Context,
        url: String,
        downloadId: String,
        onProgress: (Int) -> Unit,
        onSegmentProgress: (Int, Int) -> Unit
    ): String? = withContext(Dispatchers.IO) {
        // Drops any message left by an earlier attempt so getError reflects only this run.
        errors.remove(downloadId)

        try {
            Log.d(TAG, "开始下载 m3u8: $url")

            // The same directory is reused across runs, which lets the segment loop skip files a
            // previous run already finished.
            val offlineDir = File(context.filesDir, "offline_videos/$downloadId")
            if (!offlineDir.exists() && !offlineDir.mkdirs()) {
                errors[downloadId] = "无法创建下载目录"
                return@withContext null
            }

            onProgress(3)

            var content = ""
            var baseUrl = url

            // A first fetch that looks like media rather than a playlist is saved as a single file
            // and ends the call.
            when (val result = fetchPlaylist(baseUrl, downloadId)) {
                null -> {
                    Log.e(TAG, "拉取内容失败: $baseUrl err=${errors[downloadId]}")
                    return@withContext null
                }

                is PlaylistResult.BinaryPlaylistResult -> {
                    // The extension comes from the sniffed bytes, falling back to the requested
                    // URL; an old file is removed so the later rename can put the new one in
                    // place.
                    val videoFile = File(
                        offlineDir,
                        "video.${detectExtension(result.prefix, url)}"
                    ).apply {
                        if (exists()) delete()
                    }

                    onProgress(20)

                    // The first try reuses the already-open stream; then up to three retries each
                    // refetch the URL and rewrite the file from scratch after waiting 200, 400 and
                    // 600 ms. A retry that returns text or nothing counts as a failed attempt.
                    var downloaded = streamToFile(result, videoFile, onProgress, downloadId)
                    var attempt = 1
                    while (!downloaded && attempt < 4) {
                        delay(200L * attempt)
                        downloaded = when (val retryResult = fetchPlaylist(url, downloadId)) {
                            is PlaylistResult.BinaryPlaylistResult -> {
                                streamToFile(retryResult, videoFile, onProgress, downloadId)
                            }

                            else -> false
                        }
                        attempt++
                    }

                    if (!downloaded) {
                        Log.e(TAG, "直链文件下载失败: $baseUrl err=${errors[downloadId]}")
                        return@withContext null
                    }

                    Log.d(TAG, "直链文件下载完成: ${videoFile.absolutePath}")
                    onProgress(100)
                    return@withContext "file://${videoFile.absolutePath}"
                }

                is PlaylistResult.TextPlaylistResult -> {
                    content = result.content
                    // Redirects move the base, so relative entries resolve against where the
                    // playlist was actually served from.
                    baseUrl = result.finalUrl
                }
            }

            // Null for a media playlist, so only a master playlist causes a second fetch.
            val variantUrl = pickVariant(content, baseUrl)
            if (variantUrl != null) {
                Log.d(TAG, "master playlist → 选用码率最高子清单: $variantUrl")
                content = when (val result = fetchPlaylist(variantUrl, downloadId)) {
                    null -> {
                        Log.e(TAG, "下载子清单失败: $variantUrl err=${errors[downloadId]}")
                        return@withContext null
                    }

                    is PlaylistResult.BinaryPlaylistResult -> {
                        // The variant must be text; the open stream is closed here because nothing
                        // else will read it.
                        result.close()
                        errors[downloadId] = "子清单不是有效的 m3u8 清单"
                        return@withContext null
                    }

                    is PlaylistResult.TextPlaylistResult -> {
                        baseUrl = result.finalUrl
                        result.content
                    }
                }
            }

            onProgress(10)

            // De-duplicated raw entries in first-seen order, including URIs inside key and
            // init-section tags.
            val rawUrls = parseSegmentUrls(content)
            if (rawUrls.isEmpty()) {
                errors[downloadId] = "清单里没有分片"
                Log.e(TAG, "解析 m3u8 失败, 未找到任何分片")
                return@withContext null
            }

            // Raw URI to resolved URL, and resolved URL to local file name. Two raw strings that
            // resolve to the same URL share one file and one download, so total counts distinct
            // URLs.
            val segmentUrlMap = LinkedHashMap<String, String>()
            val localNameMap = LinkedHashMap<String, String>()

            for (rawUrl in rawUrls) {
                val resolvedUrl = resolveSegment(rawUrl, baseUrl) ?: run {
                    errors[downloadId] = "分片地址非法: $rawUrl"
                    return@withContext null
                }

                segmentUrlMap[rawUrl] = resolvedUrl
                if (resolvedUrl !in localNameMap) {
                    // Names are numbered from 1 in playlist order, e.g. the third distinct URL
                    // ending in .ts becomes 3.ts.
                    localNameMap[resolvedUrl] = segmentFileName(
                        resolvedUrl,
                        localNameMap.size + 1
                    )
                }
            }

            val total = localNameMap.size
            Log.d(TAG, "清单含 $total 个远程资源")
            onProgress(15)

            // Shared by the concurrent workers; lastReportedProgress starts at the 15 already
            // sent.
            val completed = AtomicInteger(0)
            val lastReportedProgress = AtomicInteger(15)
            val failedUrls = ConcurrentLinkedQueue<String>()

            // coroutineScope waits for every worker; a failed segment is recorded in failedUrls
            // rather than thrown, so the other workers keep running.
            coroutineScope {
                localNameMap.map { (resolvedUrl, localName) ->
                    async(Dispatchers.IO) {
                        // The permit is held for the whole segment, retry pauses included.
                        downloadSemaphore.withPermit {
                            // Stops a cancelled job before it starts any I/O.
                            ensureActive()

                            val targetFile = File(offlineDir, localName)
                            // A non-empty file from an earlier run counts as done;
                            // downloadSegmentFile writes through a .part file, so the final name
                            // only appears after a full copy.
                            val ok = if (targetFile.exists() && targetFile.length() > 0L) {
                                true
                            } else {
                                var segmentOk = false
                                var segmentAttempt = 1
                                // At most three tries, with 200, 400 and 600 ms pauses after each
                                // failed one.
                                while (segmentAttempt < 4) {
                                    if (downloadSegmentFile(
                                            resolvedUrl,
                                            targetFile,
                                            downloadId
                                        )
                                    ) {
                                        segmentOk = true
                                        break
                                    }
                                    delay(200L * segmentAttempt)
                                    segmentAttempt++
                                }
                                segmentOk
                            }

                            if (!ok) {
                                failedUrls.add(resolvedUrl)
                            }

                            // Counts finished segments whether or not they succeeded, so progress
                            // still reaches 100 when some fail.
                            val progress = completed.incrementAndGet()
                            onSegmentProgress(progress, total)
                            // Spreads the remaining 85 points over the segments, e.g. 10 of 40
                            // done gives 15 + 850 / 40 = 36 with integer division.
                            val percentage = 15 + progress * 85 / total
                            // Workers finish in any order; the lock keeps the check and the set
                            // together, so onProgress only sees rising values and each value at
                            // most once.
                            synchronized(lastReportedProgress) {
                                if (percentage > lastReportedProgress.get()) {
                                    lastReportedProgress.set(percentage)
                                    onProgress(percentage)
                                }
                            }
                        }
                    }
                }.awaitAll()
            }

            // Any failed segment fails the whole download; the files already fetched stay on disk
            // for the next run to reuse.
            if (failedUrls.isNotEmpty()) {
                errors[downloadId] = "有 ${failedUrls.size}/$total 个分片下载失败: ${failedUrls.joinToString()}"
                Log.e(TAG, "分片下载失败: ${errors[downloadId]}")
                return@withContext null
            }

            // Maps each raw URI through both tables; a URI that parseSegmentUrls did not collect
            // yields null, which makes rewritePlaylist give up.
            val localPlaylist = rewritePlaylist(
                content = content,
                mapUri = { rawUri -> segmentUrlMap[rawUri]?.let(localNameMap::get) }
            ) ?: run {
                errors[downloadId] = "重写本地 m3u8 失败"
                Log.e(TAG, "重写本地 m3u8 失败")
                return@withContext null
            }

            // The playlist is written last, so isDownloaded sees it only after every segment is in
            // place.
            val playlistFile = File(offlineDir, "playlist.m3u8")
            FileOutputStream(playlistFile).use { output ->
                output.write(localPlaylist.toByteArray(Charsets.UTF_8))
            }

            Log.d(
                TAG,
                "本地 m3u8 生成成功: ${playlistFile.absolutePath}, 共 $total 个资源"
            )
            onProgress(100)
            "file://${playlistFile.absolutePath}"
        } catch (cancelled: CancellationException) {
            // Coroutine cancellation is rethrown so it is not turned into a null result with an
            // error message.
            throw cancelled
        } catch (e: Exception) {
            // Uses the exception class name when there is no message.
            errors[downloadId] = e.message ?: e.javaClass.simpleName
            Log.e(TAG, "下载 m3u8 失败", e)
            null
        }
    }

    /**
     * True when either a non-empty playlist.m3u8 or a non-empty video.* file that is not a .part
     * leftover exists.
     */
    fun isDownloaded(context: Context, downloadId: String): Boolean {
        val offlineDir = File(context.filesDir, "offline_videos/$downloadId")
        val playlistFile = File(offlineDir, "playlist.m3u8")
        if (playlistFile.exists() && playlistFile.length() > 0L) {
            return true
        }

        return offlineDir.listFiles()
            ?.any { it.isFile && it.name.startsWith("video.") && !it.name.endsWith(".part") && it.length() > 0L } ==
            true
    }

    /**
     * Removes the whole directory, segments and partial files included.
     */
    fun deleteOfflineVideo(context: Context, downloadId: String) {
        val offlineDir = File(context.filesDir, "offline_videos/$downloadId")
        if (offlineDir.exists()) {
            offlineDir.deleteRecursively()
            Log.d(TAG, "已删除本地视频: $downloadId")
        }
    }

    fun getError(downloadId: String): String? {
        return errors[downloadId]
    }

    fun getOfflineDir(context: Context, downloadId: String): File {
        return File(context.filesDir, "offline_videos/$downloadId")
    }

    /**
     * Only the direct-file path produces video.*; returns the first complete such file in whatever
     * order listFiles gives.
     */
    fun findLocalVideo(context: Context, downloadId: String): File? {
        return getOfflineDir(context, downloadId).listFiles()
            ?.firstOrNull { it.isFile && it.name.startsWith("video.") && !it.name.endsWith(".part") && it.length() > 0L }
    }

    /**
     * Returns distinct local file names from the non-tag lines of the saved playlist, in order;
     * lines with a slash or a scheme are skipped, and any read error yields an empty list. URIs
     * inside tag attributes are not included.
     */
    fun readLocalSegments(context: Context, downloadId: String): List<String> {
        val playlistFile = File(getOfflineDir(context, downloadId), "playlist.m3u8")
        if (!playlistFile.exists()) {
            return emptyList()
        }

        return runCatching {
            playlistFile.readLines()
                .asSequence()
                .map(String::trim)
                .filter { it.isNotEmpty() && !it.startsWith("#") }
                .filterNot { it.contains("://") || it.contains('/') }
                .toCollection(linkedSetOf())
                .toList()
        }.getOrDefault(emptyList())
    }

    /**
     * Sums only regular files directly inside the directory; subdirectories count as 0.
     */
    fun getDirectorySize(context: Context, downloadId: String): Long {
        val offlineDir = File(context.filesDir, "offline_videos/$downloadId")
        if (!offlineDir.isDirectory) {
            return 0L
        }

        return offlineDir.listFiles()?.sumOf { file ->
            if (file.isFile) file.length() else 0L
        } ?: 0L
    }

    /**
     * Runs synchronously on the calling thread and returns null with a recorded message on an HTTP
     * error, an empty body, an HTML page, a DASH manifest or an exception. The response is closed
     * on every path except a BinaryPlaylistResult.
     */
    private fun fetchPlaylist(fetchUrl: String, downloadId: String): PlaylistResult? {
        var response: Response? = null

        try {
            response = httpClient.newCall(buildRequest(fetchUrl)).execute()
            // The URL after redirects, which becomes the base for relative entries.
            val finalUrl = response.request.url.toString()

            if (!response.isSuccessful) {
                errors[downloadId] = "HTTP ${response.code}"
                Log.e(TAG, "HTTP ${response.code}: $fetchUrl")
                response.close()
                return null
            }

            val body = response.body ?: run {
                errors[downloadId] = "空响应体"
                response.close()
                return null
            }

            // Peek at the first bytes to tell a playlist from a media file or a web page
            val stream = body.byteStream()
            // Reads in a loop because one read may return fewer bytes than asked; a body shorter
            // than 64 bytes leaves sniffLength below the buffer size.
            val sniffBuffer = ByteArray(64)
            var sniffLength = 0
            while (sniffLength < sniffBuffer.size) {
                val readCount = stream.read(
                    sniffBuffer,
                    sniffLength,
                    sniffBuffer.size - sniffLength
                )
                if (readCount <= 0) {
                    break
                }
                sniffLength += readCount
            }

            // A leading byte-order mark and whitespace are removed so that a playlist starting
            // with either is still recognized.
            val prefixText = String(
                sniffBuffer,
                0,
                sniffLength,
                Charsets.UTF_8
            ).removePrefix("\uFEFF").trimStart()

            if (prefixText.startsWith("#EXTM3U")) {
                // The sniffed bytes were already consumed from the stream, so they are put back in
                // front of it before the whole text is read.
                val text = InputStreamReader(
                    SequenceInputStream(ByteArrayInputStream(sniffBuffer, 0, sniffLength), stream),
                    Charsets.UTF_8
                )
                    .buffered(DEFAULT_BUFFER_SIZE)
                    .use { reader -> reader.readText() }

                return PlaylistResult.TextPlaylistResult(
                    content = text.removePrefix("\uFEFF").trimStart(),
                    finalUrl = finalUrl
                ).also { response.close() }
            }

            if (
                prefixText.contains("<html", ignoreCase = true) ||
                prefixText.contains("<!doctype", ignoreCase = true)
            ) {
                errors[downloadId] = "返回的是网页而不是视频, 地址可能已过期, 请重新解析地址"
                Log.e(TAG, "返回 HTML 页面而非视频: $finalUrl")
                response.close()
                return null
            }

            if (prefixText.contains("<MPD", ignoreCase = true)) {
                errors[downloadId] =
                    "DASH(mpd) 格式暂不支持离线下载, 请换线路重试"
                Log.e(TAG, "DASH(mpd) 暂不支持离线下载: $finalUrl")
                response.close()
                return null
            }

            // The response stays open; the caller streams the rest of the body
            return PlaylistResult.BinaryPlaylistResult(
                prefix = sniffBuffer.copyOf(sniffLength),
                stream = stream,
                contentLength = body.contentLength(),
                finalUrl = finalUrl,
                response = response
            )
        } catch (e: Exception) {
            // Any request or read failure, including one while reading a text playlist, closes the
            // response if it was opened.
            errors[downloadId] = "读取内容失败: ${e.message}"
            Log.e(TAG, "读取内容异常: $fetchUrl", e)
            response?.close()
            return null
        }
    }

    /**
     * Writes the sniffed prefix and then the rest of the stream into a .part file and renames it
     * to targetFile; progress runs from 20 to 99 while copying and reaches 100 after the rename.
     * The result is closed on every return.
     */
    private fun streamToFile(
        result: PlaylistResult.BinaryPlaylistResult,
        targetFile: File,
        onProgress: (Int) -> Unit,
        downloadId: String
    ): Boolean {
        try {
            result.stream.use { source ->
                val tempFile = File(targetFile.absolutePath + ".part")
                // Counts the prefix too, so the ratio matches contentLength, which covers the
                // whole body.
                var downloadedSize = result.prefix.size.toLong()
                val totalSize = result.contentLength

                FileOutputStream(tempFile).use { output ->
                    if (result.prefix.isNotEmpty()) {
                        output.write(result.prefix)
                    }

                    val buffer = ByteArray(64 * 1024)
                    var lastProgress = 0

                    while (true) {
                        val readCount = source.read(buffer)
                        if (readCount <= 0) {
                            break
                        }

                        output.write(buffer, 0, readCount)
                        downloadedSize += readCount

                        // contentLength is -1 when unknown, and then no per-byte progress is sent.
                        if (totalSize > 0) {
                            // E.g. 5 MB of 10 MB gives 20 + 80 * 5 / 10 = 60; the cap at 99 keeps
                            // 100 for after the rename.
                            val progress = (20 + 80 * downloadedSize / totalSize)
                                .toInt()
                                .coerceIn(20, 99)
                            if (progress > lastProgress) {
                                lastProgress = progress
                                onProgress(progress)
                            }
                        }
                    }
                    output.flush()
                }

                // The rename happens only after the stream is fully read, so a visible video.*
                // file is complete; on an exception the .part file remains, and isDownloaded and
                // findLocalVideo ignore it.
                if (tempFile.renameTo(targetFile)) {
                    onProgress(100)
                    return true
                }

                tempFile.delete()
                errors[downloadId] = "文件重命名失败"
                Log.e(TAG, "文件重命名失败: ${result.finalUrl}")
                return false
            }
        } catch (e: Exception) {
            errors[downloadId] = "下载文件失败: ${e.message}"
            Log.e(TAG, "下载文件异常: ${result.finalUrl}", e)
            return false
        } finally {
            result.close()
        }
    }

    // Guesses the container from its magic bytes, falling back to the URL's extension
    private fun detectExtension(prefix: ByteArray, sourceUrl: String): String {
        // Each check compares fixed bytes at fixed offsets and the first match wins; ascii gives
        // an empty string when the prefix is too short, so short inputs fall through to the URL.
        if (prefix.isNotEmpty() && prefix[0].toInt() and 0xFF == 0x47) {
            return "ts"
        }

        if (ascii(prefix, 0, 3) == "FLV") {
            return "flv"
        }

        val mp4Boxes = listOf("ftyp", "styp", "moov", "mdat", "free", "skip", "sidx")
        // The four-byte box type sits after the four-byte box size.
        if (ascii(prefix, 4, 4) in mp4Boxes) {
            return "mp4"
        }

        if (
            prefix.size >= 4 &&
            prefix[0].toInt() and 0xFF == 0x1A &&
            prefix[1].toInt() and 0xFF == 0x45 &&
            prefix[2].toInt() and 0xFF == 0xDF &&
            prefix[3].toInt() and 0xFF == 0xA3
        ) {
            return "mkv"
        }

        if (ascii(prefix, 0, 4) == "OggS") {
            return "ogg"
        }

        if (ascii(prefix, 8, 4) == "AVI ") {
            return "avi"
        }

        return normalizeExtension(sourceUrl)
    }

    // For a master playlist, picks the variant with the highest bandwidth
    private fun pickVariant(content: String, baseUrl: String): String? {
        // Media playlists lack this tag and keep their own content.
        if (!content.contains("#EXT-X-STREAM-INF", ignoreCase = true)) {
            return null
        }

        var bestUrl: String? = null
        var bestBandwidth = -1L
        // Bandwidth of the last #EXT-X-STREAM-INF seen and not yet paired with a URI line; -1
        // means none.
        var pendingBandwidth = -1L

        for (rawLine in content.lines()) {
            val line = rawLine.trim()
            if (line.isEmpty()) {
                continue
            }

            if (line.startsWith("#EXT-X-STREAM-INF", ignoreCase = true)) {
                // A tag without a BANDWIDTH value still counts, as 0, so its variant can win when
                // it is the only one.
                pendingBandwidth =
                    bandwidthPattern.find(line)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
                continue
            }

            if (!line.startsWith("#")) {
                // Strictly greater, so of equal bandwidths the first listed wins; URI lines
                // without a preceding tag carry -1 and are never chosen. E.g. variants at 800000
                // and 2500000 give the second.
                if (pendingBandwidth > bestBandwidth) {
                    val resolvedUrl = resolveSegment(line, baseUrl)
                    if (resolvedUrl != null) {
                        bestBandwidth = pendingBandwidth
                        bestUrl = resolvedUrl
                    }
                }

                // Reset after each URI so a tag pairs only with the next URI line.
                pendingBandwidth = -1L
            }
        }

        return bestUrl
    }

    /**
     * Blank input returns null; absolute http(s) URLs pass unchanged and anything else goes
     * through resolveUrl.
     */
    private fun resolveSegment(rawUrl: String, baseUrl: String): String? {
        if (rawUrl.isBlank()) {
            return null
        }

        if (rawUrl.startsWith("http://") || rawUrl.startsWith("https://")) {
            return rawUrl
        }

        return resolveUrl(baseUrl, rawUrl).takeIf(String::isNotBlank)
    }

    /**
     * A LinkedHashSet keeps playlist order and drops repeated entries.
     */
    private fun parseSegmentUrls(content: String): List<String> {
        val result = LinkedHashSet<String>()

        for (rawLine in content.lines()) {
            val line = rawLine.trim()
            if (line.isEmpty()) {
                    continue
                } else if (!line.startsWith("#")) {
                    result.add(line)
                } else if (
                    line.startsWith("#EXT-X-KEY", ignoreCase = true) ||
                    line.startsWith("#EXT-X-MAP", ignoreCase = true)
                ) {
                    // A tag may carry several URI attributes; each one is collected.
                    uriPattern.findAll(line).forEach { match ->
                        result.add(match.groupValues[1])
                    }
                }
        }

        return result.toList()
    }

    /**
     * Returns null if any segment or tag URI has no local name, so a partly mapped playlist is
     * never written.
     */
    private fun rewritePlaylist(
        content: String,
        mapUri: (String) -> String?
    ): String? {
        val builder = StringBuilder()
        var hadEndList = false

        for (rawLine in content.lines()) {
            // Decisions use the trimmed line, while lines passed through unchanged keep their
            // original spacing.
            val line = rawLine.trim()
            if (line.isEmpty()) {
                builder.appendLine(rawLine)
                continue
            }

            if (!line.startsWith("#")) {
                // Looks up the trimmed line, matching the trimmed entries parseSegmentUrls
                // collected.
                val localName = mapUri(line) ?: return null
                builder.appendLine(localName)
                continue
            }

            if (
                line.startsWith("#EXT-X-KEY", ignoreCase = true) ||
                line.startsWith("#EXT-X-MAP", ignoreCase = true)
            ) {
                var missingUri = false
                // Replaces each URI attribute inside the tag; an unknown one is left as is but
                // marks the whole rewrite as failed.
                val updatedLine = uriPattern.replace(line) { match ->
                    val localName = mapUri(match.groupValues[1])
                    if (localName == null) {
                        missingUri = true
                        match.value
                    } else {
                        "URI=\"$localName\""
                    }
                }

                if (missingUri) {
                    return null
                }

                builder.appendLine(updatedLine)
                continue
            }

            // Existing playlist-type tags are dropped so the VOD tag added below is the only one.
            if (line.startsWith("#EXT-X-PLAYLIST-TYPE", ignoreCase = true)) {
                continue
            }

            builder.appendLine(rawLine)
            // Remembered so the end marker is not written twice.
            if (line.equals("#EXT-X-ENDLIST", ignoreCase = true)) {
                hadEndList = true
            }
        }

        // Mark the local copy as VOD right after the header
        val output = builder.toString()
        // output is a snapshot taken before any insertion, so its indexes are still valid for the
        // single insert made into builder.
        val headerIndex = output.indexOf("#EXTM3U")
        if (headerIndex == -1) {
            builder.insert(0, "#EXTM3U\n#EXT-X-PLAYLIST-TYPE:VOD\n")
        } else {
            val lineEndIndex = output.indexOf('\n', headerIndex)
            if (lineEndIndex == -1) {
                builder.append("\n#EXT-X-PLAYLIST-TYPE:VOD")
            } else {
                builder.insert(lineEndIndex + 1, "#EXT-X-PLAYLIST-TYPE:VOD\n")
            }
        }

        // Without an end marker a player treats the playlist as one that may still grow.
        if (!hadEndList) {
            builder.appendLine("#EXT-X-ENDLIST")
        }

        return builder.toString()
    }

    private fun segmentFileName(resolvedUrl: String, index: Int): String {
        val pathExtension = resolvedUrl
            .substringBefore('?')
            .substringBefore('#')
            .substringAfterLast('/', "")
            .substringAfterLast('.', "")

        val extension = pathExtension
            .takeIf { it.isNotBlank() && it.length <= 5 && it.all(Char::isLetterOrDigit) }
            ?: "ts"

        return "$index.$extension"
    }

    /**
     * Copies one response body into a .part file and renames it to targetFile; returns false with
     * a recorded message on an HTTP error, empty body, rename failure or exception. The use block
     * closes the response on every path.
     */
    private fun downloadSegmentFile(
        resolvedUrl: String,
        targetFile: File,
        downloadId: String
    ): Boolean {
        try {
            httpClient.newCall(buildRequest(resolvedUrl)).execute().use { response ->
                if (!response.isSuccessful) {
                    errors[downloadId] = "HTTP ${response.code}"
                    Log.e(TAG, "下载分片 HTTP ${response.code}: $resolvedUrl")
                    return false
                }

                val body = response.body ?: run {
                    errors[downloadId] = "空响应体"
                    return false
                }

                val tempFile = File(targetFile.absolutePath + ".part")
                body.byteStream().use { input ->
                    FileOutputStream(tempFile).use { output ->
                        input.copyTo(output)
                    }
                }

                // A partial copy never carries the final name, which is why the skip check in
                // downloadM3u8 can treat any non-empty target as complete.
                if (tempFile.renameTo(targetFile)) {
                    return true
                }

                tempFile.delete()
                errors[downloadId] = "分片重命名失败"
                Log.e(TAG, "分片重命名失败: $resolvedUrl")
                return false
            }
        } catch (e: Exception) {
            errors[downloadId] = "下载分片失败: ${e.message}"
            Log.e(TAG, "下载分片异常: $resolvedUrl", e)
            return false
        }
    }

    /**
     * Every request, playlist or segment, sends the same browser-style User-Agent header.
     */
    private fun buildRequest(requestUrl: String): Request {
        return Request.Builder()
            .url(encodeUrl(requestUrl))
            .header(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
            )
            .get()
            .build()
    }

    private fun resolveUrl(base: String, relative: String): String {
        return if (relative.startsWith("http://") || relative.startsWith("https://")) {
            relative
        } else {
            try {
                URI(base).resolve(relative).toString()
            } catch (e: Exception) {
                Log.w(TAG, "解析相对 URL 失败, 退化为同目录拼接: base=$base rel=$relative", e)
                val cleanUrl = base.substringBefore('?').substringBefore('#')
                val prefix = if (cleanUrl.contains('/')) {
                    cleanUrl.substring(0, cleanUrl.lastIndexOf('/') + 1)
                } else {
                    cleanUrl
                }
                prefix + relative
            }
        }
    }

    private fun encodeUrl(rawUrl: String): String {
        // Only trims and escapes spaces; other characters reach OkHttp as they are.
        return rawUrl.trim().replace(" ", "%20")
    }

    private fun ascii(bytes: ByteArray, offset: Int, length: Int): String {
        // Too-short input yields an empty string, which matches no signature, instead of throwing.
        return if (bytes.size >= offset + length) {
            String(bytes, offset, length, Charsets.US_ASCII)
        } else {
            ""
        }
    }

    private fun normalizeExtension(url: String): String {
        val candidate = url
            .substringBefore('?')
            .substringBefore('#')
            .substringAfterLast('/', "")
            .substringAfterLast('.', "")
            .lowercase()

        return if (candidate in setOf("mp4", "ts", "flv", "mkv", "mov", "webm", "m4v", "3gp", "m3u8")) {
            candidate
        } else {
            "mp4"
        }
    }
}
