/*
 * Derives a per-app device identifier: the Android ID, four Build fields and the package name are
 * joined with '|' and hashed with SHA-256 into 64 lowercase hex characters. get() computes it once
 * and caches it using double-checked locking.
 */
package com.jalsavo.app.utils

import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

/**
 * 硬件级设备唯一标识
 *
 * 取 ANDROID_ID + BRAND/MODEL/DEVICE/FINGERPRINT 硬件字段 + packageName，
 * 以 '|' 拼接后 SHA-256 哈希得到 64 位 hex。
 *
 * 异常回退：
 * - ANDROID_ID 读取用 runCatching 包裹，失败或为空白时返回空串
 */
object HardwareId {

    /**
     * Volatile, so the unlocked first read in get() sees the value written under the lock.
     */
    @Volatile
    private var cached: String? = null

    /** 获取设备硬件指纹 hex；首次计算后缓存。 */
    fun get(context: Context): String {
        cached?.let { return it }
        synchronized(this) {
            cached?.let { return it }
            val raw = build(context.applicationContext)
            cached = raw
            return raw
        }
    }

    private fun build(ctx: Context): String {
        // A null, failing or blank Android ID returns the empty string at once, without hashing.
        val androidId = runCatching {
            Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }.getOrDefault("").ifBlank { return "" }

        val material = buildString {
            append(androidId)
            append('|')
            append(Build.BRAND)
            append('|')
            append(Build.MODEL)
            append('|')
            append(Build.DEVICE)
            append('|')
            append(Build.FINGERPRINT)
            append('|')
            append(ctx.packageName)
        }
        return sha256Hex(material)
    }

    private fun sha256Hex(input: String): String {
        val md = MessageDigest.getInstance("SHA-256")
        val bytes = md.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte gives two hex digits, e.g. -1 becomes "ff", so the 32 digest bytes give 64
        // characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
