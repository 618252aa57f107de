/*
 * Holds one named, titled group of recommended videos mapped by Gson.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * An omitted videos key leaves an empty list.
 */
data class RecommendGroup(
    @SerializedName("name") val name: String = "",
    @SerializedName("title") val title: String = "",
    val type: Int = 0,
    val videos: List<Video> = emptyList()
)
