// Stand-in for the UPnPCast library's public DLNACast (com.yinnho.upnpcast, not served): the types
// and calls the app uses, handed on to the project's copy of the library core, app.cast.CoreManager.
package com.yinnho.upnpcast

import android.content.Context
import app.cast.CoreManager
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object DLNACast {
    data class Device(val id: String, val name: String, val address: String, val isTV: Boolean)

    enum class PlaybackState { IDLE, PLAYING }

    data class State(
        val isConnected: Boolean,
        val currentDevice: Device?,
        val playbackState: PlaybackState,
        val volume: Int,
        val isMuted: Boolean
    )

    fun init(context: Context) = CoreManager.initialize(context)

    suspend fun search(timeout: Long): List<Device> {
        var found = emptyList<Device>()
        CoreManager.searchDevices(timeout) { found = it }
        // CoreManager hands out the final list on the main thread when the timeout ends; waiting
        // there as long returns after it.
        withContext(Dispatchers.Main) { delay(timeout) }
        return found
    }

    suspend fun castToDevice(device: Device, url: String, title: String): Boolean =
        suspendCancellableCoroutine { cont -> CoreManager.playOnDevice(device, url, title) { cont.resume(it) } }

    suspend fun play(): Boolean = CoreManager.sendControl("play", null)

    suspend fun pause(): Boolean = CoreManager.sendControl("pause", null)

    suspend fun stop(): Boolean = CoreManager.sendControl("stop", null)
}
