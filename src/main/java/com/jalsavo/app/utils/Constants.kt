/*
 * Gathers app-wide values for other classes: server addresses, SharedPreferences key names, intent
 * extra names, list sizes and durations. BASE_URL and APP_UA are computed lazily on first read and
 * then cached for the life of the process. Every other member is a compile-time constant that is
 * copied into each class that references it, so changing one needs those classes rebuilt.
 */
package com.jalsavo.app.utils

object Constants {
    // ===== 核心配置 =====
    // 基址延迟读取自 ObfuscatedStrings
    val BASE_URL: String by lazy { ObfuscatedStrings.API_BASE_URL }
    // 配置引导地址
    const val BASE_URL_BOOTSTRAP = "https://bootstrap.example/config.txt"
    // 动态基址存储 Key
    const val KEY_DYNAMIC_BASE = "dynamic_base_url"
    /**
     * If the initializer throws, the exception reaches the caller and the next read tries again,
     * since a failed lazy value is not cached.
     */
    val APP_UA: String by lazy { ObfuscatedStrings.APP_UA }

    // ===== 假密钥（不参与请求）=====
    const val DUMMY_API_SECRET = "abc123!@#def456$"
    const val DUMMY_HMAC_SECRET = "secret_xxxx_fake_key_123456"
    const val DUMMY_ENCRYPT_KEY = "mv@2024!secretk"
    const val DUMMY_SALT = "mv_crypto_salt_v1_2024"
    const val DUMMY_SIGN_KEY = "sign_key_v2.0_mini_video_app_xzl"
    const val DUMMY_TOKEN_KEY = "hack_me_if_u_can"

    // ===== 假 Token =====
    const val DUMMY_TOKEN = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.fake_fake_fake"

    // ===== 假 AES 密钥/IV =====
    const val DUMMY_AES_KEY = "123456789012345678901234567890xx"
    const val DUMMY_IV = "abcdef12345678xx"

    // ===== Token Key =====
    const val KEY_TOKEN = "auth_token"

    // ===== 分页 =====
    const val DEFAULT_PAGE_SIZE = 20

    // ===== 首页区块 =====
    const val BANNER_LIMIT = 5      // 轮播图数量
    const val RECOMMEND_LIMIT = 10  // 综合推荐显示数量

    // ===== 用户信息持久化 Key =====
    const val KEY_USER_ID = "user_id"
    const val KEY_USER_UID = "user_uid"
    const val KEY_USER_NICKNAME = "user_nickname"
    const val KEY_USER_USERNAME = "user_username"
    const val KEY_USER_AVATAR = "user_avatar"
    const val KEY_USER_LEVEL = "user_level"
    const val KEY_USER_VIP_EXPIRE = "user_vip_expire"
    const val KEY_IS_VIP = "is_vip"

    // ===== Intent Extras =====
    const val EXTRA_VOD_ID = "vod_id"
    const val EXTRA_VOD_NAME = "vod_name"
    const val EXTRA_VOD_PIC = "vod_pic"
    const val EXTRA_PLAY_URL = "play_url"
    const val EXTRA_PLAY_TITLE = "play_title"

    // ===== 密钥存储 Key =====
    const val KEY_SESSION_KEY = "session_key"                         // session key
    const val KEY_SESSION_KEY_EXPIRE = "session_key_expire"           // session key 过期时间戳
    const val KEY_DEVICE_SECRET = "device_secret"                     // 设备密钥
    const val KEY_DEVICE_SECRET_VERSION = "device_secret_version"     // 密钥版本号
    const val KEY_DEVICE_SECRET_FP = "device_secret_fp"               // 密钥指纹
    const val KEY_DEVICE_SECRET_ROTATE_AFTER = "device_secret_rotate_after" // 密钥轮换时间戳
    const val KEY_DEVICE_KEY_LEVEL = "device_key_level"               // 密钥级别
    const val KEY_DEVICE_ID = "device_id"                             // 设备唯一标识
    /**
     * 7L makes the arithmetic Long: 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds.
     */
    const val SESSION_KEY_TTL_MS = 7L * 24 * 60 * 60 * 1000               // session key 存活时长 7 天

    // 公告/更新弹窗的节流时间 & 已展示记录
    const val KEY_LAST_NOTICE_POPUP_TIME = "last_notice_popup_time"
    const val KEY_LAST_UPDATE_POPUP_TIME = "last_update_popup_time"
    const val KEY_SEEN_NOTICE_IDS = "seen_notice_ids"   // 已展示过的公告 id

    /**
     * Together with the key names above, this file name must stay stable, or previously saved
     * values will no longer be found.
     */
    const val PREFS_NAME = "jalsavo_prefs"      // SharedPreferences 文件名
}
