/*
 * Models one comment with its replies nested as more Comment objects, so a thread parses as one
 * tree.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class Comment(
    val id: Long = 0,
    @SerializedName("vod_id") val vodId: Int = 0,
    @SerializedName("parent_id") val parentId: Long = 0,
    @SerializedName("user_id") val userId: Int = 0,
    val username: String = "",
    val avatar: String? = null,
    val content: String = "",
    @SerializedName("reply_to_username") val replyToUsername: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("reply_count") val replyCount: Int = 0,
    val replies: List<Comment> = emptyList(),
)
