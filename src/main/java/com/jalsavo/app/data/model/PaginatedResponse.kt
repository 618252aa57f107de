/*
 * Holds one page of Gson-parsed items; snake_case keys map through SerializedName, and absent
 * fields keep their defaults.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class PaginatedResponse<T>(
    val list: List<T> = emptyList(),
    val page: Int = 1,
    @SerializedName("page_size")  val pageSize: Int = 20,
    val total: Long = 0L,
    @SerializedName("total_pages") val totalPages: Int = 0,
)
