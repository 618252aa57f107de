package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 签到状态
 */
data class SigninStatus(
    @SerializedName("signed_today") val signedToday: Boolean = false,
    @SerializedName("continuous_days") val continuousDays: Int = 0,
    @SerializedName("today_points") val todayPoints: Int = 0,
    @SerializedName("month_calendar") val monthCalendar: List<Int> = emptyList(),
    @SerializedName("signin_enabled") val signinEnabled: Boolean = true
)
