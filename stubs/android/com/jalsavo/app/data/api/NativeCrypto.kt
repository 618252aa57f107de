/*
 * Stand-in for NativeCrypto, the bridge to the app's native crypto library, which can't be had.
 * It holds no hidden value: the getters of hidden strings and the crypto calls answer null, so the
 * app's own Java fallbacks do that work. getAppUa answers the platform's default agent, built from
 * android.os.Build the way Android's runtime builds http.agent, because the fallback agent is not
 * a legal header value.
 */
package com.jalsavo.app.data.api

import android.os.Build

object NativeCrypto {
    fun isAvailable(): Boolean = true

    fun deriveKey(salt: String, keyLen: Int): ByteArray? = null

    fun sha256(data: ByteArray): String? = null

    fun aesGcmEncrypt(data: ByteArray, key: ByteArray): String? = null

    fun aesGcmDecrypt(b64: String, key: ByteArray): ByteArray? = null

    fun getApiBaseUrl(): String? = null

    fun getSignSalt(): String? = null

    fun getEncSalt(): String? = null

    fun getDynamicKeySalt(): String? = null

    fun getAppUa(): String? =
        "Dalvik/${System.getProperty("java.vm.version")} (Linux; U; Android ${Build.VERSION.RELEASE}; ${Build.MODEL} Build/${Build.ID})"
}
