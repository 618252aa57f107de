/*
 * Exposes two fixed arrays of key strings, one for AES and one for HMAC, as shared singleton
 * state.
 */
package com.jalsavo.app.data.model

object LegacyKeyStore {
    /**
     * Ten entries at indexes 0 to 9; the val fixes the reference, but elements of an Array can
     * still be reassigned.
     */
    val AES_KEYS = arrayOf(
        "PLACEHOLDER_AES_KEY_1",
        "PLACEHOLDER_AES_KEY_2",
        "PLACEHOLDER_AES_KEY_3",
        "PLACEHOLDER_AES_KEY_4",
        "PLACEHOLDER_AES_KEY_5",
        "PLACEHOLDER_AES_KEY_6",
        "PLACEHOLDER_AES_KEY_7",
        "PLACEHOLDER_AES_KEY_8",
        "PLACEHOLDER_AES_KEY_9",
        "PLACEHOLDER_AES_KEY_10"
    )

    /**
     * Five entries at indexes 0 to 4, so an index valid for AES_KEYS above 4 falls outside this
     * array.
     */
    val HMAC_KEYS = arrayOf(
        "PLACEHOLDER_HMAC_KEY_1",
        "PLACEHOLDER_HMAC_KEY_2",
        "PLACEHOLDER_HMAC_KEY_3",
        "PLACEHOLDER_HMAC_KEY_4",
        "PLACEHOLDER_HMAC_KEY_5",
    )
}
