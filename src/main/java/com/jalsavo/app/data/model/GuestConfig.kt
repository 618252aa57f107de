package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

// ===== Guest Config =====
data class GuestConfig(
    val enabled: Boolean = false,
    @SerializedName("free_count") val freeCount: Int = 3,
    @SerializedName("unlock_ads") val unlockAds: Int = 1,
    @SerializedName("unlock_views") val unlockViews: Int = 5,
    @SerializedName("unlock_minutes") val unlockMinutes: Int = 60,
    @SerializedName("show_vip_card") val showVipCard: Boolean = false,
    @SerializedName("show_invite_card") val showInviteCard: Boolean = true,
    @SerializedName("show_detail_vip_card") val showDetailVipCard: Boolean = true
)
