package com.quanebex.rules

import android.view.View.MeasureSpec
import com.quanebex.baselib.utils.DensityUtils
import com.quanebex.baselib.widget.histogram.Histogram
import com.quanebex.baselib.widget.histogram.HorizontalHistogramView
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class HistogramMeasureTest : AppTest() {

    @Test
    fun heightFollowsTheItemCount() {
        val context = RuntimeEnvironment.getApplication()
        val view = HorizontalHistogramView(context)
        fun measure(mode: Int, height: Int): Pair<Int, Int> {
            view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, mode))
            return view.measuredWidth to view.measuredHeight
        }
        assertEquals(500 to 300, measure(MeasureSpec.EXACTLY, 300))         // no data: as offered

        view.setData(listOf(Histogram("门禁", 3.0), Histogram("照明", 7.5), Histogram("监控", 0.0)))
        val row = DensityUtils.dp2px(context, 90f)                          // default row height
        assertEquals(500 to 3 * row, measure(MeasureSpec.UNSPECIFIED, 0))
        assertEquals(500 to 3 * row, measure(MeasureSpec.EXACTLY, 100))
        assertEquals(500 to 3 * row, measure(MeasureSpec.AT_MOST, 100))     // never below count x row
        assertEquals(500 to 3 * row + 50, measure(MeasureSpec.AT_MOST, 3 * row + 50))

        view.setData(List(4) { Histogram("n$it", it.toDouble()) })
        view.layout(0, 0, 500, 450)                                          // rows share the laid-out height
        assertEquals(500 to 448, measure(MeasureSpec.UNSPECIFIED, 0))
    }
}
