/*
 * Holds an update-check response: Gson maps each snake_case JSON key onto a camelCase property.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON leave false or an empty string.
 */
data class UpdateInfo(
    @SerializedName("has_update")
    val hasUpdate: Boolean = false,
    @SerializedName("new_version")
    val newVersion: String = "",
    @SerializedName("version_name")
    val versionName: String = "",
    @SerializedName("update_log")
    val updateLog: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("download_url")
    val downloadUrl: String = "",
    @SerializedName("sha256")
    val sha256: String = "",
    @SerializedName("update_mode")
    val updateMode: String = "",
    @SerializedName("is_force")
    val isForce: Boolean = false
)
