/*
 * Forwards each call straight to UPnPCast's DLNACast and keeps no state of its own. The control
 * calls return DLNACast's Boolean result unchanged.
 */
package com.jalsavo.app.player

import android.content.Context
import com.yinnho.upnpcast.DLNACast

// DLNA 投屏：CastActivity 通过 UPnPCast 的 DLNACast 搜索设备、投屏并控制播放
object DlnaCastPlayer {
    fun initialize(context: Context) = DLNACast.init(context)

    /**
     * The context is not passed on; only the timeout reaches DLNACast.search.
     */
    suspend fun searchDevices(context: Context, timeoutMs: Long): List<DLNACast.Device> = DLNACast.search(timeoutMs)

    suspend fun castToDevice(device: DLNACast.Device, url: String, title: String): Boolean =
        DLNACast.castToDevice(device, url, title)

    suspend fun play(): Boolean = DLNACast.play()

    suspend fun pause(): Boolean = DLNACast.pause()

    suspend fun stop(): Boolean = DLNACast.stop()
}
