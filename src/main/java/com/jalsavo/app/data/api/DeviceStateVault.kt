/*
 * Keeps a second SharedPreferences file that mirrors key entries of jalsavo_prefs. save writes
 * into this mirror. restoreIntoPrefs copies from it and writes a device_key_level marking the keys
 * as software keys. stableFingerprint does not touch either file and only delegates to HardwareId.
 */
package com.jalsavo.app.data.api

import android.content.Context
import com.jalsavo.app.utils.HardwareId

/**
 * 设备状态保险箱：在 jalsavo_prefs 之外另存 device_id、登录 token 与软件密钥对，
 * jalsavo_prefs 整体丢失（无 device_id）时由 restoreIntoPrefs 写回。
 */
object DeviceStateVault {
    private const val VAULT = "jalsavo_device_vault"

    private fun vault(ctx: Context) = ctx.getSharedPreferences(VAULT, Context.MODE_PRIVATE)

    /** token 为 null 时同步删除；keyPair 为 null 时保留已存的密钥对 */
    fun save(ctx: Context, deviceId: String, token: String?, keyPair: kotlin.Pair<String, String>? = null) {
        val editor = vault(ctx).edit()
        // A blank deviceId leaves the stored id as it was instead of erasing it.
        if (deviceId.isNotBlank()) editor.putString("device_id", deviceId)
        if (token.isNullOrBlank()) editor.remove("auth_token") else editor.putString("auth_token", token)
        keyPair?.let { editor.putString("mv_ecdh_pub", it.first).putString("mv_ecdh_priv", it.second) }
        editor.apply()
    }

    /** 仅当 prefs 中没有 device_id 时恢复，已登出的 token 不会被写回 */
    fun restoreIntoPrefs(ctx: Context) {
        val prefs = ctx.getSharedPreferences("jalsavo_prefs", Context.MODE_PRIVATE)
        if (!prefs.getString("device_id", null).isNullOrBlank()) return
        val saved = vault(ctx)
        // Without a saved id nothing is restored, so neither the token nor the key pair is copied
        // either.
        val deviceId = saved.getString("device_id", null) ?: return
        val editor = prefs.edit().putString("device_id", deviceId)
        saved.getString("auth_token", null)?.let { editor.putString("auth_token", it) }
        val pub = saved.getString("mv_ecdh_pub", null)
        val priv = saved.getString("mv_ecdh_priv", null)
        // The key pair and the software key level are written only when both halves exist, so half
        // a pair is never restored.
        if (pub != null && priv != null) {
            editor.putString("mv_ecdh_pub", pub).putString("mv_ecdh_priv", priv)
                .putString("device_key_level", DeviceKeyManager.KEY_LEVEL_SOFTWARE)
        }
        // commit writes synchronously, so code that reads jalsavo_prefs right after this call sees
        // the restored values.
        editor.commit()
    }

    /** 同一台设备每次得到相同的指纹，设备 ID 由其哈希生成 */
    fun stableFingerprint(ctx: Context): String = HardwareId.get(ctx)
}
