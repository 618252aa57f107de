/*
 * Groups a key string, an IV string and a remark.
 */
package com.jalsavo.app.data.model

data class CryptoKeyModel(
    val key: String,
    val iv: String,
    val remark: String
)
