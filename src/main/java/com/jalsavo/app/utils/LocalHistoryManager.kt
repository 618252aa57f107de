/*
 * Keeps watch history and per-title playback state in the "jalsavo_prefs" SharedPreferences file.
 * The history is one JSON list of History under a single key, newest first, with at most 20
 * entries and one per vodId. Progress, duration and source index are separate keys built from a
 * prefix, the vodId and, for progress and duration, the episode. save and remove read the list
 * through getAll, rewrite all of it, and are @Synchronized against each other. remove and clear
 * also sweep the related per-title keys.
 */
package com.jalsavo.app.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalsavo.app.data.model.History

object LocalHistoryManager {
    private const val KEY_LOCAL_HISTORY = "local_history"
    private const val KEY_PROGRESS = "progress"
    private const val KEY_DURATION = "duration"
    private const val KEY_SOURCE = "source"
    // 每 vodId 独立播放源索引的 key 前缀
    private const val KEY_SOURCE_IDX = "source_vod"
    /**
     * Each save trims the list to this many entries, dropping the oldest.
     */
    private const val MAX_SIZE = 20

    private val gson = Gson()

    fun getLastEpisode(context: Context, vodId: Int): Int {
        // Non-positive ids and titles missing from the history both give episode 0.
        if (vodId <= 0) return 0
        return getAll(context).find { it.vodId == vodId }?.episode ?: 0
    }

    /**
     * 读该 vodId 上次播放的源索引, 不存在返回 -1
     * 各 vodId 独立存储, 不互相污染
     */
    fun getSource(context: Context, vodId: Int): Int {
        if (vodId <= 0) return -1
        // For vodId 42 the key is "source_vod_42".
        return context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .getInt("${KEY_SOURCE_IDX}_$vodId", -1)
    }

    /**
     * 写该 vodId 的播放源索引, 越界静默忽略
     */
    fun saveSource(context: Context, vodId: Int, sourceIdx: Int) {
        if (vodId <= 0 || sourceIdx < 0) return
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("${KEY_SOURCE_IDX}_$vodId", sourceIdx)
            .apply()
    }

    fun save(context: Context, vodId: Int, vodName: String, vodPic: String, episode: Int, source: Int = 0) {
        save(context, vodId, vodName, vodPic, episode, source, isDrama = false)
    }

    /**
     * 短剧历史写入口：走与看点相同的本地 History 列表（上限 20 / 去重置顶），
     * 但 isDrama=true。
     */
    fun saveDrama(context: Context, vodId: Int, vodName: String, vodPic: String, episode: Int, source: Int = 0) {
        save(context, vodId, vodName, vodPic, episode, source, isDrama = true)
    }

    /**
     * 保存播放进度, 避免前 5 秒无效写入
     *
     * - posMs < 5000ms 视为初次进入噪声, 不污染 SP
     * - vodId <= 0 静默忽略
     */
    fun saveProgress(context: Context, vodId: Int, episode: Int, posMs: Long, durationMs: Long = 0) {
        if (vodId <= 0) return
        if (posMs < 5000) return  // 前 5 秒噪声防护
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit().apply {
            // Keys are per vodId and episode, e.g. "progress_42_3". A duration of 0 or less leaves
            // any stored duration as it was.
            putLong("${KEY_PROGRESS}_${vodId}_$episode", posMs)
            if (durationMs > 0) putLong("${KEY_DURATION}_${vodId}_$episode", durationMs)
            apply()
        }
    }

    /**
     * Returns 0 when nothing was stored, which includes positions under 5 s that saveProgress
     * skips.
     */
    fun getProgress(context: Context, vodId: Int, episode: Int): Long {
        return context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .getLong("${KEY_PROGRESS}_${vodId}_$episode", 0L)
    }

    fun getDuration(context: Context, vodId: Int, episode: Int): Long {
        return context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .getLong("${KEY_DURATION}_${vodId}_$episode", 0L)
    }

    fun clearProgress(context: Context, vodId: Int, episode: Int) {
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE).edit()
            .remove("${KEY_PROGRESS}_${vodId}_$episode")
            .remove("${KEY_DURATION}_${vodId}_$episode")
            .apply()
    }

    /**
     * A missing key, malformed JSON or a JSON null all give an empty list instead of throwing. A
     * corrupt value therefore reads as an empty history until the next save overwrites it.
     */
    fun getAll(context: Context): List<History> {
        val json = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .getString(KEY_LOCAL_HISTORY, null) ?: return emptyList()
        val type = object : TypeToken<List<History>>() {}.type
        return try {
            gson.fromJson<List<History>>(json, type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * 默认上限 6 条；需要其他上限时请显式传 limit。
     */
    fun getRecent(context: Context, limit: Int = 6): List<History> {
        // take returns the whole list when it holds fewer than limit entries. limit must not be
        // negative, because take throws for a negative count.
        return getAll(context).take(limit)
    }

    @Synchronized
    fun remove(context: Context, vodId: Int) {
        if (vodId <= 0) return
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        // The filter drops every entry with this vodId, not just the first.
        val updated = getAll(context).filter { it.vodId != vodId }
        val editor = prefs.edit()
            .putString(KEY_LOCAL_HISTORY, gson.toJson(updated))
        // 同步清该 vodId 所有 episode 进度 + 源索引
        for (k in prefs.all.keys) {
            // The trailing underscore in the prefixes keeps vodId 4 from matching keys such as
            // "progress_42_1". The list rewrite and all key removals go out in the single apply
            // below.
            if (k.startsWith("${KEY_PROGRESS}_${vodId}_") ||
                k.startsWith("${KEY_DURATION}_${vodId}_") ||
                k.startsWith("${KEY_SOURCE}_${vodId}_") ||
                k == "${KEY_SOURCE_IDX}_$vodId"
            ) {
                editor.remove(k)
            }
        }
        editor.apply()
    }

    fun clear(context: Context) {
        val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        // The list is removed in its own apply. The sweep below then drops the progress, duration
        // and source index keys of every title.
        prefs.edit().remove(KEY_LOCAL_HISTORY).apply()
        // 同步清 per-vodId 进度 + 源索引
        val editor = prefs.edit()
        prefs.all.keys.forEach { k ->
            if (k.startsWith("${KEY_PROGRESS}_") || k.startsWith("${KEY_DURATION}_") || k.startsWith("${KEY_SOURCE_IDX}_")) {
                editor.remove(k)
            }
        }
        editor.apply()
    }

    @Synchronized
    private fun save(context: Context, vodId: Int, vodName: String, vodPic: String, episode: Int, source: Int, isDrama: Boolean) {
        if (vodId <= 0) return
        // Read-modify-write of the whole list. Without the lock, two concurrent saves could each
        // lose the other's entry.
        val list = getAll(context).toMutableList()
        val idx = list.indexOfFirst { it.vodId == vodId }
        // The earlier entry for this vodId is taken out, so watching it again moves it to the top
        // instead of duplicating it.
        if (idx >= 0) list.removeAt(idx)
        // watchedAt holds the current epoch milliseconds as a string.
        list.add(0, History(vodId, vodName, vodPic, episode, watchedAt = System.currentTimeMillis().toString(), isDrama = isDrama))
        // E.g. with 20 entries stored and a new vodId, the list reaches 21 and the oldest one is
        // cut.
        if (list.size > MAX_SIZE) list.subList(MAX_SIZE, list.size).clear()
        val json = gson.toJson(list)
        context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LOCAL_HISTORY, json)
            .apply()
    }
}
