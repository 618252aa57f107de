/*
 * Fetches a parse endpoint's response as text through the repository's parse client, throwing
 * rather than returning null when it fails.
 */
package com.jalsavo.app.data.repository

import okhttp3.Request

internal fun fetchParseBody(fullUrl: String, userAgent: String, videoRepository: VideoRepository): String {
    val request = Request.Builder()
        .url(fullUrl)
        .header(
            "User-Agent",
            userAgent.ifBlank {
                "Mozilla/5.0 (Linux; Android 12) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
            },
        )
        .build()
    videoRepository.parseClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) {
            // The HTTP status code is kept in the error message.
            throw RuntimeException("解析接口请求失败: HTTP ${response.code}")
        }
        return response.body?.string() ?: throw RuntimeException("解析接口无响应")
    }
}
