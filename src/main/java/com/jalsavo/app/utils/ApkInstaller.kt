/*
 * Downloads an update APK into the app cache on an IO coroutine, checks it, and later hands it to
 * the system package installer. download() launches downloadApk(), which streams the body into a
 * file under cacheDir/apk and rejects short bodies, non-ZIP headers and SHA-256 mismatches. On the
 * main thread, a good file is stored in pendingApk and every outcome is reported through onDone.
 * install() is meant to follow a successful download: it checks the unknown-sources permission,
 * re-checks the file, builds a FileProvider URI and starts the installer through
 * dispatchInstall(). install() failures are written to lastError instead of thrown, while download
 * failures reach the caller only through onDone.
 */
package com.jalsavo.app.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 应用内更新安装：下载包 → 校验 → 拉起系统安装器。
object ApkInstaller {

    private const val TAG = "ApkInstaller"
    /**
     * SupervisorJob keeps one failed or cancelled download from cancelling the whole scope, so
     * later launches still run.
     */
    private val downloadScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only the latest job is kept; download() and cancelDownload() cancel it before replacing or
     * clearing it.
     */
    private var downloadJob: Job? = null

    @Volatile
    internal var pendingApk: File? = null

    // 最近一次失败原因，供调用方查询回显
    @Volatile
    var lastError: String? = null
        /**
         * install() sets this on each of its failure paths, while download() only clears it and
         * leaves failures to onDone.
         */
        private set

    /**
     * 是否允许本应用安装未知来源 APK（API 26+ 才有该开关）。
     * API 26 以下无此开关，走普通安装界面即可，始终返回 true。
     */
    fun canInstallPackages(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        // On API 26+ this reflects the per-app "install unknown apps" switch.
        return context.packageManager.canRequestPackageInstalls()
    }

    fun openInstallSettings(context: Context) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the settings screen; any
            // failure is only logged.
            val intent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "打开安装设置失败", e)
        }
    }

    /**
     * 下载并校验 APK（第一步）。成功后文件驻留 pendingApk，再由 install() 拉起系统安装器。
     * @param expectedSha256 期望的 16 进制 SHA-256；非空时必须匹配。
     */
    fun download(
        context: Context,
        url: String,
        onProgress: (Int) -> Unit,
        onDone: (Boolean, String) -> Unit,
        expectedSha256: String = "",
    ) {
        lastError = null
        // A blank URL is rejected synchronously on the caller's thread, before any coroutine
        // starts.
        if (url.isBlank()) {
            onDone(false, "下载地址暂不可用")
            return
        }
        // Cancelling the previous job keeps two downloads from racing to set pendingApk.
        downloadJob?.cancel()
        downloadJob = downloadScope.launch {
            val result = downloadApk(context, url, onProgress, expectedSha256)
            // Progress and completion callbacks run on the main thread, so callers can touch UI
            // directly.
            withContext(Dispatchers.Main) {
                val (ok, msg, file) = result
                if (ok && file != null) {
                    pendingApk = file
                    // Forces a final 100, since no progress is reported when the server sends no
                    // Content-Length.
                    onProgress(100)
                    onDone(true, "下载完成，点击安装")
                } else {
                    // 校验/下载失败时丢弃可疑文件，防止 install() 误装未校验内容
                    pendingApk = null
                    onDone(false, msg)
                }
            }
        }
    }

    /** 是否已有已校验下载好、可直接安装的 APK（供 UI 切到"立即安装"状态） */
    fun hasPending(): Boolean {
        // Copies the volatile field once, so every check below looks at the same file.
        val f = pendingApk
        return f != null && f.exists() && f.length() > 0
    }

    /** 拉起系统安装器安装已下载的 APK（需先 hasPending()）。返回是否已发出安装 Intent。 */
    fun install(context: Context): Boolean {
        lastError = null
        // API 26+ 需"安装未知来源"授权；未授权则跳系统设置
        if (!canInstallPackages(context)) {
            lastError = "请先允许安装未知来源应用"
            openInstallSettings(context)
            return false
        }
        val file = pendingApk
        // pendingApk can be null after cancelDownload() or clearPending(), or the file may already
        // be gone from the cache.
        if (file == null || !file.exists()) {
            lastError = "安装包不存在，请重新下载"
            Log.e(TAG, "install: 无待安装文件"); return false
        }
        // 空文件或非 APK（魔数不符）直接拒装
        if (file.length() <= 0L) {
            lastError = "安装包为空（0 字节），请重新下载"
            Log.e(TAG, "install: 文件为空 ${file.absolutePath}"); return false
        }
        // The header is checked again at install time, independently of the check made during
        // download.
        if (!looksLikeApk(file)) {
            lastError = "安装包已损坏或不是有效的 APK"
            Log.e(TAG, "install: 非 APK 文件 ${file.absolutePath}, size=${file.length()}"); return false
        }

        // 通过 FileProvider 生成 content:// URI
        val uri = try {
            // The authority must match a provider declared as packageName + ".fileprovider"; a
            // file outside its configured paths throws IllegalArgumentException.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file,
            )
        } catch (e: IllegalArgumentException) {
            // file_paths.xml 未覆盖该目录
            lastError = "安装包路径未授权给安装器（FileProvider 配置不匹配）"
            Log.e(TAG, "FileProvider 无法为 ${file.absolutePath} 生成 URI。" +
                    "请确认 res/xml/file_paths.xml 覆盖该目录 (cache-path name=apk)", e)
            return false
        } catch (e: Exception) {
            lastError = "生成安装授权失败: ${e.javaClass.simpleName}"
            Log.e(TAG, "getUriForFile 失败", e); return false
        }

        return dispatchInstall(context, uri, file)
    }

    // 通过 ACTION_VIEW 拉起系统安装器；失败时记录 lastError 并返回 false，不再抛出。
    private fun dispatchInstall(context: Context, uri: Uri, file: File): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "application/vnd.android.package-archive")
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
            Log.d(TAG, "已发出安装 Intent: $uri")
            // true only means the Intent was sent, not that the package was installed.
            true
        } catch (e: ActivityNotFoundException) {
            lastError = "系统未找到 APK 安装器"
            Log.e(TAG, "ACTION_VIEW: 系统无安装器可处理该 Intent", e); false
        } catch (e: Exception) {
            // 其余异常统一兜底，不再抛出
            lastError = "无法拉起安装界面: ${e.javaClass.simpleName}"
            Log.e(TAG, "ACTION_VIEW 拉起安装界面失败: ${e.javaClass.simpleName} ${e.message}", e)
            false
        }
    }

    fun clearPending() {
        // Drops only the reference; the file stays on disk until the next download clears the
        // directory.
        pendingApk = null
    }

    /** 取消进行中的下载（如用户关闭弹窗），并清除待安装文件 */
    fun cancelDownload() {
        downloadJob?.cancel()
        downloadJob = null
        pendingApk = null
    }

    // ── 下载 ─────────────────────────────────────────────────

    /** @return Triple(是否成功, 消息, 文件) */
    private suspend fun downloadApk(
        context: Context,
        url: String,
        onProgress: (Int) -> Unit,
        expectedSha256: String = "",
    ): Triple<Boolean, String, File?> = withContext(Dispatchers.IO) {
        // Declared outside the try block so that finally can disconnect it on every path, early
        // returns included.
        var conn: HttpURLConnection? = null
        try {
            val dir = File(context.cacheDir, "apk")
            if (!dir.exists() && !dir.mkdirs()) {
                return@withContext Triple(false, "无法创建下载目录", null)
            }
            val file = File(dir, "jalsavo_update_${System.currentTimeMillis()}.apk")
            // 先清理同目录旧 APK，避免多次更新后缓存累积；清理失败不影响下载
            runCatching {
                // Deletes every other entry in the directory; listFiles() returning null simply
                // skips the cleanup.
                dir.listFiles()?.forEach { old ->
                    if (old.absolutePath != file.absolutePath) old.delete()
                }
            }

            // Times are in milliseconds: 15 s to connect and 30 s for each blocking read.
            conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
                instanceFollowRedirects = true
                setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)")
            }
            // Reading responseCode sends the request; any status outside 2xx ends the download
            // before the body is read.
            val code = conn.responseCode
            if (code !in 200..299) {
                return@withContext Triple(false, "下载失败 (HTTP $code)", null)
            }
            // contentLength is -1 when unknown, which turns off both progress reporting and the
            // length check below.
            val total = conn.contentLength.toLong()
            var downloaded = 0L
            var lastPct = -1

            conn.inputStream.use { input ->
                file.outputStream().use { out ->
                    val buf = ByteArray(8 * 1024)
                    var n: Int
                    while (input.read(buf).also { n = it } != -1) {
                        out.write(buf, 0, n)
                        downloaded += n
                        if (total > 0) {
                            // Multiplying before dividing keeps integer division from flooring to
                            // 0; for example, 8192 of 40960 bytes gives 819200 / 40960 = 20.
                            val pct = (downloaded * 100 / total).toInt()
                            // lastPct limits callbacks to one per percent change, so at most 101
                            // main-thread switches.
                            if (pct != lastPct) {
                                lastPct = pct
                                withContext(Dispatchers.Main) { onProgress(pct) }
                            }
                        }
                    }
                    out.flush()
                }
            }

            // 完整性：下载字节数须与 Content-Length 一致（防截断的不完整 APK）
            if (total > 0 && downloaded != total) {
                file.delete()
                return@withContext Triple(false, "下载不完整（$downloaded/$total 字节），请重试", null)
            }

            // 下载内容合法性：头部需为 PKZIP 魔数，拦截被当作正文写入的网页等非 APK 内容
            if (!looksLikeApk(file)) {
                file.delete()
                return@withContext Triple(false, "下载内容不是有效的 APK（地址可能返回了网页）", null)
            }

            // 防篡改：存在期望哈希时校验
            val expected = expectedSha256.trim()
            if (expected.isNotEmpty()) {
                val actual = sha256Hex(file)
                // Comparing without case lets an uppercase expected hash match the lowercase
                // output of sha256Hex.
                if (actual == null || !actual.equals(expected, ignoreCase = true)) {
                    file.delete()
                    Log.w(TAG, "APK SHA-256 不匹配: expected=$expected actual=$actual")
                    return@withContext Triple(false, "更新包校验失败，请重新下载", null)
                }
            }

            Triple(true, "下载完成", file)
        } catch (e: Exception) {
            Log.e(TAG, "下载 APK 失败", e)
            Triple(false, "下载失败: ${e.javaClass.simpleName}", null)
        } finally {
            conn?.disconnect()
        }
    }

    /** 前 4 字节是否为 PKZIP 魔数 PK\x03\x04（apk = zip，合法 APK 必为此开头） */
    private fun looksLikeApk(file: File): Boolean {
        return try {
            file.inputStream().use { input ->
                val head = ByteArray(4)
                // A file shorter than 4 bytes fails this check; any ZIP file passes it, so it only
                // screens out content such as HTML pages.
                if (input.read(head) != 4) return false
                head[0] == 0x50.toByte() && head[1] == 0x4B.toByte() &&
                        head[2] == 0x03.toByte() && head[3] == 0x04.toByte()
            }
        } catch (e: Exception) {
            Log.e(TAG, "读取文件头失败", e)
            false
        }
    }

    /** 计算文件 SHA-256（16 进制小写）；失败返回 null */
    private fun sha256Hex(file: File): String? {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buf = ByteArray(8 * 1024)
                var n: Int
                // read returns -1 at end of stream, which ends the loop.
                while (input.read(buf).also { n = it } > 0) {
                    digest.update(buf, 0, n)
                }
            }
            // Masking with 0xFF turns a signed byte into 0..255, so -1 prints as "ff" rather than
            // "ffffffff".
            digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xFF) }
        } catch (e: Exception) {
            Log.e(TAG, "计算 APK SHA-256 失败", e)
            null
        }
    }
}
