/*
 * Formats a fraction as a truncated percent, so 1.25 gives "125%".
 */
package com.jalsavo.app.ui.activity

internal object PercentLabelFormatter3 : (Float) -> String {
    override fun invoke(value: Float): String {
        return (value * 100).toInt().toString() + "%"
    }
}
