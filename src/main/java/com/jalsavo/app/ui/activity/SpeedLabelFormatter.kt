/*
 * Formats a speed to one decimal followed by x, so 1.5 gives "1.5x".
 */
package com.jalsavo.app.ui.activity

internal object SpeedLabelFormatter : (Float) -> String {
    override fun invoke(value: Float): String {
        return String.format("%.1fx", value)
    }
}
