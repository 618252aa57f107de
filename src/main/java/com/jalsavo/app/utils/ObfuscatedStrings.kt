package com.jalsavo.app.utils

import android.util.Log
import com.jalsavo.app.data.api.NativeCrypto

/**
 * 字符串解密工具类
 */
object ObfuscatedStrings {

    // 占位值：填入真实的 XOR 密钥字节
    private val KEY_TABLE_1 = byteArrayOf(
        0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()
    )
    /**
     * keyFor picks between this table and its two neighbours by index modulo 3, then reads
     * position index modulo 4, so each table needs at least four entries.
     */
    private val KEY_TABLE_2 = byteArrayOf(
        0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()
    )
    private val KEY_TABLE_3 = byteArrayOf(
        0x00.toByte(), 0x00.toByte(), 0x00.toByte(), 0x00.toByte()
    )

    /**
     * This is decoded only when the native source gives no value.
     */
    internal val BASE_URL_BYTES = byteArrayOf(
        0x2D.toByte(), 0x01.toByte(), 0x53.toByte(), 0x72.toByte(),
        0x0C.toByte(), 0x7A.toByte(), 0x49.toByte(), 0xA7.toByte(),
        0x3E.toByte(), 0x19.toByte(), 0x7A.toByte(), 0x59.toByte(),
        0x79.toByte(), 0x40.toByte(), 0x05.toByte(), 0x3C.toByte(),
        0x12.toByte(), 0x6F.toByte(), 0x43.toByte(), 0xB3.toByte(),
        0x25.toByte(), 0x0C.toByte(), 0x7F.toByte(), 0x43.toByte(),
        0x6A.toByte(), 0x5A.toByte(), 0x10.toByte(), 0x7B.toByte(),
        0x5E.toByte(), 0x24.toByte(), 0x51.toByte()
    )

    /**
     * Kotlin's default lazy is synchronized, so the lookup runs once on first read and every later
     * read returns the cached string.
     */
    val API_BASE_URL: String by lazy {
        nativeOrFallback { NativeCrypto.getApiBaseUrl() } ?: deobfuscate(BASE_URL_BYTES)
    }

    // 占位值：填入混淆后的签名盐字节
    internal val SALT_SIGN_BYTES = byteArrayOf()

    /**
     * This uses the same native-first, byte-array-fallback pattern as the values above.
     */
    val SALT_SIGN: String by lazy {
        nativeOrFallback { NativeCrypto.getSignSalt() } ?: deobfuscate(SALT_SIGN_BYTES)
    }

    // 占位值：填入混淆后的加密盐字节
    internal val SALT_ENC_BYTES = byteArrayOf()

    val SALT_ENC: String by lazy {
        nativeOrFallback { NativeCrypto.getEncSalt() } ?: deobfuscate(SALT_ENC_BYTES)
    }

    // 占位值：填入混淆后的动态密钥盐字节
    internal val DYNAMIC_KEY_SALT_BYTES = byteArrayOf()

    val DYNAMIC_KEY_SALT: String by lazy {
        nativeOrFallback { NativeCrypto.getDynamicKeySalt() } ?: deobfuscate(DYNAMIC_KEY_SALT_BYTES)
    }

    internal val APP_UA_BYTES = byteArrayOf(
        0x36.toByte(), 0x22.toByte(), 0x4B.toByte(), 0x69.toByte(),
        0x66.toByte(), 0x3A.toByte(), 0x00.toByte(), 0xF1.toByte(),
        0x6F.toByte(), 0x0B.toByte(), 0x64.toByte(), 0x44.toByte(),
        0x7E.toByte(), 0x51.toByte(), 0x19.toByte(), 0x2C.toByte(),
        0x14.toByte(), 0x1E.toByte(), 0x1E.toByte(), 0xE4.toByte(),
        0x66.toByte(), 0x5F.toByte(), 0x23.toByte(), 0x12.toByte(),
        0x68.toByte(), 0x43.toByte(), 0x70.toByte(), 0x77.toByte(),
        0x4A.toByte(), 0x22.toByte(), 0x10.toByte(), 0xE9.toByte(),
        0x31.toByte()
    )

    val APP_UA: String by lazy {
        nativeOrFallback { NativeCrypto.getAppUa() } ?: deobfuscate(APP_UA_BYTES)
    }

    // 这些占位密钥当前不参与真实处理。
    private val DUMMY_SECRETS = arrayOf(
        byteArrayOf(
            0x55.toByte(), 0x53.toByte(), 0x45.toByte(), 0x52.toByte(),
            0x5F.toByte(), 0x53.toByte(), 0x45.toByte(), 0x43.toByte(),
            0x52.toByte(), 0x45.toByte(), 0x54.toByte(), 0x5F.toByte(),
            0x56.toByte(), 0x31.toByte(), 0x5F.toByte(), 0x32.toByte()
        ),
        byteArrayOf(
            0x41.toByte(), 0x50.toByte(), 0x49.toByte(), 0x5F.toByte(),
            0x4B.toByte(), 0x45.toByte(), 0x59.toByte(), 0x5F.toByte(),
            0x32.toByte(), 0x30.toByte(), 0x32.toByte(), 0x34.toByte(),
            0x5F.toByte(), 0x52.toByte(), 0x45.toByte(), 0x4C.toByte()
        ),
        byteArrayOf(
            0x53.toByte(), 0x45.toByte(), 0x53.toByte(), 0x53.toByte(),
            0x49.toByte(), 0x4F.toByte(), 0x4E.toByte(), 0x5F.toByte(),
            0x4B.toByte(), 0x45.toByte(), 0x59.toByte(), 0x5F.toByte(),
            0x56.toByte(), 0x33.toByte(), 0x5F.toByte(), 0x58.toByte()
        )
    )

    /**
     * The output has the same byte length as the input, and an empty array produces an empty
     * string. For a 31-byte input, byte 4 uses KEY_TABLE_2[0] xor 27.
     */
    private fun deobfuscate(encrypted: ByteArray): String {
        val result = ByteArray(encrypted.size)
        for (i in encrypted.indices) {
            val key = keyFor(i, encrypted.size)
            result[i] = (encrypted[i].toInt() xor key.toInt()).toByte()
        }
        // Any invalid UTF-8 sequences become replacement characters instead of raising an error.
        return String(result, Charsets.UTF_8)
    }

    private fun keyFor(index: Int, length: Int): Byte {
        val table = when (index % 3) {
            0 -> KEY_TABLE_1
            1 -> KEY_TABLE_2
            else -> KEY_TABLE_3
        }
        // Masking with 0xFF keeps the mixed key in one byte. For example, with index 5 and length
        // 33, keyFor uses KEY_TABLE_3[1] xor 28.
        return ((table[index % 4].toInt() xor (length - index)) and 0xFF).toByte()
    }

    // native 作为增强层：成功就优先使用，失败或不可用时回落到 Java XOR。
    private inline fun nativeOrFallback(block: () -> String?): String? {
        return try {
            // The availability check runs before block, so the native getter is never invoked when
            // native support reports unavailable.
            if (!NativeCrypto.isAvailable()) {
                null
            } else {
                // A null result from the getter also sends the caller to the byte-array fallback.
                block()
            }
        } catch (t: Throwable) {
            // Only the exception's class name is logged, not its message.
            Log.w("ObfuscatedStrings", "native 取值失败, 回退 Java XOR: ${t.javaClass.simpleName}")
            null
        }
    }
}
