/*
 * Gson-parsed playback result; absent fields keep their defaults, so type falls back to video and
 * engine to exo.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class ParseResult(
    val url: String = "",
    @SerializedName("proxy_url")    val proxyUrl: String = "",
    val type: String = "video",
    val msg: String? = null,
    @SerializedName("player_engine") val playerEngine: String = "exo",
)
