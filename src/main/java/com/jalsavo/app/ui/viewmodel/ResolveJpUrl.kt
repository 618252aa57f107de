/*
 * Resolves the current play URL with PlayResolver and, unless the state is null or a newer request
 * changed resolveGeneration, stores it as both play and download URL or clears both with an error.
 */
package com.jalsavo.app.ui.viewmodel

import com.jalsavo.app.player.PlayResolver

// 直接解析当前播放地址
internal suspend fun PlayerViewModel.resolveJpUrl(url: String, gen: Int, sourceEngine: String) {
    val result = PlayResolver.resolve(url)
    val cur = this._state.value ?: return
    // 已有更新的解析请求,丢弃本次结果
    if (gen != resolveGeneration) return
    if (result.success) {
        this._state.value = cur.copy(
            resolvedUrl = result.url,
            downloadUrl = result.url,
            playerEngine = sourceEngine,
            isResolving = false,
            error = null
        )
    } else {
        this._state.value = cur.copy(
            resolvedUrl = null,
            downloadUrl = null,
            isResolving = false,
            error = result.message.orEmpty().ifBlank { "解析失败，可切换播放源或重试" }
        )
    }
}
