package com.jalsavo.app

import app.playback.DramaHistoryStore
import app.playback.ProgressStore
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class JalsaVoApp : Hilt_JalsaVoApp() {

    override fun onCreate() {
        super.onCreate()
        // 短剧历史与分集进度的存储，首个页面读取前就位
        DramaHistoryStore.init(this)
        ProgressStore.init(this)
    }
}
