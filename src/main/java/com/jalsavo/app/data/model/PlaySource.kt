/*
 * One Gson-parsed playback line with its episodes and optional player info, labelled by
 * displayName.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class PlaySource(
    val source: String = "",
    val note: String = "",
    val episodes: List<Episode> = emptyList(),
    @SerializedName("player_info") val playerInfo: PlayerInfo? = null,
    /** 弹幕权重；无权重时为 -1 */
    @SerializedName("danmaku_rank") val danmakuRank: Int = -1,
) {
    /** 展示名：播放器名优先，其次备注，再次标识，否则按序号生成 */
    fun displayName(index: Int): String {
        // Blank values are skipped before trimming, so whitespace-only text falls through to the
        // next field.
        val show = playerInfo?.show
            ?.takeIf { it.isNotBlank() }
            ?.trim()
        if (show != null) return show
        val n = note.takeIf { it.isNotBlank() }?.trim()
        if (n != null) return n
        // When show, note and source are all blank, index 2 gives 线路3; negative indexes still give
        // 线路1.
        return source.takeIf { it.isNotBlank() }?.trim()
            ?: "线路${index.coerceAtLeast(0) + 1}"
    }
}
