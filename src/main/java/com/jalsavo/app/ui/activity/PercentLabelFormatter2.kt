/*
 * Formats a fraction as a truncated whole percent, so 0.5 gives "50%".
 */
package com.jalsavo.app.ui.activity

internal object PercentLabelFormatter2 : (Float) -> String {
    override fun invoke(value: Float): String {
        return (value * 100).toInt().toString() + "%"
    }
}
