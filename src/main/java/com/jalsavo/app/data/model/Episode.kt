/*
 * Describes one playable episode; Gson reads parseApiUrl from the parse_api_url JSON key.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class Episode(
    val name: String = "",
    val url: String = "",
    val token: String = "",
    @SerializedName("parse_api_url") val parseApiUrl: String = ""
)
