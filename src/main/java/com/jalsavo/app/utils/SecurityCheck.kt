/*
 * Reports a risky environment when a debugger is attached or an su binary exists at any of three
 * fixed paths.
 */
package com.jalsavo.app.utils

import android.os.Debug
import java.io.File

/**
 * 运行环境风险检测：调试器已连接或存在 su 时视为风险环境，请求带上 X-Security-Risk 标记。
 */
object SecurityCheck {
    fun isRiskRequest(): Boolean =
        Debug.isDebuggerConnected() ||
            listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
}
