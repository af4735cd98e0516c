/*
 * Shows one card per Group, or a single hint row when the list is null or empty. Each card shows
 * the group name and a count and list of its device names. Its four buttons hand the bound Group
 * to the matching listener. The open and close buttons share onOpenListener and differ only in the
 * Boolean. data and the listeners are plain properties, so after setting data the caller must
 * notify.
 */
package com.quanebex.entrancelib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.Group

/**
 * 分组卡片: name and devices, with switch-on, switch-off, edit and delete; a hint row when empty.
 */
class LightGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null or empty list shows the hint row instead of cards.
     */
    var data: List<Group>? = null
    /**
     * Gets true from the open button and false from the close button.
     */
    var onOpenListener: ((Group, Boolean) -> Unit)? = null
    var onEditListener: ((Group) -> Unit)? = null
    var onDelListener: ((Group) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == -1) {
            EmptyViewHolder(inflater.inflate(R.layout.item_empty, parent, false))
        } else {
            ViewHolder(inflater.inflate(R.layout.entrance_item_light_group, parent, false))
        }
    }

    /**
     * Example: null or an empty list gives 1, the hint row; three groups give 3.
     */
    override fun getItemCount(): Int = data?.takeIf { it.isNotEmpty() }?.size ?: 1

    /**
     * -1 picks EmptyViewHolder in onCreateViewHolder. All positions share one type, since the list
     * is either empty or made only of cards.
     */
    override fun getItemViewType(position: Int): Int = if (data.isNullOrEmpty()) -1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> {
                // The empty layout's add button is hidden on this list.
                holder.mBtnAddVideo.visibility = View.GONE
                holder.mTvHint.text = "当前还没有分组哦~"
            }
            is ViewHolder -> {
                // getOrNull leaves the card unbound, rather than throwing, when position is past
                // the end of data.
                val group = data?.getOrNull(position) ?: return
                holder.mTvGroupName.text = group.groupName ?: "暂无"
                val devices = group.getObject().orEmpty()
                // Example: devices named A and B give "2个设备：A、B". A device with no name shows as
                // "暂无", and no devices give "0个设备：".
                holder.mTvGroupDevices.text = "${devices.size}个设备：" +
                        devices.joinToString("、") { it.pointPositionName ?: "暂无" }
                // Each button hands over the Group captured when this card was bound.
                holder.mBtnGroupOpen.clickWithTrigger { onOpenListener?.invoke(group, true) }
                holder.mBtnGroupClose.clickWithTrigger { onOpenListener?.invoke(group, false) }
                holder.mBtnGroupEdit.clickWithTrigger { onEditListener?.invoke(group) }
                holder.mBtnGroupDel.clickWithTrigger { onDelListener?.invoke(group) }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvGroupName: TextView = itemView.findViewById(R.id.mTvGroupName)
        val mTvGroupDevices: TextView = itemView.findViewById(R.id.mTvGroupDevices)
        val mBtnGroupOpen: Button = itemView.findViewById(R.id.mBtnGroupOpen)
        val mBtnGroupClose: Button = itemView.findViewById(R.id.mBtnGroupClose)
        val mBtnGroupEdit: Button = itemView.findViewById(R.id.mBtnGroupEdit)
        val mBtnGroupDel: Button = itemView.findViewById(R.id.mBtnGroupDel)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mBtnAddVideo: Button = itemView.findViewById(R.id.mBtnAddVideo)
        val mTvHint: TextView = itemView.findViewById(R.id.mTvHint)
    }
}
