/*
 * Caches the cast device's volume, mute state, playback position and duration so that callers
 * usually get an answer without waiting on the device. getProgress and getVolume answer at once
 * from a fresh cache and start a background refresh; when the cache is stale they launch
 * refreshProgress or refreshVolume and reply once the device answers. The fields are @Volatile
 * because coroutines on the given scope write them while callers read them. reset clears
 * everything and cancels any pending background refresh.
 */
package app.cast

import android.util.Log
import app.control.CastController
import app.discovery.CastDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CacheManager(private val scope: CoroutineScope) {
    // -1 until a volume has been read
    @Volatile private var volume: Int = -1
    @Volatile private var muted: Boolean = false
    /**
     * Wall-clock millis of the last stored volume; the 0 set by reset makes the cache look stale.
     */
    @Volatile private var volumeTimestamp: Long = 0L
    @Volatile private var position: Long = 0L
    @Volatile private var duration: Long = 0L
    /**
     * Wall-clock millis of the last stored progress, set together with position and duration.
     */
    @Volatile private var progressTimestamp: Long = 0L
    @Volatile private var hasDuration: Boolean = false
    /**
     * Each job is kept so that only one background refresh of each kind runs at a time.
     */
    @Volatile private var volumeRefreshJob: Job? = null
    @Volatile private var progressRefreshJob: Job? = null

    companion object {
        /**
         * How long after a stored reading the position is advanced locally instead of being waited
         * for.
         */
        private const val PROGRESS_LOCAL_INTERPOLATION_MS = 5_000L
        private const val VOLUME_CACHE_TIMEOUT_MS = 10_000L
    }

    private fun storeProgress(positionMs: Long, durationMs: Long, timestamp: Long) {
        position = positionMs
        duration = durationMs
        progressTimestamp = timestamp
        updateHasDuration()
    }

    private fun updateHasDuration() {
        hasDuration = duration > 0L
    }

    private fun storeVolume(volumePercent: Int, isMuted: Boolean) {
        volume = volumePercent
        muted = isMuted
        volumeTimestamp = System.currentTimeMillis()
    }

    fun reset() {
        volume = -1
        muted = false
        volumeTimestamp = 0L
        position = 0L
        duration = 0L
        progressTimestamp = 0L
        hasDuration = false
        volumeRefreshJob?.cancel()
        progressRefreshJob?.cancel()
        volumeRefreshJob = null
        progressRefreshJob = null
    }

    private fun refreshProgressAsync(device: CastDevice) {
        // A refresh still in flight is reused rather than started twice.
        if (progressRefreshJob?.isActive == true) return
        progressRefreshJob = scope.launch {
            try {
                // A null reply leaves the cached progress unchanged.
                CastController.getInstance(device).getProgress()?.let { (newPosition, newDuration) ->
                    storeProgress(newPosition, newDuration, System.currentTimeMillis())
                }
            } catch (e: Exception) {
                Log.e("CacheManager", "Failed to refresh progress cache async: ${e.message}")
            }
        }
    }

    fun getProgress(
        device: CastDevice?,
        callback: (Long, Long, Boolean) -> Unit
    ) {
        if (device == null) {
            callback(0L, 0L, false)
            return
        }
        // After reset the timestamp is 0, so this is huge and the cache is treated as stale.
        val elapsedSinceUpdate = System.currentTimeMillis() - progressTimestamp

        // Example: position 10_000, duration 60_000, stored 2_000 ms ago, so the callback gets
        // 12_000; at 59_000 it would be capped at 60_000.
        if (elapsedSinceUpdate < PROGRESS_LOCAL_INTERPOLATION_MS && duration > 0) {
            // Advance the cached position locally, capped at the duration
            val finalProgress = if (hasDuration) {
                (position + elapsedSinceUpdate).coerceAtMost(duration)
            } else {
                position
            }
            
            // On a cache hit the callback runs on the caller's thread; on a refresh it runs inside
            // a coroutine on the scope.
            callback(finalProgress, duration, true)
            refreshProgressAsync(device)
            return
        }

        // On failure the old cached values are passed on together with false.
        refreshProgress(device) { success -> callback(position, duration, success) }
    }

    fun getVolume(device: CastDevice?, callback: (Int?, Boolean?, Boolean) -> Unit) {
        if (device == null) {
            callback(null, null, false)
            return
        }
        val elapsedSinceUpdate = System.currentTimeMillis() - volumeTimestamp

        // The volume >= 0 check rejects the -1 that marks a volume never read.
        if (elapsedSinceUpdate < VOLUME_CACHE_TIMEOUT_MS && volume >= 0) {
             callback(volume, muted, true)
             refreshVolumeAsync(device)
             return
        }

        // Unlike progress, a failed refresh reports nulls rather than stale values.
        refreshVolume(device) { success ->
            if (success) {
                callback(volume, muted, true)
            } else {
                callback(null, null, false)
            }
        }
    }

    fun getVolumeState(): Pair<Int, Boolean> {
        // Returns -1 for the volume until a reading has been stored.
        return volume to muted
    }

    private fun refreshVolumeAsync(device: CastDevice) {
        if (volumeRefreshJob?.isActive == true) return
        volumeRefreshJob = scope.launch {
             try {
                 val controller = CastController.getInstance(device)
                 val newVolume = controller.getVolume()
                 val newMuted = controller.isMuted()
                 if (newVolume != null) {
                     // A null mute state counts as unmuted; a null volume leaves the cache as it
                     // was.
                     storeVolume(newVolume, newMuted ?: false)
                 }
             } catch (e: Exception) {
                 Log.e("CacheManager", "Failed to refresh volume cache async: ${e.message}")
             }
        }
    }

    fun refreshProgress(device: CastDevice, callback: (Boolean) -> Unit) {
        scope.launch {
            try {
                val controller = CastController.getInstance(device)
                val newProgress = controller.getProgress()
                if (newProgress != null) {
                    // The values are stored before the callback runs, so a callback that reads the
                    // cache sees the new reading.
                    storeProgress(newProgress.first, newProgress.second, System.currentTimeMillis())
                    callback(true)
                } else {
                    callback(false)
                }
            } catch (e: Exception) {
                Log.e("CacheManager", "Failed to refresh progress cache: ${e.message}")
                // An exception is logged and reported as false, so the callback is still called
                // exactly once.
                callback(false)
            }
        }
    }

    fun refreshVolume(device: CastDevice, callback: (Boolean) -> Unit) {
        scope.launch {
            try {
                val controller = CastController.getInstance(device)
                val newVolume = controller.getVolume()
                val newMuted = controller.isMuted()
                // Volume and mute are read one after the other, so they can come from different
                // moments.
                if (newVolume != null) {
                    storeVolume(newVolume, newMuted ?: false)
                    callback(true)
                } else {
                    callback(false)
                }
            } catch (e: Exception) {
                Log.e("CacheManager", "Failed to refresh volume cache: ${e.message}")
                callback(false)
            }
        }
    }
}
