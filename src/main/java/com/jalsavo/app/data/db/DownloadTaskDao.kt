/*
 * Room queries over the download_tasks table. Reads return rows newest-first by updatedAt, or per
 * vodId. Writes either replace whole rows or patch progress by downloadId, and deletes work per
 * task, per vodId or on the whole table.
 */
package com.jalsavo.app.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DownloadTaskDao {
    /**
     * Emits the list again each time Room sees the table change, while getAll reads only once.
     */
    @Query("SELECT * FROM download_tasks ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<DownloadTaskEntity>>

    @Query("SELECT * FROM download_tasks ORDER BY updatedAt DESC")
    suspend fun getAll(): List<DownloadTaskEntity>

    @Query("SELECT * FROM download_tasks WHERE downloadId = :id LIMIT 1")
    suspend fun getById(id: String): DownloadTaskEntity?

    @Query("SELECT * FROM download_tasks WHERE vodId = :vodId ORDER BY epIdx ASC")
    suspend fun getByVodId(vodId: Int): List<DownloadTaskEntity>

    /**
     * Counts rows whose state is 0, 1 or 6. These codes are fixed in the SQL, so they must match
     * the values that writers store.
     */
    @Query("SELECT COUNT(*) FROM download_tasks WHERE state IN (0, 1, 6)")
    suspend fun activeCount(): Int

    @Query("SELECT * FROM download_tasks WHERE state = 4")
    suspend fun getFailed(): List<DownloadTaskEntity>

    /**
     * REPLACE makes this an upsert: an existing row with the same downloadId is deleted, then the
     * new row is inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(task: DownloadTaskEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(tasks: List<DownloadTaskEntity>)

    /**
     * Changes only the progress columns and updatedAt and leaves the rest of the row as it is. An
     * unknown id matches no row, so nothing changes.
     */
    @Query("UPDATE download_tasks SET state = :state, percent = :percent, bytesDownloaded = :bytes, updatedAt = :timestamp WHERE downloadId = :id")
    suspend fun updateProgress(id: String, state: Int, percent: Int, bytes: Long, timestamp: Long)

    @Query("DELETE FROM download_tasks WHERE downloadId = :id")
    suspend fun delete(id: String)

    @Query("DELETE FROM download_tasks WHERE vodId = :vodId")
    suspend fun deleteByVodId(vodId: Int)

    @Query("DELETE FROM download_tasks")
    suspend fun deleteAll()

    @Query("SELECT * FROM download_tasks WHERE vodId = :vodId AND sourceIdx = :sourceIdx")
    suspend fun getByVodAndSource(vodId: Int, sourceIdx: Int): List<DownloadTaskEntity>

    @Query("SELECT COUNT(*) FROM download_tasks WHERE vodId = :vodId")
    suspend fun countByVodId(vodId: Int): Int

    @Query("SELECT COUNT(*) FROM download_tasks WHERE vodId = :vodId AND state = :state")
    suspend fun countByVodIdAndState(vodId: Int, state: Int): Int

    @Query("SELECT DISTINCT vodId FROM download_tasks ORDER BY updatedAt DESC")
    suspend fun getDistinctVodIds(): List<Int>
}
