/*
 * Measures a HorizontalHistogramView with a fixed 500px exact width under each MeasureSpec height
 * mode and checks the height it settles on, which grows with the number of data items. It then
 * draws a view built with isGradient set to false onto a Canvas subclass that records the shader
 * of every rounded rectangle.
 */
package com.quanebex.rules

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.view.View.MeasureSpec
import com.quanebex.baselib.R
import com.quanebex.baselib.utils.DensityUtils
import com.quanebex.baselib.widget.histogram.Histogram
import com.quanebex.baselib.widget.histogram.HorizontalHistogramView
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class HistogramMeasureTest : AppTest() {

    @Test
    fun heightFollowsTheItemCount() {
        val context = RuntimeEnvironment.getApplication()
        val view = HorizontalHistogramView(context)
        // Width is always 500 exactly; only the height spec changes from call to call.
        fun measure(mode: Int, height: Int): Pair<Int, Int> {
            view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, mode))
            return view.measuredWidth to view.measuredHeight
        }
        assertEquals(500 to 300, measure(MeasureSpec.EXACTLY, 300))         // no data: as offered

        view.setData(listOf(Histogram("门禁", 3.0), Histogram("照明", 7.5), Histogram("监控", 0.0)))
        val row = DensityUtils.dp2px(context, 90f)                          // default row height
        // With no height limit, three items need three default rows.
        assertEquals(500 to 3 * row, measure(MeasureSpec.UNSPECIFIED, 0))
        assertEquals(500 to 100, measure(MeasureSpec.EXACTLY, 100))           // an exact height is kept
        assertEquals(500 to 3 * row, measure(MeasureSpec.AT_MOST, 100))     // never below count x row
        // An AT_MOST limit above count x row is taken in full, 50px more than the rows need.
        assertEquals(500 to 3 * row + 50, measure(MeasureSpec.AT_MOST, 3 * row + 50))

        view.setData(List(4) { Histogram("n$it", it.toDouble()) })
        view.layout(0, 0, 500, 450)                                          // rows share the laid-out height
        // With a 450px layout, four rows get 450 / 4 = 112.5 each, truncated to 112, so the
        // measured height is 4 x 112 = 448.
        assertEquals(500 to 448, measure(MeasureSpec.UNSPECIFIED, 0))
    }

    @Test
    fun barsWithoutGradientAreSolid() {
        // The attribute turns the gradient off, so bars should be painted without a shader.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.isGradient, "false").build()
        val view = HorizontalHistogramView(RuntimeEnvironment.getApplication(), attrs)
        view.setData(listOf(Histogram("门禁", 3.0), Histogram("照明", 7.5)))
        view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 500, view.measuredHeight)
        val shaders = mutableListOf<Shader?>()
        // Only drawRoundRect is overridden, so this collects the shader of each rounded rectangle
        // drawn.
        view.draw(object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { shaders += paint.shader }
        })
        // Two data items produce four rounded rectangles here, and none of their paints carries a
        // shader.
        assertTrue(shaders.size == 4 && shaders.all { it == null })
    }
}
