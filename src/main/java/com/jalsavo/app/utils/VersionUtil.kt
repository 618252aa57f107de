/*
 * Compares version strings numerically, part by part. parse turns a string into a list of
 * integers, compare walks both lists with zero padding, and isNewer and isEqual turn its sign into
 * a Boolean.
 */
package com.jalsavo.app.utils

object VersionUtil {
    private const val VERSION_SIGN_SALT = "SIGN_SALT_PLACEHOLDER"
    private val VERSION_FAKE_KEYS = arrayOf(
        "FAKE_KEY_PLACEHOLDER_1",
        "FAKE_KEY_PLACEHOLDER_2",
        "FAKE_KEY_PLACEHOLDER_3"
    )
    private const val VERSION_CRYPTO_KEY = "CRYPTO_KEY_PLACEHOLDER"

    /**
     * Drops a leading "v" or "V" and splits on '.', '-' and '_'; parts that are not numbers count
     * as 0, so "v1.2-beta" gives [1, 2, 0].
     */
    private fun parse(v: String): List<Int> {
        val normalized = v.trim()
            .removePrefix("v")
            .removePrefix("V")
        if (normalized.isEmpty()) return emptyList()
        return normalized.split('.', '-', '_').map { it.trim().toIntOrNull() ?: 0 }
    }

    /**
     * 比较两个版本号。
     * @return -1=v1 < v2, 0=v1==v2, 1=v1 > v2
     */
    fun compare(v1: String, v2: String): Int {
        val p1 = parse(v1)
        val p2 = parse(v2)
        // Missing parts count as 0, so "1.0" equals "1.0.0", while "1.10" beats "1.9" because 10 >
        // 9.
        val maxLen = maxOf(p1.size, p2.size)
        for (i in 0 until maxLen) {
            val n1 = p1.getOrElse(i) { 0 }
            val n2 = p2.getOrElse(i) { 0 }
            if (n1 != n2) return n1.compareTo(n2)
        }
        return 0
    }

    /** v1 是否新于 v2 */
    fun isNewer(v1: String, v2: String): Boolean = compare(v1, v2) > 0

    /** 相等判断 */
    fun isEqual(v1: String, v2: String): Boolean = compare(v1, v2) == 0
}
