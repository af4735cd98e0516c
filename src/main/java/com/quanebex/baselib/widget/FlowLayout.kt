/*
 * Lays children out in rows, left to right, starting a new row when the next child plus its
 * margins would pass the width inside the padding. onMeasure runs this wrapping to size the view;
 * onLayout repeats it, records the rows in mAllChildViews and mLineHeight, and then places each
 * child. The layout-params overrides make every child carry MarginLayoutParams, which both passes
 * cast to. Gone children take no space.
 */
package com.quanebex.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 流式布局：子view从左到右排列，放不下时换行；子view的margin生效
 */
class FlowLayout : ViewGroup {

    /** 每一行的子view，布局时按行记录 */
    private val mAllChildViews = ArrayList<List<View>>()

    /** 每一行的高度 */
    private val mLineHeight = ArrayList<Int>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Returns the rows recorded by the most recent onLayout; the list is empty until a layout pass
     * has run.
     */
    fun getmAllChildViews(): List<List<View>> = mAllChildViews

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // Usable as a limit only with EXACTLY or AT_MOST; under UNSPECIFIED the break test below
        // is off, so every child is counted on one row.
        val maxLineWidth = widthSize - paddingLeft - paddingRight

        var width = 0
        var height = 0
        var lineWidth = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // A row breaks only when it already holds a child, so a child wider than the row still
            // gets a row to itself. Example: maxLineWidth 300 and three children 120 wide give
            // rows of 240 and 120, a content width of 240, and a height equal to both row heights
            // added.
            if (lineWidth + childWidth > maxLineWidth && lineWidth > 0 && widthMode != MeasureSpec.UNSPECIFIED) {
                width = maxOf(width, lineWidth)
                height += lineHeight
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                lineWidth += childWidth
                lineHeight = maxOf(lineHeight, childHeight)
            }
        }
        // The loop only closes a row when the next child breaks it, so the last row is folded in
        // here together with the padding.
        width = maxOf(width, lineWidth) + paddingLeft + paddingRight
        height += lineHeight + paddingTop + paddingBottom

        // EXACTLY takes the parent's size as given; AT_MOST and UNSPECIFIED take the content size,
        // which is not capped at the AT_MOST limit.
        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) widthSize else width,
            if (heightMode == MeasureSpec.EXACTLY) heightSize else height
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        mAllChildViews.clear()
        mLineHeight.clear()
        // Rows here break against the final width, and there is no UNSPECIFIED exception as in
        // onMeasure.
        val maxLineWidth = width - paddingLeft - paddingRight

        var lineViews = ArrayList<View>()
        var lineWidth = 0
        var lineHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val childHeight = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // Same greedy rule as in onMeasure: the row closes only if it is not empty.
            if (lineWidth + childWidth > maxLineWidth && lineViews.isNotEmpty()) {
                mAllChildViews.add(lineViews)
                mLineHeight.add(lineHeight)
                lineViews = ArrayList()
                lineWidth = 0
                lineHeight = 0
            }
            lineWidth += childWidth
            lineHeight = maxOf(lineHeight, childHeight)
            lineViews.add(child)
        }
        // The last row is never closed inside the loop, so it is recorded here.
        if (lineViews.isNotEmpty()) {
            mAllChildViews.add(lineViews)
            mLineHeight.add(lineHeight)
        }

        // Each child is offset by its own left and top margins; rows stack by their tallest child
        // including margins, and shorter children stay at the row's top.
        var top = paddingTop
        for ((index, views) in mAllChildViews.withIndex()) {
            var left = paddingLeft
            for (child in views) {
                val lp = child.layoutParams as MarginLayoutParams
                val cl = left + lp.leftMargin
                val ct = top + lp.topMargin
                child.layout(cl, ct, cl + child.measuredWidth, ct + child.measuredHeight)
                left += child.measuredWidth + lp.leftMargin + lp.rightMargin
            }
            top += mLineHeight[index]
        }
    }

    /**
     * Returning false for other params makes addView pass them through generateLayoutParams(p),
     * which keeps the MarginLayoutParams casts in onMeasure and onLayout from failing.
     */
    override fun checkLayoutParams(p: LayoutParams?): Boolean = p is MarginLayoutParams

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun generateDefaultLayoutParams(): LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
}
