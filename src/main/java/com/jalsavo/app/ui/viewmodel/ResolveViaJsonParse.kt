/*
 * Resolves an episode's play URL on the server or the client and writes the result into player
 * state. A result whose gen no longer matches resolveGeneration is dropped. A VIP exception marks
 * every source as failed. Other failures either show an error or, while auto-switching, mark the
 * current source failed and move to the next.
 */
package com.jalsavo.app.ui.viewmodel

import android.util.Log
import com.jalsavo.app.data.model.Episode
import com.jalsavo.app.data.model.PlayerInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

internal suspend fun PlayerViewModel.resolveViaJsonParse(
    sourceEngine: String,
    info: PlayerInfo,
    url: String,
    episode: Episode,
    gen: Int
) {
    val (playUrl, engine) = try {
        // A serverParse of 1 uses the parse endpoint with the episode token; any other value
        // resolves on the client.
        if (info.serverParse == 1) {
            resolveViaServer(info.parse, url, episode.token)
        } else {
            resolveViaClient(info, episode)
        }
    } catch (e: VipRequiredException) {
        // VIP 专属内容:进入付费墙
        val cur = this._state.value ?: return
        this._state.value = cur.copy(
            resolvedUrl = null,
            downloadUrl = null,
            playerEngine = sourceEngine,
            isResolving = false,
            error = e.message,
            isAutoSwitchingSource = false,
            allSourcesFailed = true
        )
        return
    } catch (e: Throwable) {
        // Cancellation is rethrown; other errors become a null URL with the original source
        // engine.
        if (e is CancellationException) throw e
        // 解析异常:不阻断（下方仍走自动换源）
        Log.e("PlayerVM", "解析异常", e)
        null to sourceEngine
    }

    val cur = this._state.value ?: return
    // 已有更新的解析请求,丢弃本次结果
    if (gen != resolveGeneration) return
    if (playUrl != null) {
        this._state.value = cur.copy(
            resolvedUrl = playUrl,
            downloadUrl = playUrl,
            playerEngine = engine,
            isResolving = false,
            error = null,
            isAutoSwitchingSource = false,
            failedSourceIndices = emptySet(),
            allSourcesFailed = false
        )
        return
    }
    // Without auto-switching, the error is shown and no other source is tried.
    if (!cur.isAutoSwitchingSource) {
        this._state.value = cur.copy(
            resolvedUrl = null,
            downloadUrl = null,
            playerEngine = engine,
            isResolving = false,
            error = "解析失败: 接口不可用或该资源不支持, 可切换播放源或更换后台解析接口",
            allSourcesFailed = cur.allSourcesFailed
        )
        return
    }
    // 自动换源中:稍候标记当前源失败并切换下一个
    try {
        delay(800L)
        // Checked again because a newer request may have started during the 800 ms wait.
        if (gen != resolveGeneration) return
        markSourceFailedAndSwitch()
    } catch (e: Throwable) {
        if (e is CancellationException) throw e
        Log.e("PlayerVM", "自动换源异常", e)
        val state = this._state.value ?: return
        this._state.value = state.copy(
            isResolving = false,
            error = "所有播放源暂不可用，请稍后再试",
            isAutoSwitchingSource = false,
            allSourcesFailed = true
        )
    }
}
