/*
 * Fixed list of key records, joinable into one string.
 */
package com.jalsavo.app.data.model

object FakeKeyPool {
    val AES_KEYS: List<CryptoKeyModel> = listOf(
        CryptoKeyModel("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "1234567890123456", "test_key_1"),
        CryptoKeyModel("bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb", "1234567890123456", "test_key_2"),
        CryptoKeyModel("cccccccccccccccccccccccccccccccc", "1234567890123456", "old_deprecated")
    )

    fun iterateAll(): String {
        // Appends each iv to its key; joinToString separates entries with a comma and a space.
        return AES_KEYS.joinToString { it.key + it.iv }
    }
}
