/*
 * Avatar entry whose image_url JSON key maps to imageUrl through Gson.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class Avatar(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("image_url") val imageUrl: String = "",
)
