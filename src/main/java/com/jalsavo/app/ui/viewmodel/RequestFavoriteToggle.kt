/*
 * Adds or removes a video favorite through the user repository and flips the favorite flag only on
 * a code-200 reply; otherwise it posts a toast.
 */
package com.jalsavo.app.ui.viewmodel

import com.jalsavo.app.data.model.VideoDetail

internal suspend fun PlayerViewModel.requestFavoriteToggle(
    currentlyFav: Boolean,
    detail: VideoDetail
) {
    try {
        val resp = if (currentlyFav) {
            this.userRepository.removeFavorite(detail.vodId).getOrNull()
        } else {
            this.userRepository.addFavorite(detail.vodId, detail.vodName, detail.vodPic.orEmpty()).getOrNull()
        }
        // A null response fails this check, and its null message falls back to the generic failure
        // toast.
        if (resp?.code == 200) {
            this._isFavorite.value = !currentlyFav
        } else {
            this._toast.value = resp?.message?.takeIf { it.isNotBlank() } ?: "操作失败"
        }
    } catch (e: Throwable) {
        this._toast.value = "网络异常, 请稍后再试"
    }
}
