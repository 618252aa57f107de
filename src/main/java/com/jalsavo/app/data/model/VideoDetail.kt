package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * videos/detail/{vod_id}: the Video fields plus the director and the play sources with their
 * episodes. playSources is empty, never null, when the key is missing.
 */
data class VideoDetail(
    @SerializedName("vod_id") val vodId: Int = 0,
    @SerializedName("vod_name") val vodName: String = "",
    @SerializedName("vod_pic") val vodPic: String? = null,
    @SerializedName("vod_remarks") val vodRemarks: String? = null,
    @SerializedName("vod_year") val vodYear: String? = null,
    @SerializedName("vod_area") val vodArea: String? = null,
    @SerializedName("vod_score") val vodScore: String? = null,
    @SerializedName("vod_class") val vodClass: String? = null,
    @SerializedName("vod_content") val vodContent: String? = null,
    @SerializedName("vod_actor") val vodActor: String? = null,
    @SerializedName("vod_director") val vodDirector: String? = null,
    @SerializedName("type_id") val typeId: Int? = null,
    @SerializedName("type_name") val typeName: String? = null,
    @SerializedName("play_sources") val playSources: List<PlaySource> = emptyList(),
)
