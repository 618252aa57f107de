/*
 * Holds one page of comments with its paging counters; SerializedName maps the snake_case JSON
 * keys to these fields.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class CommentListResponse(
    val list: List<Comment> = emptyList(),
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
    val total: Long = 0,
    @SerializedName("total_pages") val totalPages: Int = 0,
    @SerializedName("comment_total") val commentTotal: Long = 0
)
