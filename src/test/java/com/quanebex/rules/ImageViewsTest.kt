/*
 * Lays out PointRadiusImageView and PointPhotoImageView at 400x300 and draws them onto a Canvas
 * subclass that records every Rect passed to drawRect, checking where the marker set by point
 * attributes lands. A view built without those attributes must record nothing. setImageBase64 must
 * load base64 text that has no data URI prefix into an ImageView.
 */
package com.quanebex.rules

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import com.quanebex.baselib.R
import com.quanebex.baselib.widget.PointPhotoImageView
import com.quanebex.baselib.widget.PointRadiusImageView
import com.quanebex.iot.AppTest
import com.rensatra.baselib.ext.setImageBase64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** The marker image views (a marker drawn at a fraction of the view) and base64 images. */
class ImageViewsTest : AppTest() {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun markerTakesItsWidthAndHeightAndViewsWithoutOneDrawNone() {
        // The marker comes from a colour source, which is drawn through drawRect, with an explicit
        // 60px width and 90px height.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.point_src, "@android:color/black")
            .addAttribute(R.attr.point_width, "60px").addAttribute(R.attr.point_height, "90px").build()
        // Horizontally, 0.25 of 400 is 100, and a 60px marker centred there spans 70 to 130.
        val marker = listOf(Rect(70, 210, 130, 330))
        assertEquals(marker, drawn(PointRadiusImageView(context, attrs).apply { setLocationPercent(0.25f, 1f) }))
        assertEquals(marker, drawn(PointPhotoImageView(context, attrs).apply { setLocationPercent(0.25f, 1f) }))
        // Without point_src, setting a location still draws no marker.
        assertEquals(emptyList<Rect>(), drawn(PointRadiusImageView(context).apply { setLocationPercent(0.25f, 1f) }))
        assertEquals(emptyList<Rect>(), drawn(PointPhotoImageView(context).apply { setLocationPercent(0.25f, 1f) }))
    }

    /** The rectangles a 400x300 [view] draws: a colour marker is one. */
    private fun drawn(view: View): List<Rect> {
        // The fractions given to setLocationPercent resolve against this fixed 400x300 size.
        view.layout(0, 0, 400, 300)
        val rects = mutableListOf<Rect>()
        view.draw(object : Canvas() {
            // Each Rect is copied so a caller that reuses its Rect cannot change what was
            // recorded.
            override fun drawRect(r: Rect, paint: Paint) { rects += Rect(r) }
        })
        return rects
    }

    @Test
    fun base64ImageWithoutADataPrefixShows() {
        val view = ImageView(context)
        // The text starts directly with the image data, with no data URI prefix in front.
        setImageBase64("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", view)
        assertTrue(view.drawable != null)
    }
}
