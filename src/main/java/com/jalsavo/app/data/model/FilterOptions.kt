package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

// ===== Filter Options =====
data class FilterOptions(
    @SerializedName("type_id") val typeId: Int? = null,
    val years: List<String> = emptyList(),
    val areas: List<String> = emptyList(),
    val langs: List<String> = emptyList(),
    val classes: List<String> = emptyList()
)
