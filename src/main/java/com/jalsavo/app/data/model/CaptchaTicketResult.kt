/*
 * Wraps one ticket string read by Gson, which stays empty if the key is absent.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class CaptchaTicketResult(
    @SerializedName("ticket") val ticket: String = ""
)
