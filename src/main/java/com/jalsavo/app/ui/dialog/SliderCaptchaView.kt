/*
 * Shows a background image scaled to the view's width, draws a template strip over it at an offset
 * the user drags sideways, and reports where the strip was released in the image's original
 * pixels. setImages stores the bitmaps and their sizes, onMeasure turns those sizes into a height
 * and a scale, onDraw paints both bitmaps with that scale, and onTouchEvent moves the offset and
 * fires onComplete. Touch is ignored until enabledInput is on and a background is set.
 */
package com.jalsavo.app.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

class SliderCaptchaView(context: Context) : View(context) {
    private var background: Bitmap? = null
    private var template: Bitmap? = null
    var bgWidthOrig: Int = 0
        private set
    var bgHeightOrig: Int = 0
        private set
    var templateWidthOrig: Int = 0
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private var scale = 1f
    private var offsetPx = 0f
    private var touchDownX = 0f
    private var touchDownTime = 0L
    private val rect = RectF()

    // Called on release with the offset in original image pixels, 0, and the press and release times.
    var onComplete: ((Float, Float, Long, Long) -> Unit)? = null
    /**
     * Turning input on puts the strip back at the left edge; turning it off leaves the current
     * offset as it is.
     */
    var enabledInput: Boolean = false
        set(value) {
            field = value
            if (value) {
                resetProgress()
            }
        }

    private fun resetProgress() {
        offsetPx = 0f
        invalidate()
    }

    fun setImages(
        background: Bitmap,
        templateBitmap: Bitmap,
        bgWidth: Int,
        bgHeight: Int,
        templateWidth: Int,
    ) {
        this.background = background
        this.template = templateBitmap
        bgWidthOrig = bgWidth
        bgHeightOrig = bgHeight
        templateWidthOrig = templateWidth
        resetProgress()
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Sizes of zero or less fall back to 1, so the divisions below never divide by zero.
        val safeBgWidth = if (bgWidthOrig > 0) bgWidthOrig else 1
        val safeBgHeight = if (bgHeightOrig > 0) bgHeightOrig else 1
        // The height keeps the image's aspect ratio: a 300x150 image in a 600 px wide view gives a
        // height of 300 and a scale of 2.
        val height = (safeBgHeight * width / safeBgWidth.toFloat()).toInt()
        setMeasuredDimension(width, height)
        scale = width / safeBgWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bg = background ?: return
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawBitmap(bg, null, rect, paint)
        val slider = template ?: return
        val slideWidth = templateWidthOrig * scale
        rect.set(offsetPx, 0f, offsetPx + slideWidth, height.toFloat())
        canvas.drawBitmap(slider, null, rect, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enabledInput || background == null) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = event.x
                offsetPx = 0f
                touchDownTime = System.currentTimeMillis()
                invalidate()
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // The strip stays inside the view: with a width of 600, a template of 60 and a
                // scale of 2, the offset is clamped to 0..480.
                val maxOffset = (width - templateWidthOrig * scale).coerceAtLeast(0f)
                offsetPx = (event.x - touchDownX).coerceIn(0f, maxOffset)
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val up = System.currentTimeMillis()
                // Dividing by scale maps the offset back to original pixels, so 240 view px at
                // scale 2 reports 120; a cancel reports the same way as a release.
                onComplete?.invoke(offsetPx / scale, 0f, touchDownTime, up)
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }
}
