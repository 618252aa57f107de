/*
 * Shortens an episode name to a button label by dropping text after '$' and before "://", keeping
 * date-like names whole, and otherwise keeping the leading number plus any trailing text.
 */
package com.jalsavo.app.utils

/**
 * 集数标签规整：把每集 name 统一成短标签用于分集按钮。
 */
object EpisodeLabel {

    /** 形如 "05-01 / 24-10-27" 的日期分集，原样展示不强行加"集" */
    private val DATE_RE = Regex("""\d+[-/]\d+""")

    /** 取首个数字，前缀可选"第"，后缀可选"集" */
    private val LABEL_RE = Regex("""^(?:第)?\s*(\d+)\s*集?\s*(.*)$""")

    fun format(name: String, index: Int): String {
        // 去掉 '$' 之后的部分以及 "://" 之前的部分
        val s = name.substringBefore('$').substringAfter("://").trim()
        // Falls back to the 1-based position.
        if (s.isEmpty()) return "${index + 1}"
        if (DATE_RE.containsMatchIn(s)) return s
        // Example: "第3集 上" becomes "3上"; names that do not start with a number are returned
        // unchanged.
        val m = LABEL_RE.find(s) ?: return s
        val num = m.groupValues[1]
        val suffix = m.groupValues[2].trim()

        return if (suffix.isNotEmpty()) "$num$suffix" else num
    }
}
