package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 签到结果
 */
data class SigninResult(
    val success: Boolean = false,
    val message: String = "",
    val points: Int = 0,
    @SerializedName("continuous_days") val continuousDays: Int = 0
)
