/*
 * Keeps one shared Room database of download tasks, built on the first getDatabase call and reused
 * after that. Each call also stores the application context, and getAppContext returns null until
 * the first call.
 */
package com.jalsavo.app.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [DownloadTaskEntity::class],
    version = 1,
    exportSchema = false,
)
abstract class DownloadDatabase : RoomDatabase() {
    abstract fun downloadTaskDao(): DownloadTaskDao

    companion object {
        @Volatile
        private var instance: DownloadDatabase? = null

        @Volatile
        private var appContext: Context? = null

        fun getAppContext(): Context? = appContext

        fun getDatabase(context: Context): DownloadDatabase {
            appContext = context.applicationContext
            // The second null check inside synchronized stops two threads that both saw null from
            // each building a database.
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    DownloadDatabase::class.java,
                    "download.db",
                ).fallbackToDestructiveMigration()
                 .build()
                 .also { instance = it }
            }
        }
    }
}
