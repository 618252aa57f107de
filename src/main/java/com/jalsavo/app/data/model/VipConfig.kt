/*
 * Holds flags, counts and display texts read from JSON, with each property bound to a snake_case
 * key through Gson's SerializedName annotation; the class has no logic of its own and only carries
 * these values to the code that reads them.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * which Gson can use so that any key missing from the JSON keeps the default given here, such as 6
 * for ad_gift_hours or 60 for ad_interval_min.
 */
data class VipConfig(
    @SerializedName("tv_only_play") val tvOnlyPlay: Boolean = false,
    @SerializedName("reg_gift_hours") val regGiftHours: Int = -1,
    @SerializedName("ad_gift_hours") val adGiftHours: Int = 6,
    @SerializedName("allow_register") val allowRegister: Boolean = true,
    @SerializedName("register_closed_msg") val registerClosedMsg: String = "当前已关闭注册",
    @SerializedName("miniprogram_claim_vip") val miniprogramClaimVip: Boolean = false,
    @SerializedName("miniprogram_claim_title") val miniprogramClaimTitle: String = "会员已到期",
    @SerializedName("miniprogram_claim_subtitle") val miniprogramClaimSubtitle: String = "前往微信小程序领取会员后继续观看",
    @SerializedName("miniprogram_claim_btn_text") val miniprogramClaimBtnText: String = "我知道了",
    @SerializedName("miniprogram_claim_qrcode_url") val miniprogramClaimQrcodeUrl: String = "",
    @SerializedName("miniprogram_claim_overlay_title") val miniprogramClaimOverlayTitle: String = "会员已到期",
    @SerializedName("miniprogram_claim_overlay_subtitle") val miniprogramClaimOverlaySubtitle: String = "前往微信小程序领取会员后继续观看",
    @SerializedName("miniprogram_claim_overlay_btn_text") val miniprogramClaimOverlayBtnText: String = "微信领取会员",
    @SerializedName("ad_interval_min") val adIntervalMin: Int = 60,
    @SerializedName("daily_ad_limit") val dailyAdLimit: Int = 0,
    @SerializedName("daily_register_limit") val dailyRegisterLimit: Int = 3,
    @SerializedName("register_limit_days") val registerLimitDays: Int = 1,
    @SerializedName("captcha_enabled") val captchaEnabled: Boolean = false,
    @SerializedName("tv_allow_register") val tvAllowRegister: Boolean = false,
)
