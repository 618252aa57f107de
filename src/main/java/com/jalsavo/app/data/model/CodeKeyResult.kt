/*
 * Holds a success flag and message, plus an optional new level and expiry that stay null when the
 * JSON omits them.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class CodeKeyResult(
    val success: Boolean = false,
    val message: String = "",
    @SerializedName("new_level") val newLevel: Int? = null,
    @SerializedName("new_expire") val newExpire: String? = null
)
