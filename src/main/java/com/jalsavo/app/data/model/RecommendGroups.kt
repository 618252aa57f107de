/*
 * Wraps the JSON object whose groups array holds the recommendation groups, empty when absent.
 */
package com.jalsavo.app.data.model

import com.google.gson.annotations.SerializedName

data class RecommendGroups(
    @SerializedName("groups") val groups: List<RecommendGroup> = emptyList()
)
