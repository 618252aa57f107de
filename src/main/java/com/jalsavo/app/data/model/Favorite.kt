/*
 * Carries one favorited video entry that Gson fills from snake_case JSON keys such as vod_id.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Keys absent from the JSON leave vodId at 0 and the text fields null.
 */
data class Favorite(
    @SerializedName("vod_id") val vodId: Int = 0,
    @SerializedName("vod_name") val vodName: String? = null,
    @SerializedName("vod_pic") val vodPic: String? = null,
    @SerializedName("created_at") val createdAt: String? = null
)
