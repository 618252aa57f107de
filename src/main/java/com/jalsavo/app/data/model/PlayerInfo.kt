package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/** 线路播放器信息（对应服务端 player_info） */
data class PlayerInfo(
    val show: String = "",
    val parse: String = "",
    @SerializedName("parse_type") val parseType: Int = 0,
    @SerializedName("server_parse") val serverParse: Int = 2,
    @SerializedName("link_features") val linkFeatures: List<String>? = null,
    @SerializedName("user_agent") val userAgent: String = "",
    val headers: Map<String, String>? = null,
    /** 播放引擎，默认 exo */
    @SerializedName("player_engine") val playerEngine: String = "exo",
    val sort: Int = 0,
)
