/*
 * Checks the history store's dedupe, ordering and cap. Dramas 1 to 51 go in, then drama 10 is
 * recorded again. The result must hold 50 entries with drama 10 first, drama 51 next, one drama 10
 * entry, and drama 1 (the oldest) dropped.
 */
package app.playback

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DramaHistoryStoreTest {
    @Test
    fun historyKeepsOneEntryPerDramaNewestFirstAndAtMostFifty() {
        DramaHistoryStore.init(RuntimeEnvironment.getApplication())
        DramaHistoryStore.clearHistory()
        for (id in 1..51) DramaHistoryStore.addHistory(id, "剧$id", "", 0, 0, "第1集", 0L, 0L)
        DramaHistoryStore.addHistory(10, "剧10", "", 1, 4, "第5集", 5_000L, 60_000L)

        val list = DramaHistoryStore.loadHistory()
        assertEquals(50, list.size)
        assertEquals(10, list[0].vodId)
        assertEquals(4, list[0].epIdx)
        assertEquals(5_000L, list[0].positionMs)
        assertEquals(51, list[1].vodId)
        assertEquals(1, list.count { it.vodId == 10 })
        assertEquals(false, list.any { it.vodId == 1 })
    }
}
