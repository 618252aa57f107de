/*
 * Holds one watch-history entry read through Gson, where @SerializedName maps the snake_case keys
 * and episode, progress and isDrama match their Kotlin names.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class History(
    @SerializedName("vod_id")
    val vodId: Int = 0,
    @SerializedName("vod_name")
    val vodName: String? = null,
    @SerializedName("vod_pic")
    val vodPic: String? = null,
    val episode: Int = 0,
    val progress: Long = 0L,
    @SerializedName("watched_at")
    val watchedAt: String? = null,
    val isDrama: Boolean = false
)
