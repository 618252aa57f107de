/*
 * Describes a notice that may be absent: hasNotice defaults to false, and Gson maps show_freq into
 * displayFreq, whose default is always.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class NoticeInfo(
    @SerializedName("has_notice")
    val hasNotice: Boolean = false,
    @SerializedName("notice_id")
    val noticeId: Long = 0,
    @SerializedName("notice_title")
    val noticeTitle: String = "",
    @SerializedName("notice_content")
    val noticeContent: String = "",
    @SerializedName("show_freq")
    val displayFreq: String = "always",
    @SerializedName("is_force")
    val isForce: Boolean = false
)
