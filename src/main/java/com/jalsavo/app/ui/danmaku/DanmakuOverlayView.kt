/*
 * Renders time-coded comments over a video and keeps animating them while playing. Callers hand
 * over the list, report play state and position, and adjust style through setters that each
 * request a redraw. onDraw estimates the current position, draws every item still inside its
 * on-screen window and, while playing, schedules the next frame. release() drops the items and the
 * provider and ends that frame loop.
 */
package com.jalsavo.app.ui.danmaku

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.jalsavo.app.data.model.DanmakuItem

/**
 * 弹幕覆盖层：每条弹幕在它的时间点从右边进入，按播放进度向左滚过画面顶部 areaRatio 的区域。
 * 进度优先取 setPositionProvider 给出的播放位置，否则从最近一次 seekTo/syncPosition 起按时钟推算。
 * colorMode：1 统一色，0 跟随源色，2 彩色。
 */
class DanmakuOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var items: List<DanmakuItem> = emptyList()
    private var positionProvider: (() -> Long)? = null
    private var playing = false
    private var basePositionMs = 0L
    private var baseUptimeMs = SystemClock.uptimeMillis()
    private var totalDurationMs = 0L
    private var textScale = 1f
    private var speedFactor = 1f
    private var areaRatio = 1f
    private var colorMode = 0
    private var unifiedColor = Color.WHITE
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLACK
    }

    fun setDanmakus(list: List<DanmakuItem>) {
        // Sorting lets onDraw start at the first item still on screen and stop at the first one
        // not yet due.
        items = list.sortedBy { it.timeMs }
        invalidate()
    }

    fun setPositionProvider(provider: () -> Long) {
        positionProvider = provider
    }

    fun seekTo(positionMs: Long) = syncPosition(positionMs)

    fun syncPosition(positionMs: Long) {
        basePositionMs = positionMs
        baseUptimeMs = SystemClock.uptimeMillis()
        invalidate()
    }

    fun setPlaying(isPlaying: Boolean) {
        if (playing == isPlaying) return
        // Rebasing to the current estimate before flipping the flag keeps the clock from counting
        // paused time: paused at 5000 ms for 3 s, playback resumes from 5000, not 8000.
        syncPosition(currentPositionMs())
        playing = isPlaying
    }

    fun setTotalDurationMs(durationMs: Long) {
        totalDurationMs = durationMs
    }

    fun setTextScale(scale: Float) {
        textScale = scale
        invalidate()
    }

    fun setSpeedFactor(factor: Float) {
        speedFactor = factor
        invalidate()
    }

    fun setAreaRatio(ratio: Float) {
        areaRatio = ratio
        invalidate()
    }

    fun setColorMode(mode: Int, color: Int) {
        colorMode = mode
        unifiedColor = color
        invalidate()
    }

    fun setStrokeWidthDp(widthDp: Float) {
        strokePaint.strokeWidth = widthDp * resources.displayMetrics.density
        invalidate()
    }

    fun setShadow(radiusDp: Float, offsetDp: Float) {
        val density = resources.displayMetrics.density
        if (radiusDp > 0f) textPaint.setShadowLayer(radiusDp * density, 0f, offsetDp * density, 0x99000000.toInt())
        else textPaint.clearShadowLayer()
        invalidate()
    }

    fun clear() {
        items = emptyList()
        invalidate()
    }

    fun release() {
        clear()
        playing = false
        positionProvider = null
    }

    /**
     * With no provider and playing, a base of 2000 ms synced 500 ms ago gives 2500 ms; when
     * paused, the base is returned unchanged.
     */
    private fun currentPositionMs(): Long = positionProvider?.invoke()
        ?: (basePositionMs + if (playing) SystemClock.uptimeMillis() - baseUptimeMs else 0L)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isNotEmpty() && width > 0 && height > 0) {
            val positionMs = currentPositionMs()
            // An item crosses the whole width in SCROLL_MS at speed factor 1; 2 takes half as long.
            val onScreenMs = (SCROLL_MS / speedFactor.coerceAtLeast(0.1f)).toLong()
            val laneHeight = sp(DEFAULT_TEXT_SP) * textScale * 1.3f
            // Lanes fill the drawn area, at least one so the modulo below never divides by zero: a
            // height of 1000 px, ratio 0.5 and 40 px lanes give 12.
            val lanes = ((height * areaRatio) / laneHeight).toInt().coerceAtLeast(1)
            // Items older than one window have already scrolled off; -1 when none remain skips the
            // loop.
            var i = items.indexOfFirst { it.timeMs > positionMs - onScreenMs }
            while (i >= 0 && i < items.size && items[i].timeMs <= positionMs) {
                val item = items[i]
                // A duration of zero or less turns off the end-of-video cut-off.
                if (totalDurationMs <= 0 || item.timeMs <= totalDurationMs) {
                    textPaint.textSize = sp(item.textSizeSp) * textScale
                    strokePaint.textSize = textPaint.textSize
                    textPaint.color = when (colorMode) {
                        1 -> unifiedColor
                        2 -> PALETTE[i % PALETTE.size]
                        else -> item.color
                    }
                    val textWidth = textPaint.measureText(item.text)
                    val progress = (positionMs - item.timeMs).toFloat() / onScreenMs
                    // A progress of 0 puts the text at the right edge and 1 puts it fully past the
                    // left; width 1000, text 200 and progress 0.5 give x = 400.
                    val x = width - progress * (width + textWidth)
                    // Lanes are picked by list index, and the baseline sits one text size down so
                    // the top lane stays inside the view.
                    val y = (i % lanes) * laneHeight + textPaint.textSize
                    // The outline is drawn first and the fill goes on top; a zero stroke width
                    // draws no outline.
                    if (strokePaint.strokeWidth > 0f) canvas.drawText(item.text, x, y, strokePaint)
                    canvas.drawText(item.text, x, y, textPaint)
                }
                i++
            }
        }
        if (playing) postInvalidateOnAnimation()
    }

    private fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    private companion object {
        const val SCROLL_MS = 8000f
        const val DEFAULT_TEXT_SP = 15f
        val PALETTE = intArrayOf(-1, -7936, -11549705, -10044566, -32597, -26624, -4560696, -44462)
    }
}
