/*
 * Draws the image clipped to a rounded rectangle with a fixed corner radius and fades the whole
 * view to half opacity while it is disabled, or while pressed if it is clickable. onDraw rebuilds
 * the clip path from the current size on every draw, and drawableStateChanged sets alpha each time
 * the pressed or enabled state changes.
 */
package com.quanebex.baselib.widget.alpha

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.quanebex.baselib.utils.DensityUtils

/**
 * 圆角图片：按圆角裁剪绘制，按下或不可用时半透明
 */
open class AlphaRadiusImageView : AppCompatImageView {

    private val clipPath = Path()
    private val clipRect = RectF()
    private var radius = 0f

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        radius = DensityUtils.dp2px(context, 8f).toFloat()
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // Pressing counts only when the view is clickable; disabled always gives 0.5.
        alpha = if (!isEnabled || (isPressed && isClickable)) 0.5f else 1f
    }

    override fun onDraw(canvas: Canvas) {
        clipRect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW)
        // Saving and then restoring to count removes the clip again once the image has been drawn.
        val count = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(count)
    }
}
