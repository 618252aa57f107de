/*
 * Maps the snake_case type_id, type_name, type_pid and type_sort JSON keys onto camelCase
 * properties, each zero or empty when absent.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class Category(
    @SerializedName("type_id") val typeId: Int = 0,
    @SerializedName("type_name") val typeName: String = "",
    @SerializedName("type_pid") val typePid: Int = 0,
    @SerializedName("type_sort") val typeSort: Int = 0,
)
