/*
 * Draws a DanmakuOverlayView into an off-screen bitmap under Robolectric's native graphics. It
 * then finds the box around all non-transparent pixels to check when items appear, that they move
 * left as the playback position grows, and that they stay inside the configured area. The view
 * reads playback time through a lambda over the mutable positionMs field, so every draw must set
 * that field first.
 */
package com.jalsavo.app.ui.danmaku

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.jalsavo.app.data.model.DanmakuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DanmakuOverlayViewTest {
    /**
     * Read by the position provider lambda given to the view; drawnBoundsAt writes it before each
     * draw.
     */
    private var positionMs = 0L

    /** Bounds (left, top, right, bottom) of the drawn pixels at the given position, or null when none. */
    private fun drawnBoundsAt(view: DanmakuOverlayView, position: Long): IntArray? {
        positionMs = position
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        var bounds: IntArray? = null
        // Scans every pixel and counts one as drawn when its alpha is nonzero. The first such
        // pixel seeds the box, and each later one widens it.
        for (y in 0 until bitmap.height) for (x in 0 until bitmap.width) {
            if (Color.alpha(bitmap.getPixel(x, y)) == 0) continue
            val b = bounds ?: intArrayOf(x, y, x, y).also { bounds = it }
            b[0] = minOf(b[0], x); b[1] = minOf(b[1], y); b[2] = maxOf(b[2], x); b[3] = maxOf(b[3], y)
        }
        return bounds
    }

    @Test
    fun itemsEnterAtTheirTimeScrollLeftWithPlaybackAndStayInTheArea() {
        val view = DanmakuOverlayView(RuntimeEnvironment.getApplication())
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 800, 400)
        view.setAreaRatio(0.25f)
        view.setColorMode(1, Color.RED)
        view.setPositionProvider { positionMs }
        view.setDanmakus((0 until 12).map { DanmakuItem(timeMs = 10_000L, text = "弹幕$it") } + DanmakuItem(timeMs = 30_000L, text = "later"))

        assertEquals(null, drawnBoundsAt(view, 9_000L))
        val early = drawnBoundsAt(view, 11_000L)!!
        val later = drawnBoundsAt(view, 14_000L)!!
        // The left edge at 14 s lies further left than at 11 s.
        assertTrue(later[0] < early[0])
        // Twelve items share the lanes of the top quarter.
        assertTrue(early[3] < 100)
        // At 25 s the 10 s items are gone and the 30 s item has not started. After clear(), even
        // that item stays hidden at 31 s.
        assertEquals(null, drawnBoundsAt(view, 25_000L))
        view.clear()
        assertEquals(null, drawnBoundsAt(view, 31_000L))
    }
}
