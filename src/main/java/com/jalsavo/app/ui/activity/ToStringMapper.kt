/*
 * Turns any value into its string form, and null into the text "null".
 */
package com.jalsavo.app.ui.activity

internal object ToStringMapper : (Any?) -> CharSequence {
    override fun invoke(value: Any?): CharSequence {
        return value?.toString() ?: "null"
    }
}
