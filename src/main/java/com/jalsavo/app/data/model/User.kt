/*
 * Describes a user account for Gson; unannotated properties match JSON keys by exact name.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * avatar, phone and vipExpire are nullable and default to null, unlike the empty-string fields.
 */
data class User(
    val id: Int = 0,
    val uid: String = "",
    val username: String = "",
    val nickname: String = "",
    val avatar: String? = null,
    val phone: String? = null,
    val level: Int = 0,
    @SerializedName("vip_expire")
    val vipExpire: String? = null,
    @SerializedName("is_vip")
    val isVip: Boolean = false,
    @SerializedName("is_permanent_vip")
    val isPermanentVip: Boolean = false,
    val points: Int = 0,
    val balance: Double = 0.0
)
