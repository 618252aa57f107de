/*
 * Stores one CategoryPageState per string key together with the time it was put. getFresh hands a
 * state back only while it is under five minutes old, and put replaces any earlier entry for that
 * key.
 */
package com.jalsavo.app.ui.viewmodel

import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 分类页状态的进程内缓存（单例），重建 ViewModel 时先展示缓存，过期后重新加载。
 */
@Singleton
class CategoryPageCache @Inject constructor() {

    private class Entry(val state: CategoryPageState, val savedAt: Long)

    private val entries = ConcurrentHashMap<String, Entry>()

    /** 未过期的缓存状态；不存在或已过期返回 null */
    fun getFresh(key: String): CategoryPageState? {
        val e = entries[key] ?: return null
        return e.state.takeIf { System.currentTimeMillis() - e.savedAt < TTL_MS }
    }

    fun put(key: String, state: CategoryPageState) {
        entries[key] = Entry(state, System.currentTimeMillis())
    }

    companion object {
        /**
         * 5 × 60 × 1000 = 300000 ms, compared against the age in getFresh with a strict less-than.
         */
        private const val TTL_MS = 5 * 60 * 1000L
    }
}
