/*
 * Feeds a RecyclerView with two editable lists of HomeOperate entries, a top group and a bottom
 * group, separated by a single hint row, and lets drag gestures move entries within and between
 * the groups. Counting, view typing and binding all map an adapter position to a list by the same
 * rule: positions below topData.size are top entries, the position equal to topData.size is the
 * hint row, and later positions index bottomData at position minus topData.size minus one.
 * onItemMove is reached through the ItemTouchHelperAdapter interface during a drag. It edits both
 * lists in place and then issues notify calls so the rows match the data. Entries with a null
 * menuId act as placeholders: they show no icon, cannot be dragged, and are added or removed as a
 * group empties or fills.
 */
package com.quanebex.mainlib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.baselib.utils.LogUtils
import com.quanebex.baselib.utils.ToastUtils
import com.quanebex.baselib.widget.recyclerview.ItemTouchHelperAdapter
import com.quanebex.mainlib.R
import com.quanebex.mainlib.data.domain.HomeOperate
import java.util.Collections

/**
 * 控制界面操作的适配器
 */
class ControlOperateAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter {

    /**
     * View type for an entry row of either group; getItemViewType returns this, ITEM_TYPE_HINT, or
     * -1 while a list is null.
     */
    val ITEM_TYPE = 2
    val ITEM_TYPE_HINT = 3
    val ITEM_NULL_TYPE = 4

    /**
     * Upper group, drawn at positions 0 to topData.size minus one; onItemMove swaps, removes and
     * appends on whatever list object is assigned here.
     */
    var topData: MutableList<HomeOperate>? = null
    /**
     * Lower group placed after the hint row: bottom entry i sits at adapter position topData.size
     * + 1 + i.
     */
    var bottomData: MutableList<HomeOperate>? = null
    /**
     * Called on a row tap with the tapped entry and its position; a tap does nothing while this is
     * null.
     */
    var onOperateClick: ((HomeOperate, position: Int) -> Unit)? = null

    /**
     * Any viewType other than ITEM_TYPE and ITEM_NULL_TYPE, including the -1 returned while a list
     * is null, inflates the hint layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE)
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_item_work_fragment, parent, false))
        else if (viewType == ITEM_NULL_TYPE)
            return EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_item_home_operate_placeholder, parent, false))
        else
            return HintViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.main_item_operate_hint, parent, false))
    }

    /**
     * With both lists null there are no rows; otherwise every entry of both groups is counted plus
     * the one hint row, e.g. 3 top and 2 bottom entries give 6.
     */
    override fun getItemCount(): Int {
        return if (topData == null && bottomData == null) {
            0
        } else {
            topData!!.size + bottomData!!.size + 1
        }
    }

    /**
     * With 3 top and 2 bottom entries, positions 0-2 and 4-5 pass the test and return ITEM_TYPE,
     * while position 3, equal to topData.size, falls through to the hint type.
     */
    override fun getItemViewType(position: Int): Int {
        if (topData == null || bottomData == null) return -1
        // 上方区域与备选区域内为操作项，两区域之间为提示项
        if ((position <= (topData!!.size - 1)) || position > topData!!.size && (position < (topData!!.size + bottomData!!.size + 1)))
            return ITEM_TYPE
        else
            return ITEM_TYPE_HINT
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (topData == null || bottomData == null) return
        if (holder is ViewHolder) {
            // Neither branch matches position topData.size, so the hint row gets no binding here.
            when {
                // 顶层数据
                position < topData!!.size -> {
                    val operate = topData!![position]
                    // The icon follows the entry's url: three known keys pick specific drawables
                    // and any other value gets the default icon.
                    when (operate.url) {
                        "entrance" -> {
                            holder.mIvOperate.setImageResource(R.drawable.menjin_icon)
                        }
                        "light" -> {
                            holder.mIvOperate.setImageResource(R.drawable.zhaoming_icon)
                        }
                        "video" -> {
                            holder.mIvOperate.setImageResource(R.drawable.jiankong_icon)
                        }
                        else -> {
                            holder.mIvOperate.setImageResource(R.drawable.system_default)
                        }
                    }
                    holder.mTvOperate.text = operate.name
                    holder.itemView.setOnClickListener {
                        // The click callback receives the row's current adapter position, which
                        // drags may have changed since it was bound.
                        onOperateClick?.invoke(operate, holder.adapterPosition)
                    }
                    // Placeholder entries have a null menuId, so only their name text shows.
                    if (operate.menuId == null)
                        holder.mIvOperate.visibility = View.GONE
                    else
                        holder.mIvOperate.visibility = View.VISIBLE
                }
                // 底层数据
                position > topData!!.size -> {
                    // Bottom entries start one past the hint row, so with 3 top entries position 4
                    // reads bottomData[0]; icon and text rules match the top group.
                    bottomData?.let { it ->
                        val operate = it[position - topData!!.size - 1]
                        when (operate.url) {
                            "entrance" -> {
                                holder.mIvOperate.setImageResource(R.drawable.menjin_icon)
                            }
                            "light" -> {
                                holder.mIvOperate.setImageResource(R.drawable.zhaoming_icon)
                            }
                            "video" -> {
                                holder.mIvOperate.setImageResource(R.drawable.jiankong_icon)
                            }
                            else -> {
                                holder.mIvOperate.setImageResource(R.drawable.system_default)
                            }
                        }
                        if (operate.menuId == null)
                            holder.mIvOperate.visibility = View.GONE
                        else
                            holder.mIvOperate.visibility = View.VISIBLE
                        holder.mTvOperate.text = operate.name
                        holder.itemView.setOnClickListener {
                            onOperateClick?.invoke(operate, holder.adapterPosition)
                        }
                    }

                }
            }
        } else if (holder is EmptyViewHolder) {
            // Fills only the name, reading topData by the raw adapter position.
            topData?.let {
                val operate = it[position]
                holder.mTvOperate.text = operate.name
            }
        }
    }

    /**
     * Holder for entry rows of both groups, looking up the icon and name views once when created.
     */
    class ViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val mIvOperate: ImageView = itemView.findViewById(R.id.mIvOperate)
        val mTvOperate: TextView = itemView.findViewById(R.id.mTvOperate)
    }

    class HintViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    class EmptyViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val mTvOperate: TextView = itemView.findViewById(R.id.mTvOperate)
    }

    /**
     * Called for each drag step with adapter positions; false refuses the step, true means the
     * lists were changed and the matching notify call was made. Refused steps: a null topData,
     * dragging a placeholder or the hint row, dropping a top entry onto a top placeholder, and
     * dropping a bottom entry onto the hint row.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (topData == null) return false
        // 判断是否支持长按事件
        if (fromPosition < topData!!.size && topData!![fromPosition].menuId == null) return false

        // 判断是否支持拖动
        if (fromPosition < topData!!.size) {
            if (toPosition < topData!!.size) {// 当前位置支持拖动，目标也在上方区域，直接交换数据项目
                // 判断目标是否支持拖动
                if (topData!![toPosition].menuId == null) return false
                Collections.swap(topData, fromPosition, toPosition)
                notifyItemMoved(fromPosition, toPosition)
            } else {
                // A top group of 4 or fewer entries, placeholders included, cannot give an entry
                // away, so a move out always leaves at least 4.
                if (topData!!.size <= 4) {
                    ToastUtils.showShort("首页最少展示3个消息卡片")
                    return false
                }
                // 将首页项移到备选区域
                val operate = topData!![fromPosition]
                // After this removal topData.size is one smaller, so the insert index below uses
                // the new layout: with 5 top entries, dropping at position 6 gives 6 - 4 - 1 = 1,
                // where position 6 lands once the hint row shifts up.
                topData!!.removeAt(fromPosition)
                // 处理存在占位项的备选区域
                if (bottomData!!.any { it.menuId == null }) {
                    // Every bottom placeholder is removed, and the moved entry is then appended at
                    // the end rather than placed at the drop index.
                    val iterator = bottomData!!.iterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        if (next.menuId == null)
                            iterator.remove()
                    }
                    notifyDataSetChanged()
                    bottomData!!.add(operate)
                } else {
                    LogUtils.e(bottomData)
                    bottomData!!.add(toPosition - topData!!.size - 1, operate)
                }
                notifyItemMoved(fromPosition, toPosition)
                // If the top group now holds fewer than 6 entries and no placeholder, one
                // placeholder is appended, and the full refresh redraws the shifted hint and
                // bottom rows.
                if (topData!!.size < 6 && topData?.any { it.menuId == null }?.not() ?: true) {
                    topData!!.add(HomeOperate("长按拖动更多系统到此处", menuId = null))
                    notifyDataSetChanged()
                }
            }
        } else if (fromPosition > topData!!.size) {
            // Bottom index of the dragged entry; fromPosition is past the hint row, so this is 0
            // or more.
            val position = fromPosition - topData!!.size - 1
            LogUtils.e(position, bottomData)
            // 判断是否支持拖动
            if (bottomData!![position].menuId == null) return false
            if (toPosition < topData!!.size) {
                // A top group of exactly 6 counts as full unless one entry is a placeholder; in
                // that case all top placeholders are removed to make room.
                if (topData!!.size == 6) {
                    if (!topData!!.any { it.menuId == null }) {
                        ToastUtils.showShort("首页最多展示6个消息卡片")
                        return false
                    }
                    // 移除首页区域的占位项
                    with(topData!!.iterator()) {
                        while (this.hasNext()) {
                            val next = this.next()
                            if (next.menuId == null)
                                this.remove()
                        }
                    }
                    notifyDataSetChanged()
                    // With 6 top entries including one placeholder and fromPosition 8, the old
                    // bottom index was 8 - 6 - 1 = 1; once topData.size is 5 this test is false,
                    // since toPosition is below 6 and fromPosition is above 6, so the else branch
                    // reads 8 - 5 - 2 = 1, the same entry.
                    if (toPosition > topData!!.size || fromPosition <= topData!!.size) {
                        // 将备选项移动到首页区域
                        val operate = bottomData!![fromPosition - topData!!.size - 1]
                        bottomData!!.removeAt(fromPosition - topData!!.size - 1)
                        // 添加到目标位置
                        topData!!.add(toPosition, operate)
                        notifyItemMoved(fromPosition, toPosition)
                    } else {
                        // 占位项已移除，备选项下标需多偏移一位
                        val operate = bottomData!![fromPosition - topData!!.size - 2]
                        bottomData!!.removeAt(fromPosition - topData!!.size - 2)
                        // 添加到目标位置
                        topData!!.add(toPosition, operate)
                        notifyItemMoved(fromPosition, toPosition)
                    }
                    // An emptied bottom group gets a placeholder so it keeps a visible row;
                    // itemCount already counts it, so itemCount - 1 is its position.
                    if (bottomData.isNullOrEmpty()) {
                        bottomData?.add(HomeOperate("长按拖动更多系统到此处", menuId = null))
                        notifyItemInserted(itemCount - 1)
                    }
                } else {
                    // When the top group does not hold exactly 6 entries, the entry moves straight
                    // into topData at the drop index, leaving any top placeholder in place.
                    val operate = bottomData!![fromPosition - topData!!.size - 1]
                    bottomData!!.removeAt(fromPosition - topData!!.size - 1)
                    topData!!.add(toPosition, operate)
                    notifyItemMoved(fromPosition, toPosition)
                    if (bottomData!!.isEmpty()) {
                        bottomData!!.add(HomeOperate("长按拖动更多系统到此处", menuId = null))
                        notifyItemInserted(itemCount - 1)
                    }
                }
            } else {
                // 提示行不是拖放目标
                if (toPosition == topData!!.size) return false
                LogUtils.e(bottomData)
                // Both positions lie past the hint row, so subtracting topData.size + 1 turns them
                // into bottom indices, e.g. with 3 top entries positions 5 and 4 swap bottom
                // entries 1 and 0.
                Collections.swap(bottomData, fromPosition - topData!!.size - 1, toPosition - topData!!.size - 1)
                LogUtils.e(fromPosition, toPosition, topData!!.size, bottomData)
                notifyItemMoved(fromPosition, toPosition)
            }
        } else {
            // fromPosition equals topData.size here, the hint row, which cannot be dragged.
            return false
        }

        return true
    }

    override fun onItemDismiss(position: Int) {
    }
}
