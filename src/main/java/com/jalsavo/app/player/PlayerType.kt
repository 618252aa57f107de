/*
 * Lists the player engines and restores one from its stored name.
 */
package com.jalsavo.app.player

/**
 * 播放器引擎类型。
 */
enum class PlayerType {
    /** ExoPlayer (默认) */
    EXO,
    /** IJKPlayer */
    IJK,
    /** 系统自带 MediaPlayer */
    SYSTEM;

    /**
     * Input is trimmed and lowercased, so " IJK " maps to IJK. Null or unknown names map to EXO.
     */
    companion object {
        /** 将持久化的字符串还原为枚举, 非法值/未知值回落 EXO */
        fun fromName(name: String?): PlayerType = when (name?.trim()?.lowercase()) {
            "ijk", "ijkplayer"         -> IJK
            "system", "mediaplayer", "native", "systemplayer" -> SYSTEM
            else                       -> EXO
        }
    }
}
