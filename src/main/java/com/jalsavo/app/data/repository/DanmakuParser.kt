/*
 * Turns raw danmaku rows into DanmakuItem objects, skipping any row that has no text, contains a
 * blocked word, or has no usable time. Color parsing is handed to the repository.
 */
package com.jalsavo.app.data.repository

import com.jalsavo.app.data.model.DanmakuItem

/**
 * 将 `[time, ?, color, ?, text, ?, ?, size]` 形式的行转换为 [DanmakuItem]，并按时间排序。
 * @param blockWords 非空时，弹幕文本包含任意关键词（忽略大小写）则丢弃。
 * @param density 字号像素值除以该值后限制在 30–40 之间；无有效字号时取 34。
 */
internal fun parseDanmakuItems(
    raw: List<List<Any>>,
    blockWords: List<String>,
    videoRepository: VideoRepository,
    density: Float,
): ArrayList<DanmakuItem> {
    val out = ArrayList<DanmakuItem>(raw.size)
    for (parts in raw) {
        if (parts.isEmpty()) continue
        // A row shorter than five entries has no text and is skipped.
        val text = parts.getOrNull(4)?.toString()?.trim() ?: continue
        if (text.isBlank()) continue
        if (blockWords.isNotEmpty() && blockWords.any { text.contains(it, ignoreCase = true) }) continue
        // The time in seconds may be a number or a numeric string; anything else skips the row.
        val timeSec = parts[0].let { v ->
            when (v) {
                is Number -> v.toDouble()
                is String -> v.toDoubleOrNull()
                else -> null
            }
        } ?: continue
        if (timeSec < 0) continue
        val color = videoRepository.parseDanmakuColor(parts.getOrNull(2)?.toString())
        // Strips a "px" suffix, so "72px" becomes 72; with density 2 that gives 36, while 40 gives
        // 20, raised to 30.
        val sizePx = parts.getOrNull(7)?.toString()?.replace("px", "")?.trim()?.toFloatOrNull()
        val textSizeSp = if (sizePx != null && sizePx > 0f) {
            (sizePx / density).coerceIn(30f, 40f)
        } else {
            34f
        }
        out.add(
            DanmakuItem(
                timeMs = (timeSec * 1000).toLong().coerceAtLeast(0),
                color = color,
                text = text.ifBlank { "" },
                textSizeSp = textSizeSp,
            ),
        )
    }
    // sortBy is stable, so items with equal times keep their input order.
    if (out.size > 1) {
        out.sortBy { it.timeMs }
    }
    return out
}
