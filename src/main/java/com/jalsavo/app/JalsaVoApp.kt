/*
 * Application class set up for Hilt injection. Its onCreate opens the drama-history and
 * episode-progress stores, then starts the offline download background sync.
 */
package com.jalsavo.app

import app.playback.DramaHistoryStore
import app.playback.ProgressStore
import com.jalsavo.app.player.OfflineDownloadRepository
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class JalsaVoApp : Hilt_JalsaVoApp() {

    override fun onCreate() {
        super.onCreate()
        // 短剧历史与分集进度的存储，首个页面读取前就位
        DramaHistoryStore.init(this)
        ProgressStore.init(this)
        // 恢复下载任务状态（中断的转为暂停，文件丢失的标为失败）并与 Room 同步
        OfflineDownloadRepository.startBackgroundSync(this)
    }
}
