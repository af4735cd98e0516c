/*
 * Single-method callback taking the AlertView and the tapped button's position.
 */
package com.quanebex.baselib.widget.alertView

/**
 * AlertView的点击回调，position：取消为-1，其余按钮从0开始
 */
fun interface OnItemClickListener {
    fun onItemClick(alertView: Any?, position: Int)
}
