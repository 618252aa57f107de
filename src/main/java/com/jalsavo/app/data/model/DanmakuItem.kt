/*
 * One timed overlay comment with color, text and size in sp.
 */
package com.jalsavo.app.data.model

data class DanmakuItem(
    val timeMs: Long = 0,
    val color: Int = -1,
    val text: String = "",
    val textSizeSp: Float = 15f
)
