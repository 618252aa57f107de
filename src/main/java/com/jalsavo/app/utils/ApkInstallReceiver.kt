/*
 * Receives a broadcast and only logs a warning; the context and intent go unread.
 */
package com.jalsavo.app.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/**
 * 已废弃的安装回调接收者：收到事件时只打一行警告日志，不做其他处理。
 */
class ApkInstallReceiver : BroadcastReceiver() {
    private companion object {
        const val TAG = "ApkInstallReceiver"
    }

    /**
     * No state changes or follow-up calls happen here, whatever broadcast arrives.
     */
    override fun onReceive(context: Context, intent: Intent) {
        Log.w(TAG, "收到已废弃的安装回调（v2.10.9 起不应再出现）")
    }
}
