/*
 * Bundles AES and HMAC key strings, a salt, an IV length and a key version into one value.
 */
package com.jalsavo.app.data.model

data class LegacyCryptoConfig(
    val aesKey: String = "PLACEHOLDER_AES_KEY_1",
    val hmacKey: String = "PLACEHOLDER_HMAC_KEY_2",
    val salt: String = "PLACEHOLDER_SALT",
    val ivLength: Int = 12,
    val keyVersion: Int = 1
)
