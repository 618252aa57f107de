/*
 * Fetches the user configuration from the API with a 5-second limit and stores it in a volatile
 * in-memory field and, as JSON with a save timestamp, in the "jalsavo_prefs" SharedPreferences.
 * getConfig reads memory first, then the stored JSON if it is under 12 hours old, and otherwise
 * returns a default UserConfig. Each accessor reads one flag or text field through getConfig, so
 * values only reflect the server after a successful fetchConfig, or after one within the last 12
 * hours.
 */
package com.jalsavo.app.utils

import android.content.Context
import com.google.gson.Gson
import com.jalsavo.app.data.api.ApiService
import com.jalsavo.app.data.model.UserConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 用户级配置管理器
 * 拉取并缓存用户配置，供各页面查询开关状态。
 * 本地配置 12 小时后视为过期。
 */
object UserConfigManager {

    private const val PREFS_KEY     = "user_config_json"
    private const val PREFS_TS_KEY  = "user_config_ts"
    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms; this limit only applies to the copy read back from
     * SharedPreferences.
     */
    private const val CONFIG_TTL_MS = 12 * 60 * 60 * 1000L  // 12 小时

    private val gson = Gson()

    /** 内存缓存，避免每次调用都读 SharedPreferences */
    @Volatile
    private var cachedConfig: UserConfig? = null

    /**
     * 异步拉取配置（5 秒超时）
     * 失败不阻塞，降级使用本地缓存
     */
    suspend fun fetchConfig(context: Context, api: ApiService) {
        try {
            val resp = withContext(Dispatchers.IO) {
                // On timeout this yields null, which the check below treats the same as a failed
                // response.
                withTimeoutOrNull(5_000L) {
                    api.getUserConfig()
                }
            }
            // Only a 200 code with non-null data replaces the caches; any other result leaves the
            // previous memory and stored values untouched.
            if (resp != null && resp.code == 200 && resp.data != null) {
                cachedConfig = resp.data
                // 持久化到 SharedPreferences
                val json = gson.toJson(resp.data)
                // apply() writes in the background, but the memory field is already set, so
                // getConfig sees the new value at once.
                context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putString(PREFS_KEY, json)
                    .putLong(PREFS_TS_KEY, System.currentTimeMillis())
                    .apply()
            }
        } catch (e: Exception) {
            // Failures are only logged, so callers fall back to whatever getConfig can still find.
            android.util.Log.w("UserConfigManager", "fetchConfig 失败", e)
        }
    }

    /**
     * 获取当前配置（内存 → SharedPreferences → 默认值，带 TTL 校验）
     */
    fun getConfig(context: Context): UserConfig {
        // The memory copy is returned regardless of age; the TTL check below runs only when memory
        // is empty.
        cachedConfig?.let { return it }

        // 从 SharedPreferences 恢复（检查 TTL）
        try {
            val prefs = context.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
            val ts = prefs.getLong(PREFS_TS_KEY, 0L)
            // 超过 TTL → 视为过期，返回安全默认值
            if (ts <= 0L || System.currentTimeMillis() - ts > CONFIG_TTL_MS) {
                android.util.Log.w("UserConfigManager", "本地配置已过期，使用默认配置")
                return UserConfig()
            }
            // This local shadows the object field, hence the qualified name when writing back
            // below.
            val cachedConfig = prefs.getString(PREFS_KEY, null)
            if (!cachedConfig.isNullOrBlank()) {
                val cfg = try {
                    gson.fromJson(cachedConfig, UserConfig::class.java)
                } catch (e: Exception) {
                    android.util.Log.w("UserConfigManager", "配置 JSON 解析失败, 回退默认配置", e)
                    null
                }
                if (cfg != null) {
                    // 回填内存缓存
                    UserConfigManager.cachedConfig = cfg
                    return cfg
                }
            }
        } catch (e: Exception) {
            android.util.Log.w("UserConfigManager", "getConfig 读取缓存失败", e)
        }
        // Reached when the stored string is missing or blank, when parsing fails or yields null,
        // or when reading throws.
        return UserConfig()
    }

    /** 游客访问是否开放 */
    fun isGuestEnabled(context: Context): Boolean = getConfig(context).guest.enabled

    /**
     * 是否仅 VIP 可播放（false = 普通用户也能播放）。
     */
    fun isVipOnlyPlay(context: Context): Boolean = getConfig(context).vip.tvOnlyPlay

    /** 是否允许注册 */
    fun isRegisterAllowed(context: Context): Boolean = getConfig(context).vip.allowRegister

    /** 是否启用验证码 */
    fun isCaptchaEnabled(context: Context): Boolean = getConfig(context).vip.captchaEnabled

    /** 小程序领取 VIP 开关 */
    fun isMiniprogramClaimVip(context: Context): Boolean = getConfig(context).vip.miniprogramClaimVip

    /** 小程序领取：标题 */
    fun getMiniprogramClaimTitle(context: Context): String = getConfig(context).vip.miniprogramClaimTitle

    /** 小程序领取：副标题 */
    fun getMiniprogramClaimSubtitle(context: Context): String = getConfig(context).vip.miniprogramClaimSubtitle

    /** 小程序领取：按钮文案 */
    fun getMiniprogramClaimBtnText(context: Context): String = getConfig(context).vip.miniprogramClaimBtnText

    /** 小程序领取：二维码 URL */
    fun getMiniprogramClaimQrcodeUrl(context: Context): String = getConfig(context).vip.miniprogramClaimQrcodeUrl

    /** 小程序领取遮罩：标题 */
    fun getMiniprogramClaimOverlayTitle(context: Context): String =
        getConfig(context).vip.miniprogramClaimOverlayTitle

    /** 小程序领取遮罩：副标题 */
    fun getMiniprogramClaimOverlaySubtitle(context: Context): String =
        getConfig(context).vip.miniprogramClaimOverlaySubtitle

    /** 小程序领取遮罩：按钮文案 */
    fun getMiniprogramClaimOverlayBtnText(context: Context): String =
        getConfig(context).vip.miniprogramClaimOverlayBtnText

    /**
     * 关闭注册时的提示词。
     */
    fun getRegisterClosedMsg(context: Context): String = getConfig(context).vip.registerClosedMsg
}
