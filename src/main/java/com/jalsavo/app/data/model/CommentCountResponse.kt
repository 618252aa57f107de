/*
 * Holds a single total count as a Long, which is zero when the key is absent.
 */
package com.jalsavo.app.data.model

data class CommentCountResponse(
    val total: Long = 0
)
