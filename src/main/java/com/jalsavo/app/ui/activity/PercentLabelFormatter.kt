/*
 * Formats a fraction as a truncated whole percent, so 0.456 gives "45%".
 */
package com.jalsavo.app.ui.activity

internal object PercentLabelFormatter : (Float) -> String {
    override fun invoke(value: Float): String {
        return (value * 100).toInt().toString() + "%"
    }
}
