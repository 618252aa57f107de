/*
 * Stores playback position and duration for each episode in SharedPreferences as flat keys built
 * from drama, source and episode index. init must be called first; before that, reads return zero
 * and writes are dropped. saveProgress also records the last played source and episode for each
 * drama, and removeForDrama clears every key for one drama by prefix.
 */
package app.playback

import android.content.Context
import android.content.SharedPreferences

/**
 * 剧集播放进度
 * 单条记录：vodId_sourceIdx_epIdx -> posMs, durationMs
 */
object ProgressStore {
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        if (prefs == null) {
            prefs = context.applicationContext.getSharedPreferences(
                "drama_progress",
                Context.MODE_PRIVATE
            )
        }
    }

    /**
     * For drama 12, source 0, episode 3 this gives "12_0_3", stored as "12_0_3_pos", "12_0_3_dur"
     * and "12_0_3_time".
     */
    private fun progressKey(dramaId: Int, sourceIdx: Int, epIdx: Int) = "${dramaId}_${sourceIdx}_${epIdx}"

    fun getProgress(dramaId: Int, sourceIdx: Int, epIdx: Int): Pair<Long, Long> {
        // A zero pair is returned both before init and for an episode never saved, so callers
        // cannot tell these apart from a saved zero.
        val p = prefs ?: return 0L to 0L
        val k = progressKey(dramaId, sourceIdx, epIdx)
        val pos = p.getLong("${k}_pos", 0L)
        val dur = p.getLong("${k}_dur", 0L)
        return pos to dur
    }

    fun saveProgress(dramaId: Int, sourceIdx: Int, epIdx: Int, positionMs: Long, durationMs: Long) {
        val p = prefs ?: return
        val k = progressKey(dramaId, sourceIdx, epIdx)
        p.edit()
            .putLong("${k}_pos", positionMs)
            .putLong("${k}_dur", durationMs)
            .putLong("${k}_time", System.currentTimeMillis())
            .apply()
        // 同时更新最近观看的剧集记录（按 dramaId 存一份）
        p.edit()
            .putInt("${dramaId}_last_source", sourceIdx)
            .putInt("${dramaId}_last_ep", epIdx)
            .apply()
    }

    fun removeForDrama(dramaId: Int) {
        val p = prefs ?: return
        val editor = p.edit()
        // The trailing underscore in the prefix keeps drama 1 from matching keys of drama 12, such
        // as "12_0_3_pos".
        p.all.keys.forEach { key ->
            if (key.startsWith("${dramaId}_")) editor.remove(key)
        }
        editor.apply()
    }
}
