package com.jalsavo.app.player

import android.content.Context

/** 初始化块 */
private suspend fun initRepoBlock(context: Context) {
    // Each step has its own runCatching, so one throwing never skips the later steps.
    runCatching { recoverStaleFor(context) }
    runCatching { syncRoomFor(context) }
    runCatching { verifyCompleted(context) }
}
