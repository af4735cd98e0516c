/*
 * Builds a title bar on a RelativeLayout: horizontal LinearLayouts on the left and right hold
 * buttons added later, and a single-line title is centered over the whole bar. Each add method
 * creates a view, appends it after the earlier buttons on its side and returns it, so the caller
 * can attach a click listener or find it again. The side areas and the square image buttons take
 * their height from barHeight.
 */
package com.quanebex.baselib.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import com.quanebex.baselib.R
import com.quanebex.baselib.utils.DensityUtils

/**
 * 标题栏：居中标题，左边返回按钮，右边图片或文字按钮
 */
class TitleBar : RelativeLayout {

    private val leftLayout = LinearLayout(context)
    private val rightLayout = LinearLayout(context)
    private val titleView = TextView(context)
    /**
     * A property initializer, so it runs before the constructor body that reads it.
     */
    private val barHeight = DensityUtils.dp2px(context, 48f)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Only a minimum; the bar may be taller if its parent gives it more height.
        minimumHeight = barHeight

        leftLayout.orientation = LinearLayout.HORIZONTAL
        leftLayout.gravity = Gravity.CENTER_VERTICAL
        val leftParams = LayoutParams(LayoutParams.WRAP_CONTENT, barHeight)
        leftParams.addRule(ALIGN_PARENT_LEFT)
        // CENTER_VERTICAL keeps the barHeight-tall side areas centered when the bar itself is
        // taller.
        leftParams.addRule(CENTER_VERTICAL)
        addView(leftLayout, leftParams)

        rightLayout.orientation = LinearLayout.HORIZONTAL
        rightLayout.gravity = Gravity.CENTER_VERTICAL
        val rightParams = LayoutParams(LayoutParams.WRAP_CONTENT, barHeight)
        rightParams.addRule(ALIGN_PARENT_RIGHT)
        rightParams.addRule(CENTER_VERTICAL)
        addView(rightLayout, rightParams)

        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        titleView.setSingleLine()
        titleView.ellipsize = TextUtils.TruncateAt.END
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleParams.addRule(CENTER_IN_PARENT)
        // Two bar heights of margin on each side keep the centered title clear of the side
        // buttons, and the text is cut with an ellipsis; this room is fixed and does not grow as
        // more buttons are added.
        titleParams.leftMargin = barHeight * 2
        titleParams.rightMargin = barHeight * 2
        addView(titleView, titleParams)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    /**
     * 左边加返回按钮，点击事件由调用方设置
     */
    fun addLeftBackImageButton(): View {
        // View.NO_ID leaves the button without an id, so the returned view is the only handle to
        // it.
        val button = createImageButton(R.drawable.base_titlebar_back, View.NO_ID, true)
        // A square barHeight cell; the 12 padding on every side leaves the rest for the icon,
        // which CENTER_INSIDE scales down only if it is too large.
        leftLayout.addView(button, LinearLayout.LayoutParams(barHeight, barHeight))
        return button
    }

    fun addRightImageButton(@DrawableRes drawableResId: Int, @IdRes viewId: Int): View {
        val button = createImageButton(drawableResId, viewId, true)
        rightLayout.addView(button, LinearLayout.LayoutParams(barHeight, barHeight))
        return button
    }

    /**
     * 右边加图片按钮，图片不留内边距，按原大小显示
     */
    fun addRightImageButtonNoPadding(@DrawableRes drawableResId: Int, @IdRes viewId: Int): View {
        val button = createImageButton(drawableResId, viewId, false)
        // Wrap content lets the drawable's own size set the button size, with a 12 right margin
        // before whatever comes next.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        params.rightMargin = DensityUtils.dp2px(context, 12f)
        rightLayout.addView(button, params)
        return button
    }

    fun addRightTextButton(text: String, @IdRes viewId: Int): View {
        val button = TextView(context)
        button.id = viewId
        button.text = text
        button.gravity = Gravity.CENTER
        button.setTextColor(Color.parseColor("#333333"))
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val padding = DensityUtils.dp2px(context, 12f)
        button.setPadding(padding, 0, padding, 0)
        // As tall as the bar; the width is the text plus 12 of padding on each side.
        rightLayout.addView(button, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, barHeight))
        return button
    }

    /**
     * Shared by all image buttons; the null background leaves only the image drawn, and
     * withPadding chooses between the 12 inset and none.
     */
    private fun createImageButton(drawableResId: Int, viewId: Int, withPadding: Boolean): ImageButton {
        val button = ImageButton(context)
        button.id = viewId
        button.background = null
        button.setImageResource(drawableResId)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        if (withPadding) {
            val padding = DensityUtils.dp2px(context, 12f)
            button.setPadding(padding, padding, padding, padding)
        } else {
            button.setPadding(0, 0, 0, 0)
        }
        return button
    }
}
