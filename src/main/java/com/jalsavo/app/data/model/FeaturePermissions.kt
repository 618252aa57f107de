/*
 * Groups per-feature access flags, each a FeaturePerm of guest, free and vip booleans, read by
 * Gson from keys like screen_cast.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * A feature missing from the JSON gets FeaturePerm(), so all three flags are true.
 */
data class FeaturePermissions(
    val download: FeaturePerm = FeaturePerm(),
    @SerializedName("screen_cast") val screenCast: FeaturePerm = FeaturePerm(),
    @SerializedName("picture_in_picture") val pictureInPicture: FeaturePerm = FeaturePerm(),
    val favorite: FeaturePerm = FeaturePerm(),
    @SerializedName("danmaku_show") val danmakuShow: FeaturePerm = FeaturePerm(),
    @SerializedName("speed_control") val speedControl: FeaturePerm = FeaturePerm()
)
