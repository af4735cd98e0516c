/*
 * Builds a horizontal row with a title on the left that takes the spare width and a value on the
 * right aligned to the end. The three-argument constructor styles both TextViews and then reads
 * leftText and rightText from XML attributes when they are given; setLeftText and setRightText
 * replace the text later.
 */
package com.quanebex.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.quanebex.baselib.R
import com.quanebex.baselib.utils.DensityUtils

/**
 * 设置项一行：左边标题，右边内容；文字可由布局属性 leftText / rightText 给出
 */
class MultiView : LinearLayout {

    private val leftTextView: TextView = TextView(context)
    /**
     * Public, unlike the left view, so callers can style or read the value directly.
     */
    val rightTextView: TextView = TextView(context)

    /**
     * The constructors chain, so all of them run the setup in the three-argument one.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = DensityUtils.dp2px(context, 48f)
        val padding = DensityUtils.dp2px(context, 16f)
        setPadding(padding, 0, padding, 0)
        isClickable = true

        leftTextView.setTextColor(Color.parseColor("#333333"))
        leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        // Width 0 with weight 1 lets the title fill whatever width the right text leaves.
        addView(leftTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        rightTextView.setTextColor(Color.parseColor("#999999"))
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        rightTextView.gravity = Gravity.END
        addView(rightTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // Views created in code pass null attrs and so start with empty text.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiView)
            leftTextView.text = typedArray.getString(R.styleable.MultiView_leftText)
            rightTextView.text = typedArray.getString(R.styleable.MultiView_rightText)
            // recycle must come after the last read from the TypedArray.
            typedArray.recycle()
        }
    }

    fun setLeftText(text: String) {
        leftTextView.text = text
    }

    fun setRightText(text: String) {
        rightTextView.text = text
    }
}
