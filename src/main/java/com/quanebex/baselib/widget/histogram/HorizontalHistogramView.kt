/*
 * Draws an animated horizontal bar chart with one row per Histogram and each bar's length scaled
 * against the largest value. Styling comes from XML attributes layered over constructor defaults,
 * and is turned into Paint objects once at construction. setData stores the list and starts a
 * ChartAnimator. Its updates call requestLayout and postInvalidate, and onDraw reads its phaseX to
 * grow the bars. Row height is shared state: onMeasure multiplies it by the item count,
 * onSizeChanged divides the new height back among the items, and every drawing step places its row
 * at index * itemHeight.
 */
package com.quanebex.baselib.widget.histogram

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.quanebex.baselib.R
import com.quanebex.baselib.utils.DensityUtils
import com.quanebex.baselib.widget.histogram.animation.ChartAnimator

class HorizontalHistogramView : View {
    private lateinit var bottomPaint: Paint
    private lateinit var topPaint: Paint   //上方文字
    private var topTextSize: Float = 0f   //上方字号
    private var topTextColor: Int = 0    //上方字颜色
    private var bottomTextSize: Float = 0f  //下方字号
    private var bottomTextColor: Int = 0   //下方字颜色
    private lateinit var bgPaint: Paint
    private var histogramBgColor: Int = 0  //柱体背景颜色
    /**
     * Default colour and the other non-lateinit defaults are assigned in the three-argument
     * constructor before attributes are read, so a missing attribute falls back to them.
     */
    private var histogramEndColor: Int //柱体终点颜色
    private var histogramStartColor: Int //柱体起始颜色
    private lateinit var histogramPaint: Paint  //画柱体Paint
    /**
     * Rebuilt for every bar during drawing, so it only holds the most recently drawn bar's shader.
     */
    private var linearGradient: LinearGradient? = null
    private var histogramHeight: Float  //梯状柱体高度
    private var isGradient: Boolean  //是否渐变
    private var isInt: Boolean //是否是整型，是整型不带单位截取小数点后面的
    private var itemMargin: Float  //item之间的间隔
    private var textMarginHistogram: Float //文字距离柱子的距离
    /**
     * Only setData assigns this, so chartAnimator is initialised whenever a non-empty list reaches
     * drawHistogram's scaled branch.
     */
    private var datas: List<Histogram>? = null
    private lateinit var chartAnimator: ChartAnimator
    /**
     * Starts at 90dp, and onSizeChanged later replaces it with the view height divided by the item
     * count.
     */
    private var itemHeight: Int //每项高度

    /**
     * Runs after the field defaults are set. Attributes without a value keep those defaults,
     * except the text and background colours and sizes, whose fallbacks are given inline here.
     */
    private fun initAttrsAndPaint(context: Context, attrs: AttributeSet?) {
        // With no AttributeSet nothing is read, so text sizes, text colours and the background
        // colour keep their initial 0 values.
        if (attrs == null) return
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalHistogramView)
        bottomTextColor = typeArray.getColor(
            R.styleable.HorizontalHistogramView_bottomTextColor,
            Color.parseColor("#555555")
        )
        bottomTextSize = typeArray.getDimension(
            R.styleable.HorizontalHistogramView_bottomTextSize,
            DensityUtils.dp2px(context, 24f).toFloat()
        )
        topTextColor = typeArray.getColor(
            R.styleable.HorizontalHistogramView_topTextColor,
            Color.parseColor("#222222")
        )
        topTextSize = typeArray.getDimension(
            R.styleable.HorizontalHistogramView_topTextSize,
            DensityUtils.dp2px(context, 32f).toFloat()
        )
        histogramHeight = typeArray.getDimension(
            R.styleable.HorizontalHistogramView_histogramHeight,
            histogramHeight
        )
        itemMargin =
            typeArray.getDimension(R.styleable.HorizontalHistogramView_itemMargin, itemMargin)
        textMarginHistogram = typeArray.getDimension(
            R.styleable.HorizontalHistogramView_textMarginHistogram,
            textMarginHistogram
        )
        histogramBgColor = typeArray.getColor(
            R.styleable.HorizontalHistogramView_histogramBgColor,
            Color.parseColor("#F4F4F4")
        )
        histogramEndColor = typeArray.getColor(
            R.styleable.HorizontalHistogramView_histogramEndColor,
            histogramEndColor
        )
        histogramStartColor = typeArray.getColor(
            R.styleable.HorizontalHistogramView_histogramStartColor,
            histogramStartColor
        )
        isGradient =
            typeArray.getBoolean(R.styleable.HorizontalHistogramView_isGradient, isGradient)
        isInt = typeArray.getBoolean(R.styleable.HorizontalHistogramView_isInt, isInt)

        // The TypedArray must be recycled after its last read and must not be used afterwards.
        typeArray.recycle()
    }

    private fun initPaint() {
        bottomPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        //初始化字号和颜色
        bottomPaint.textSize = bottomTextSize
        bottomPaint.color = bottomTextColor
        // With right alignment, the x passed to drawText is where the text ends. drawBottomText
        // passes the text's own width, so names start at x = 0.
        bottomPaint.textAlign = Paint.Align.RIGHT

        topPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        //初始化字号和颜色
        topPaint.textSize = topTextSize
        topPaint.color = topTextColor
        // Values are drawn right-aligned against the right edge of the view.
        topPaint.textAlign = Paint.Align.RIGHT

        histogramPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        bgPaint.color = histogramBgColor
    }

    /**
     * 设置柱状图数据并启动动画
     */
    fun setData(datas: List<Histogram>) {
        this.datas = datas
        // Each animation frame re-measures and redraws the view, so bar lengths follow
        // chartAnimator.phaseX as it advances.
        chartAnimator = ChartAnimator(ValueAnimator.AnimatorUpdateListener {
            requestLayout()
            postInvalidate()
        })
        // A new animator is created on every call, so the bars regrow from the animator's starting
        // phase each time data is set.
        chartAnimator.animateX(2000)
    }

    /**
     * Does not invalidate, so the new format appears on the next draw.
     */
    fun setIsInt(isInt: Boolean) {
        this.isInt = isInt
    }

    /**
     * Delegates to the three-argument constructor, which already sets defaults, reads attributes
     * and builds the paints.
     */
    constructor(context: Context) : this(context, null, 0) {
        initAttrsAndPaint(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
        initAttrsAndPaint(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        //默认参数
        histogramEndColor = Color.parseColor("#0984E3")
        histogramStartColor = Color.parseColor("#ACD4F3")
        histogramHeight = DensityUtils.dp2px(context, 28f).toFloat()
        isGradient = true
        isInt = true
        itemMargin = DensityUtils.dp2px(context, 50f).toFloat()
        textMarginHistogram = DensityUtils.dp2px(context, 8f).toFloat()
        itemHeight =
            DensityUtils.dp2px(context, 90f) //默认每项高度90dp

        // Must run before initPaint, because the paints copy the sizes and colours read here.
        initAttrsAndPaint(context, attrs)

        initPaint()
    }

    @SuppressLint("DrawAllocation")
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // In the zero-maximum branch this full-width gradient stays on histogramPaint. Otherwise
        // drawHistogram replaces it for each bar, or clears it for solid bars.
        if (isGradient) {
            // The gradient spans the whole width: start colour at x = 0, end colour at x = w.
            linearGradient = LinearGradient(
                0f,
                0f,
                w.toFloat(),
                0f,
                intArrayOf(histogramStartColor, histogramEndColor),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
            histogramPaint.shader = linearGradient
        } else {
            histogramPaint.color = histogramEndColor
        }
        // 控件高度变化时 按数据个数重新计算每项高度
        if (datas != null && datas!!.size != 0) {
            // Integer division, so 450px over 4 items gives 112px rows, and the 2px remainder is
            // left empty at the bottom.
            itemHeight = h / datas!!.size
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        if (datas != null && datas!!.size != 0) {
            // Starts at 0.0, so negative values never become the maximum. If no value is positive,
            // drawHistogram takes its zero-maximum branch.
            var maxNum = 0.0
            for (histogram in datas!!) {
                if (histogram.num > maxNum) {
                    maxNum = histogram.num
                }
            }
            // Drawing is skipped entirely for a null or empty list, leaving a blank view.
            drawHistogram(canvas, maxNum)
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (datas == null || datas!!.size == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // With the default 90dp row height, 3 items prefer 270dp.
        val preferredHeight = datas!!.size * itemHeight

        when (heightMode) {
            MeasureSpec.EXACTLY -> {
                setMeasuredDimension(widthSize, heightSize)
            }
            MeasureSpec.UNSPECIFIED -> {
                setMeasuredDimension(widthSize, preferredHeight)
            }
            MeasureSpec.AT_MOST -> {
                // AT_MOST uses the larger of the limit and the preferred height, so the result can
                // exceed the parent's limit when many items are set.
                if (heightSize < preferredHeight) {
                    setMeasuredDimension(widthSize, preferredHeight)
                } else {
                    setMeasuredDimension(widthSize, heightSize)
                }
            }
        }
    }

    private fun drawHistogram(canvas: Canvas?, maxNum: Double) {
        // The background track is drawn in both branches, so rows still show even when no value is
        // positive.
        if (maxNum == 0.0) { //最大值为0，所有柱子按正常最小柱子绘制
            for ((index, histogram) in datas!!.withIndex()) {
                //画底色
                canvas?.drawRoundRect( //区域
                    RectF(
                        0f,
                        (index + 1) * itemHeight - histogramHeight,
                        width.toFloat(),
                        (index + 1) * itemHeight.toFloat()
                    ),  //圆角
                    itemHeight.toFloat(),
                    itemHeight.toFloat(),  //画笔
                    bgPaint
                )
                //画实心
                canvas?.drawRoundRect(  //区域
                    RectF(0f, 0f, 0f, 0f),  //圆角
                    itemHeight.toFloat(),
                    itemHeight.toFloat(),  //画笔
                    histogramPaint
                )
                //画文字
                drawBottomText(canvas, index, histogram)
                drawTopText(canvas, index, histogram)
            }
        } else {
            // Each bar fills the bottom histogramHeight of its row. With itemHeight 90 and
            // histogramHeight 28, row 0 spans y 62 to 90 and row 1 spans y 152 to 180. The corner
            // radius equals itemHeight, which is more than half the bar height, so the ends come
            // out fully rounded.
            for ((index, histogram) in datas!!.withIndex()) {
                //画底色
                canvas?.drawRoundRect( //区域
                    RectF(
                        0f,
                        (index + 1) * itemHeight - histogramHeight,
                        width.toFloat(),
                        (index + 1).toFloat() * itemHeight
                    ),  //圆角
                    itemHeight.toFloat(),
                    itemHeight.toFloat(),  //画笔
                    bgPaint
                )

                //画实心
                val percent = histogram.num * 1.0 / maxNum
                // The gradient ends where this bar's full length ends, so every bar shows the
                // whole start-to-end range whatever its length. Per-item colors need at least two
                // entries, since indexes 0 and 1 are read. Without isGradient bars are solid.
                linearGradient = LinearGradient(
                    0f,
                    0f,
                    width.toFloat() * percent.toFloat(),
                    0f,
                    if (histogram.colors == null) intArrayOf(histogramStartColor, histogramEndColor) else intArrayOf(
                        histogram.colors!![0],
                        histogram.colors!![1]
                    ),
                    floatArrayOf(0f, 1f),
                    Shader.TileMode.CLAMP
                )
                // Clearing the shader makes solid bars use the paint colour, which onSizeChanged
                // sets to histogramEndColor when isGradient is false.
                histogramPaint.shader = if (isGradient) linearGradient else null

                // For num 30 and maximum 120 on a 1000px view, percent is 0.25, so the bar's right
                // edge is 250 × phaseX. Its gradient already spans 0 to 250.
                canvas?.drawRoundRect( //区域
                    RectF(
                        0f,
                        (index + 1) * itemHeight - histogramHeight,
                        width.toFloat() * percent.toFloat() * chartAnimator.phaseX,
                        (index + 1).toFloat() * itemHeight
                    ),  //圆角
                    itemHeight.toFloat(),
                    itemHeight.toFloat(),  //画笔
                    histogramPaint
                )
                //画文字
                drawBottomText(canvas, index, histogram)
                // Both labels share the baseline index * itemHeight + itemMargin. With itemHeight
                // 90 and itemMargin 50, row 1's labels sit at y 140, above that row's bar.
                drawTopText(canvas, index, histogram)
            }
        }
    }

    /**
     * 上边文字绘制
     */
    private fun drawTopText(canvas: Canvas?, index: Int, histogram: Histogram) {
        val bounds = Rect()

        // toInt truncates toward zero, so 12.7 shows as "12" while isInt is true.
        var text = if (isInt) {
            histogram.num.toInt().toString()
        } else {
            histogram.num.toString()
        }

        // 判断是否显示单位
        if (!histogram.unit.isNullOrEmpty()) {
            // When a unit is present, the raw Double string is used whatever isInt says, e.g.
            // "12.7 kg" or "12.0 kg".
            text = histogram.num.toString() + " " + histogram.unit
        }
        topPaint.getTextBounds(text, 0, text.length, bounds)
        val fontMetrics = topPaint.fontMetricsInt //文字底边线的位置
        val width = topPaint.measureText(text)
        // Right-aligned so the value ends 10px inside the right edge, whatever its length.
        canvas?.drawText(
            text,
            this.width - 10f,
            index * itemHeight + itemMargin,  //baseline
            topPaint
        )
    }

    /**
     * 下边文字
     */
    private fun drawBottomText(canvas: Canvas?, index: Int, histogram: Histogram) {
        val bounds = Rect()
        // bounds, fontMetrics and the local width only measure the name, and only width is used,
        // as the drawing x.
        bottomPaint.getTextBounds(histogram.name, 0, histogram.name.length, bounds)
        val fontMetrics = bottomPaint.fontMetricsInt
        val width = bottomPaint.measureText(histogram.name)
        // Passing the measured width as x with right alignment puts the name's left edge at x = 0.
        canvas?.drawText(
            histogram.name,
            width,
            index * itemHeight + itemMargin,
            bottomPaint
        )
    }
}
