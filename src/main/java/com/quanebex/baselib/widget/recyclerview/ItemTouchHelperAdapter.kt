package com.quanebex.baselib.widget.recyclerview

/**
 * 列表拖动排序和滑动删除的回调
 */
interface ItemTouchHelperAdapter {

    /**
     * 拖动时调用，返回true表示已移动
     */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean

    /**
     * 滑动删除时调用
     */
    fun onItemDismiss(position: Int)
}
