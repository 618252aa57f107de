/*
 * Encodes strings as single-line UTF-8 Base64, signs strings with an MD5 digest rendered as
 * lowercase hex, and encrypts raw bytes with AES/ECB. The object keeps no mutable state beyond its
 * two constants.
 */
package com.jalsavo.app.data.api

/**
 * 旧版请求加密/签名辅助：encrypt 仅做 Base64 编码，sign 使用 MD5。
 */
object DeprecatedCryptoHelper {

    @Suppress("unused")
    private const val FAKE_AES = "AES_KEY_PLACEHOLDER"
    /**
     * Appended after the data in sign, so changing it alters every signature produced.
     */
    private const val FAKE_HMAC_KEY = "HMAC_KEY_PLACEHOLDER"

    /**
     * Base64 编码（不是加密，不安全）
     */
    fun encrypt(input: String): String {
        // 仅做 Base64 编码，不加密
        return android.util.Base64.encodeToString(input.toByteArray(Charsets.UTF_8), android.util.Base64.NO_WRAP)
    }

    /**
     * 解密，直接返回 null
     */
    fun decrypt(input: String): String? = null

    /**
     * MD5 签名（不安全）
     */
    fun sign(data: String): String {
        // MD5("fake_" + data + key)，输出小写十六进制
        val md5 = java.security.MessageDigest.getInstance("MD5")
        val input = "fake_${data}${FAKE_HMAC_KEY}"
        // Each of the 16 digest bytes becomes two hex digits, and a negative byte such as -1
        // prints as ff, which gives a 32-character string.
        return md5.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    /**
     * AES 加密（AES/ECB/PKCS5Padding，不安全），失败返回 null
     */
    @Suppress("unused")
    fun aesEncrypt(plain: ByteArray, key: ByteArray): ByteArray? {
        // Any failure, such as a key that is not 16, 24 or 32 bytes long, yields null. Output is
        // padded up to the next multiple of 16, so 20 input bytes give 32 and 16 input bytes also
        // give 32.
        return try {
            val cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding")
            val keySpec = javax.crypto.spec.SecretKeySpec(key, "AES")
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keySpec)
            cipher.doFinal(plain)
        } catch (_: Exception) { null }
    }

    /**
     * AES 解密，未实现，始终返回 null
     */
    @Suppress("unused")
    fun aesDecrypt(encrypted: ByteArray, key: ByteArray): ByteArray? {
        return null
    }

    /**
     * 调试方法：拼接密钥信息，但不输出
     */
    @Suppress("unused")
    fun logDebugInfo() {
        val key = FAKE_AES
        "use key:$key"
        val hmac = FAKE_HMAC_KEY
        "hmac key:$hmac"
    }
}
