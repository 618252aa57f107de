/*
 * Carries a captcha generation response: an id, two image strings, and the width and height of
 * each image.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so JSON keys that are missing keep these values.
 */
data class CaptchaGenResult(
    @SerializedName("id") val id: String = "",
    @SerializedName("background_image") val backgroundImage: String = "",
    @SerializedName("template_image") val templateImage: String = "",
    @SerializedName("background_image_width") val backgroundImageWidth: Int = 0,
    @SerializedName("background_image_height") val backgroundImageHeight: Int = 0,
    @SerializedName("template_image_width") val templateImageWidth: Int = 0,
    @SerializedName("template_image_height") val templateImageHeight: Int = 0,
)
