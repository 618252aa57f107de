/*
 * Keeps a most-recent-first list of played dramas, with episode and position, as one JSON array
 * string in SharedPreferences. init must run first: until then every write is silently dropped and
 * loadHistory returns an empty list. addHistory and removeHistory both read the current list
 * through loadHistory, change it in memory and rewrite the whole array under one key. addHistory
 * keeps at most one entry for the vodId it writes and caps the list at 50.
 */
package app.playback

import android.content.Context
import android.content.SharedPreferences
import com.jalsavo.app.data.model.DramaHistory

/**
 * 播放历史：记录最近播放的短剧（剧集+集数）
 */
object DramaHistoryStore {
    /**
     * The whole history lives under this single key as one serialized JSON array.
     */
    private const val KEY_HISTORY = "history_list"
    /**
     * Stays null until init runs; every method checks it and does nothing or returns empty when it
     * is null.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Repeated init calls are harmless because only the first one opens the preferences file.
        if (prefs == null) {
            // Using applicationContext means the store never holds on to the caller's Activity or
            // other short-lived context.
            prefs = context.applicationContext.getSharedPreferences(
                "drama_history",
                Context.MODE_PRIVATE
            )
        }
    }

    fun addHistory(
        vodId: Int,
        vodName: String,
        vodPic: String,
        sourceIdx: Int,
        epIdx: Int,
        epName: String,
        positionMs: Long,
        durationMs: Long
    ) {
        val p = prefs ?: return
        val list = loadHistory().toMutableList()
        // Dropping any earlier entry for the same drama means re-watching moves it to the front
        // instead of adding a second row.
        list.removeAll { it.vodId == vodId }
        // watchedAt is stamped with wall-clock time at save, not taken from the caller.
        list.add(0, DramaHistory(vodId, vodName, vodPic, sourceIdx, epIdx, epName, positionMs, durationMs, System.currentTimeMillis()))
        // With 50 stored entries, the new one makes 51 and the oldest, last in the list, is
        // dropped.
        val limited = list.take(50)
        val json = org.json.JSONArray()
        limited.forEach { item ->
            json.put(org.json.JSONObject().apply {
                put("vodId", item.vodId)
                put("vodName", item.vodName)
                put("vodPic", item.vodPic)
                put("sourceIdx", item.sourceIdx)
                put("epIdx", item.epIdx)
                put("epName", item.epName)
                put("positionMs", item.positionMs)
                put("durationMs", item.durationMs)
                put("watchedAt", item.watchedAt)
            })
        }
        // apply writes to disk asynchronously, but the in-memory value updates at once, so a
        // following loadHistory sees the new list.
        p.edit().putString(KEY_HISTORY, json.toString()).apply()
    }

    fun loadHistory(): List<DramaHistory> {
        val p = prefs ?: return emptyList()
        // No saved key yet means no history.
        val raw = p.getString(KEY_HISTORY, null) ?: return emptyList()
        return try {
            val json = org.json.JSONArray(raw)
            val list = mutableListOf<DramaHistory>()
            for (i in 0 until json.length()) {
                // Missing fields fall back to the opt defaults of 0 or an empty string, but a
                // non-object element throws and the catch empties the whole result.
                val o = json.getJSONObject(i)
                list.add(
                    DramaHistory(
                        vodId = o.optInt("vodId"),
                        vodName = o.optString("vodName"),
                        vodPic = o.optString("vodPic"),
                        sourceIdx = o.optInt("sourceIdx"),
                        epIdx = o.optInt("epIdx"),
                        epName = o.optString("epName"),
                        positionMs = o.optLong("positionMs"),
                        durationMs = o.optLong("durationMs"),
                        watchedAt = o.optLong("watchedAt")
                    )
                )
            }
            list
        } catch (_: Exception) {
            // Unreadable stored JSON yields an empty list, and the next addHistory then overwrites
            // it with just the new entry.
            emptyList()
        }
    }

    fun clearHistory() {
        val p = prefs ?: return
        // Removing the key, rather than storing an empty array, makes loadHistory take its no-key
        // path.
        p.edit().remove(KEY_HISTORY).apply()
    }

    fun removeHistory(vodId: Int) {
        val p = prefs ?: return
        // No cap is applied here because removal can only shrink the list; an unknown vodId
        // rewrites the list unchanged.
        val list = loadHistory().toMutableList()
        list.removeAll { it.vodId == vodId }
        val json = org.json.JSONArray()
        list.forEach { item ->
            json.put(org.json.JSONObject().apply {
                put("vodId", item.vodId)
                put("vodName", item.vodName)
                put("vodPic", item.vodPic)
                put("sourceIdx", item.sourceIdx)
                put("epIdx", item.epIdx)
                put("epName", item.epName)
                put("positionMs", item.positionMs)
                put("durationMs", item.durationMs)
                put("watchedAt", item.watchedAt)
            })
        }
        p.edit().putString(KEY_HISTORY, json.toString()).apply()
    }
}
