/*
 * A process-wide casting facade lives in this companion object. SearchSession reports each
 * discovered CastDevice into devicesById. getSortedDevices converts those entries to
 * DLNACast.Device values with TVs first, and the play methods look devices back up by id. A play
 * call sets currentDevice, and sendControl, pause, resume, volume, progress and getPlaybackState
 * all act on that shared device. initialize must run with a Context before any of this;
 * runWithSession re-initializes from the weakly held application context, and release clears all
 * state and cancels the shared scopes.
 */
package app.cast

import android.content.Context
import android.util.Log
import app.control.CastController
import app.discovery.CastDevice
import app.discovery.SearchSession
import app.localcast.LocalCastManager
import com.yinnho.upnpcast.DLNACast
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CoreManager {

    companion object {

        /**
         * Caches volume and progress for currentDevice; it is read by the state, volume and
         * progress methods and reset by stopSearch and release.
         */
        private val stateCache = CacheManager(CastScopes.ioScope)

        // 使用 ConcurrentHashMap 管理活跃设备，以设备ID为键
        private val devicesById = ConcurrentHashMap<String, CastDevice>()
        /**
         * A null session means "not initialized", and runWithSession checks exactly this to decide
         * whether to call initialize.
         */
        private var searchSession: SearchSession? = null
        /**
         * Set by playFile and connectAndPlay before playback finishes; getPlaybackState treats any
         * non-null value as connected and PLAYING.
         */
        @Volatile private var currentDevice: CastDevice? = null

        // 搜索期间的设备列表回调与搜索结束标志
        @Volatile private var devicesCallback: ((List<DLNACast.Device>) -> Unit)? = null
        /**
         * Once true, notifyDevicesChanged stops forwarding registrations to the search callback;
         * each searchDevices call sets it back to false.
         */
        @Volatile private var searchFinished = false
        private val deviceSet = ConcurrentSkipListSet<CastDevice>()

        // Application Context 以弱引用保存
        private var appContextRef: WeakReference<Context>? = null

        // 搜索协程任务管理
        @Volatile private var searchJob: Job? = null

        /**
         * Keyed by id, so a device reported again with the same id replaces its entry instead of
         * adding a duplicate; each registration pushes a freshly sorted list to the active search.
         */
        private fun registerDevice(device: CastDevice) {
            devicesById[device.getId()] = device
            notifyDevicesChanged()
        }

        /**
         * Cancelling the timeout job and dropping the callback stops an earlier search from firing
         * or receiving updates after it has been replaced or finished.
         */
        private fun resetSearch() {
            try {
                searchJob?.cancel()
                searchJob = null
                devicesCallback = null
            } catch (e: Exception) {
                Log.w("CoreManager", "Error cleaning up search callback: ${e.message}")
            }
        }

        /**
         * Classifies a device as a TV by case-insensitive substring checks. For example,
         * manufacturer "LG Electronics" lowercases to "lg electronics", which contains "lg", so
         * isTv is true. A missing or non-String modelName becomes "" and adds nothing.
         */
        private fun toDlnaDevice(device: CastDevice): DLNACast.Device {
            val lowerManufacturer = device.getManufacturer().lowercase(Locale.ROOT)
            val lowerModel = (device.getProperties()["modelName"] as? String ?: "").lowercase(Locale.ROOT)
            val isTv = lowerManufacturer.contains("tv")
                    || lowerModel.contains("tv")
                    || lowerManufacturer.contains("samsung")
                    || lowerManufacturer.contains("lg")
                    || lowerManufacturer.contains("sony")
                    || lowerManufacturer.contains("xiaomi")

            return DLNACast.Device(
                device.getId(),
                device.getName(),
                device.getLocation(),
                isTv
            )
        }

        // 尚未初始化时用保存的 Context 重新初始化；Context 已释放则放弃执行
        private fun runWithSession(action: () -> Unit) {
            // If the saved context has been collected, the action never runs, so the caller's
            // callback is never invoked.
            if (searchSession == null) {
                val context = appContextRef?.get() ?: return
                initialize(context)
            }
            action()
        }

        fun initialize(context: Context) {
            // Only the application context is kept, and only weakly.
            appContextRef = WeakReference(context.getApplicationContext())
            // 重建 SearchSession，发现的设备注册到 devicesById
            searchSession = SearchSession { device ->
                registerDevice(device)
            }
        }

        /**
         * The list is recomputed and sorted on every registration, but it is only delivered while
         * a search is active and has a callback.
         */
        private fun notifyDevicesChanged() {
            if (!searchFinished) {
                (devicesCallback)?.invoke(getSortedDevices())
            }
        }

        /**
         * The callback is called once per registration during the search, then again at the
         * timeout with the last list. For example, with A found and then B, it receives [A], [A,
         * B], then [A, B]. If nothing registers before the timeout, the final call gets an empty
         * list even when devicesById already holds devices.
         */
        fun searchDevices(timeoutMs: Long, callback: (List<DLNACast.Device>) -> Unit) {
            runWithSession {
                resetSearch()
                val list = mutableListOf<DLNACast.Device>()
                devicesCallback = { devices ->
                    list.clear()
                    list.addAll(devices)
                    callback(devices)
                }
                searchFinished = false
                deviceSet.clear()

                // 启动新搜索会话
                searchSession?.start()

                // Setting searchFinished before the final callback stops late registrations from
                // reaching it; the closing resetSearch is the job's last step, so cancelling
                // itself skips nothing.
                searchJob = CastScopes.mainScope.launch {
                    delay(timeoutMs)
                    searchFinished = true
                    callback(list)
                    resetSearch()
                }
            }
        }

        fun playOnDevice(device: DLNACast.Device, url: String, title: String?, callback: (Boolean) -> Unit) {
            runWithSession {
                connectAndPlay(
                    device,
                    url,
                    title ?: "Media",
                    callback
                )
            }
        }

        /**
         * Unlike connectAndPlay, failures here are reported with a message. currentDevice is set
         * before LocalCastManager.play runs, so later controls target this device even if local
         * playback fails.
         */
        fun playFile(filePath: String, device: DLNACast.Device, title: String?, callback: (Boolean, String?) -> Unit) {
            runWithSession {
                val context = appContextRef?.get()
                // The context is checked again because runWithSession only reads it when the
                // session is null.
                if (context == null) {
                    callback(false, "Context has been released, please reinitialize")
                    return@runWithSession
                }
                val castDevice = devicesById[device.id]
                if (castDevice == null) {
                    callback(false, "Device not found: ${device.id}")
                    return@runWithSession
                }
                currentDevice = castDevice

                LocalCastManager.play(context, filePath, castDevice, title, CastScopes.ioScope, callback)
            }
        }

        fun stopPlayback(context: Context, callback: (Boolean) -> Unit) {
            LocalCastManager.stop(context, callback)
        }

        /**
         * The device must be in devicesById and carry a non-empty "services" list, otherwise
         * callback(false) runs on the calling thread. The play path instead runs on ioScope and
         * calls back on Main.
         */
        fun connectAndPlay(device: DLNACast.Device, url: String, title: String, callback: (Boolean) -> Unit) {
            try {
                val d = devicesById[device.id]
                    ?: throw IllegalArgumentException("Device not found: ${device.id}")

                // A missing or non-List "services" value counts as empty, and currentDevice is
                // then left unchanged.
                val services = d.getProperties()["services"] as? List<*>
                if (!services.isNullOrEmpty()) {
                    currentDevice = d

                    CastScopes.ioScope.launch {
                        try {
                            val ok = CastController.getInstance(d).play(url, title)
                            withContext(Dispatchers.Main) {
                                callback(ok)
                            }
                        } catch (e: Exception) {
                            Log.e("CoreManager", "Failed to play media: ${e.message}")
                            withContext(Dispatchers.Main) {
                                callback(false)
                            }
                        }
                    }
                } else {
                    callback(false)
                }
            } catch (e: Exception) {
                Log.e("CoreManager", "Failed to connect and play: ${e.message}")
                callback(false)
            }
        }

        /**
         * Returns false when no device was chosen; controller exceptions are logged and become
         * false.
         */
        suspend fun sendControl(command: String?, value: Any?): Boolean {
            val castDevice = currentDevice ?: return false
            return withContext(Dispatchers.IO) {
                try {
                    CastController.getInstance(castDevice).execute(command, value)
                } catch (e: Exception) {
                    Log.e("CoreManager", "Control failed: $command - ${e.message}")
                    false
                }
            }
        }

        /**
         * Sorted by isTV descending, then by name ascending.
         */
        fun getSortedDevices(): List<DLNACast.Device> {
            // For example, "Box" (not a TV), "B TV" and "A TV" (both TVs) sort as A TV, B TV, Box.
            // Names compare as plain case-sensitive strings.
            return devicesById.values
                .map { toDlnaDevice(it) }
                .sortedWith(compareByDescending<DLNACast.Device> { it.isTV }.thenBy { it.name })
        }

        fun getPlaybackState(): DLNACast.State {
            val device = currentDevice?.let { toDlnaDevice(it) }
            // Any negative cached volume is reported as -1; for example, -5 becomes -1.
            val castState = if (device != null) DLNACast.PlaybackState.PLAYING else DLNACast.PlaybackState.IDLE
            val volume = stateCache.getVolumeState()
            return DLNACast.State(
                device != null,
                device,
                castState,
                volume.first.let { if (it < 0) -1 else it },
                volume.second
            )
        }

        fun getVolume(callback: (Int?, Boolean?, Boolean) -> Unit) {
            stateCache.getVolume(currentDevice, callback)
        }

        fun getProgress(callback: (currentMs: Any, totalMs: Any, seekable: Any) -> Unit) {
            stateCache.getProgress(currentDevice, callback)
        }

        fun queryProgress(callback: (currentMs: Any, totalMs: Any, seekable: Any) -> Unit) {
            // Refreshes first and then reads the cache. When there is no device or the refresh
            // fails, it reports 0L, 0L, false.
            currentDevice?.also { device ->
                stateCache.refreshProgress(device) { ok ->
                    if (ok) {
                        stateCache.getProgress(device, callback)
                    } else {
                        callback(0L, 0L, false)
                    }
                }
            } ?: callback(0L, 0L, false)
        }

        fun pausePlayback(callback: (Boolean) -> Unit) {
            currentDevice?.also {
                // The result is delivered from the ioScope coroutine, not the main thread; with no
                // device, false is returned immediately on the caller's thread.
                CastScopes.ioScope.launch { callback(sendControl("pause", null)) }
            } ?: callback(false)
        }

        fun resumePlayback(callback: (Boolean) -> Unit) {
            currentDevice?.also {
                CastScopes.ioScope.launch { callback(sendControl("play", null)) }
            } ?: callback(false)
        }

        fun pickBestDevice(devices: List<DLNACast.Device>): DLNACast.Device {
            // Takes the first device with isTV set, else the first one; an empty list throws
            // NoSuchElementException, so callers check emptiness first.
            return devices.firstOrNull { it.isTV } ?: devices.first()
        }

        fun searchAndPlay(url: String, title: String?, callback: (Boolean) -> Unit) {
            runWithSession {
                val knownDevices = getSortedDevices()
                if (knownDevices.isNotEmpty()) {
                    val best = pickBestDevice(knownDevices)
                    connectAndPlay(best, url, title ?: "Media", callback)
                } else {
                    // searchDevices calls back for every registration and again at the timeout, so
                    // compareAndSet lets only the first call act. If A arrives at 500 ms, playback
                    // goes to A and the later calls are ignored. The 3000 ms limit therefore
                    // matters only when nothing is found, which yields callback(false) after three
                    // seconds.
                    val handled = AtomicBoolean(false)
                    searchDevices(3000) { result ->
                        if (!handled.compareAndSet(false, true)) return@searchDevices
                        if (result.isNotEmpty()) {
                            val bestDevice = pickBestDevice(result)
                            connectAndPlay(bestDevice, url, title ?: "Media", callback)
                        } else {
                            Log.w("CoreManager", "No devices found after search")
                            callback(false)
                        }
                    }
                }
            }
        }

        // ==================== 公开清理接口 ====================

        fun stopSearch() {
            // Unlike release, the session is kept, so the next search does not re-initialize, but
            // the cached volume and progress are cleared.
            resetSearch()
            searchSession?.stop()
            stateCache.reset()
        }

        /**
         * 释放所有资源
         */
        fun release() {
            // 1. 重置搜索状态（取消搜索任务）
            resetSearch()

            // 2. 停止搜索会话
            searchSession?.stop()
            // With both the session and appContextRef cleared, runWithSession silently does
            // nothing until initialize is called again.
            searchSession = null

            // 3. 清空设备缓存
            devicesById.clear()
            // With no current device, sendControl, pause and resume return false.
            currentDevice = null

            // 4. 清除 Context 引用
            appContextRef = null

            // 5. 清理所有状态标志
            searchFinished = false
            deviceSet.clear()

            // 6. 重置缓存管理器
            stateCache.reset()

            // 7. 取消所有 CastScopes 协程
            CastScopes.cancelAll()

            // 8. 释放 CastController 资源
            CastController.release()

            // 9. 释放 LocalCastManager 资源
            LocalCastManager.release()
        }

    }
}
