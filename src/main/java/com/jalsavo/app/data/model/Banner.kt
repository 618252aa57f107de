/*
 * Banner item read from snake_case JSON keys with Gson. linkType defaults to "video", title is its
 * only nullable field, and sort defaults to 0.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class Banner(
    val id: Int = 0,
    val title: String? = null,
    val image: String = "",
    @SerializedName("link_type") val linkType: String = "video",
    @SerializedName("link_url") val linkUrl: String = "",
    @SerializedName("vod_id") val vodId: Int = 0,
    val sort: Int = 0,
)
