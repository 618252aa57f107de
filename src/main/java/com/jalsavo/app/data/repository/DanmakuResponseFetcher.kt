/*
 * Downloads a danmaku JSON document with a fixed mobile browser User-Agent through the
 * repository's shared parse client, and decodes it with the repository's Gson.
 */
package com.jalsavo.app.data.repository

import com.jalsavo.app.data.model.DanmakuResponse
import okhttp3.Request

internal fun fetchDanmakuResponse(
    url: String,
    videoRepository: VideoRepository,
): DanmakuResponse? {
    val request = Request.Builder()
        .url(url)
        .header(
            "User-Agent",
            "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36",
        )
        .build()
    // Network errors from execute reach the caller, while a non-success status or a missing body
    // returns null.
    videoRepository.parseClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) return null
        val json = response.body?.string() ?: return null
        return videoRepository.gson.fromJson(json, DanmakuResponse::class.java)
    }
}
