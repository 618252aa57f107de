package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 开屏页信息
 */
data class SplashInfo(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("image_url") val imageUrl: String = "",
    @SerializedName("link_url") val linkUrl: String = "",
    @SerializedName("duration") val duration: Int = 3,
    @SerializedName("version") val version: Int = 0
)
