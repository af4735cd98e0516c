package com.quanebex.baselib.widget.histogram

/**
 * 柱状图一项数据
 * @param name 下方文字
 * @param num 数值
 * @param unit 单位，为空时不显示
 * @param colors 柱体渐变的起止颜色，为空时用控件的颜色
 */
class Histogram(
    var name: String,
    var num: Double,
    var unit: String? = null,
    var colors: IntArray? = null
)
