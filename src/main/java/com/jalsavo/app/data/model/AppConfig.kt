/*
 * Holds app-wide settings read from JSON with Gson, where SerializedName maps each snake_case key
 * to a Kotlin property. Feature switches are integers rather than booleans, and every field has a
 * default.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The notice and sign-in switches default to 1, while force-login and short-drama default to 0.
 * The session key and both jpys fields are nullable, so an absent value differs from an empty
 * string. The default share template carries {name} and {ep} placeholders.
 */
data class AppConfig(
    @SerializedName("force_login") val forceLogin: Int = 0,
    @SerializedName("notice_enabled") val noticeEnabled: Int = 1,
    @SerializedName("signin_enabled") val signinEnabled: Int = 1,
    @SerializedName("jiexi_url") val jiexiUrl: String = "",
    @SerializedName("danmaku_base_url") val danmakuBaseUrl: String = "",
    @SerializedName("danmaku_source_priority") val danmakuSourcePriority: String = "",
    @SerializedName("danmaku_block_words") val danmakuBlockWords: String = "",
    @SerializedName("share_template") val shareTemplate: String = "我在四叶草观看《{name}》{ep}，推荐给你！",
    @SerializedName("contact_email") val contactEmail: String = "",
    @SerializedName("contact_qq") val contactQq: String = "",
    @SerializedName("contact_wechat") val contactWechat: String = "",
    @SerializedName("contact_phone") val contactPhone: String = "",
    @SerializedName("session_key") val sessionKey: String? = null,
    @SerializedName("short_drama_enabled") val shortDramaEnabled: Int = 0,
    @SerializedName("short_drama_type_id") val shortDramaTypeId: Int = 0,
    @SerializedName("short_drama_page_size") val shortDramaPageSize: Int = 10,
    @SerializedName("jpys_base") val jpysBase: String? = null,
    @SerializedName("jpys_key") val jpysKey: String? = null,
)
