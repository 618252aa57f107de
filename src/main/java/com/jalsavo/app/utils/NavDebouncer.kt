/*
 * Rate-limits navigation per key by recording the last accepted time on the monotonic
 * elapsedRealtime clock, with all access under one lock.
 */
package com.jalsavo.app.utils

object NavDebouncer {
    private val lastNavAt = HashMap<String, Long>()
    private const val DEFAULT_WINDOW_MS = 800L

    fun shouldNavigate(key: String, windowMs: Long = DEFAULT_WINDOW_MS): Boolean {
        val now = android.os.SystemClock.elapsedRealtime()
        synchronized(lastNavAt) {
            val last = lastNavAt[key]
            // E.g. with the 800 ms default, calls at 0 and 500 ms return true and then false. A
            // rejected call doesn't restart the window.
            if (last != null && now - last < windowMs) return false
            lastNavAt[key] = now
            // 记录过多时清掉已过窗口期的条目
            if (lastNavAt.size > 64) {
                val it = lastNavAt.entries.iterator()
                while (it.hasNext()) {
                    val v = it.next().value
                    if (now - v >= windowMs) it.remove()
                }
            }
            return true
        }
    }
}
