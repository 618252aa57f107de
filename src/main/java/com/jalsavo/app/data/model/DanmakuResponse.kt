/*
 * Untyped reply; danmuku holds each entry as a raw list of values.
 */
package com.jalsavo.app.data.model

data class DanmakuResponse(
    val code: Any? = 0,
    val danum: Any? = 0,
    val danmuku: List<List<Any>>? = null
)
