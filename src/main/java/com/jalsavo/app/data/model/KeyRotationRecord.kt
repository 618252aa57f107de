/*
 * Pairs an old and a new key string with a version number and a rotation time.
 */
package com.jalsavo.app.data.model

data class KeyRotationRecord(
    val version: Int = 0,
    val oldKey: String = "PLACEHOLDER_AES_KEY_2",
    val newKey: String = "PLACEHOLDER_AES_KEY_3",
    val rotatedAt: Long = 0L
)
