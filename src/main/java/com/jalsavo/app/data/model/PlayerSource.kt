/*
 * Describes one playback source as Gson reads it from snake_case JSON keys, and every field has a
 * default that stands in when a response leaves the key out.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class PlayerSource(
    val id: Int = 0,
    @SerializedName("source_code") val sourceCode: String = "",
    @SerializedName("display_name") val displayName: String = "",
    @SerializedName("parse_url") val parseUrl: String = "",
    @SerializedName("backup_parse_urls") val backupParseUrls: String = "",
    val headers: String = "",
    @SerializedName("use_load_balance") val useLoadBalance: Boolean = false,
    val timeout: Int = 3,
    @SerializedName("player_type") val playerType: String? = null,
    val description: String? = null,
    @SerializedName("sort_order") val sortOrder: Int = 0,
    val access_level: String = "free"
)
