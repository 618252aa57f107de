/*
 * Process-wide holder, reached through instance, for the parsing base URL, the key and a suspend
 * handler that checkAvailability runs. The fields are volatile, so a write from one thread is
 * visible to readers on other threads.
 */
package com.jalsavo.app.player

import android.content.Context

/**
 * 金牌(jpys)解析配置：VideoRepository 拉取 app/config 后写入 jpys_base / jpys_key，
 * PlayResolver 读取；鉴权失败时 checkAvailability 交由注册的处理器重新拉取配置。
 */
class ServerConfig private constructor() {
    @Volatile var baseUrl: String = ""
        private set
    @Volatile var apiKey: String = ""
        private set
    @Volatile private var handler: (suspend () -> Boolean)? = null

    fun setHandler(block: suspend () -> Boolean) {
        handler = block
    }

    fun saveConfig(context: Context, base: String?, key: String?) {
        // Null becomes empty, and surrounding spaces and trailing slashes are removed, so "
        // host/api// " is stored as "host/api".
        baseUrl = base.orEmpty().trim().trimEnd('/')
        apiKey = key.orEmpty().trim()
    }

    /**
     * With no handler registered, this reports false.
     */
    suspend fun checkAvailability(): Boolean = handler?.invoke() ?: false

    companion object {
        val instance = ServerConfig()
    }
}
