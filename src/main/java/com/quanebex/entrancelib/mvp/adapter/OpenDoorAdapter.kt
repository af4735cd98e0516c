/*
 * Shows door cards from a copy of the list given to setData, each with a name and a star drawn
 * from isCollect. With no doors it shows one row from the shared empty layout, with the hint text
 * and its add button hidden. A tap on the star only passes the door to the collect listener. The
 * adapter changes neither isCollect nor the list, so the caller must update them and notify.
 */
package com.quanebex.entrancelib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.entrancelib.R

/**
 * Door cards with the collect star; with no rows it shows one empty row with the hint.
 */
class OpenDoorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<LightDevice>? = null
    /**
     * The adapter's own copy of the list, not the one passed to setData.
     */
    val data: MutableList<LightDevice>?
        get() = items
    /**
     * Hint for the empty row until setHint replaces it.
     */
    private var hint = "当前还没有收藏门禁哦~"
    private var onCollectListener: ((LightDevice) -> Unit)? = null

    fun setData(list: List<LightDevice>?) {
        // toMutableList makes a new list, so the caller's list is left alone by edits through
        // data; null leaves the adapter with only the hint row.
        items = list?.toMutableList()
    }

    fun setHint(hint: String) {
        this.hint = hint
    }

    fun setOnCollectListener(listener: (LightDevice) -> Unit) {
        onCollectListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == -1) {
            EmptyViewHolder(inflater.inflate(R.layout.item_empty, parent, false))
        } else {
            ViewHolder(inflater.inflate(R.layout.entrance_item_open_door, parent, false))
        }
    }

    override fun getItemCount(): Int {
        // Example: null or empty gives 1, the hint row; five doors give 5.
        return items?.takeIf { it.isNotEmpty() }?.size ?: 1
    }

    override fun getItemViewType(position: Int): Int {
        // -1 selects EmptyViewHolder in onCreateViewHolder, and all rows share one type at a time.
        return if (items.isNullOrEmpty()) -1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> {
                holder.mBtnAddVideo.visibility = View.GONE
                holder.mTvHint.text = hint
            }
            is ViewHolder -> {
                // items is non-empty here, since the card type is used only then.
                val door = items?.get(position) ?: return
                holder.mTvDoorName.text = door.pointPositionName ?: "暂无"
                // The icon is set on every bind, so a reused card does not keep the previous
                // door's star.
                holder.mIvDoorCollect.setImageResource(
                    if (door.isCollect) R.drawable.icon_collected else R.drawable.icon_uncollected
                )
                // Passes the door captured at bind time.
                holder.mFLDoorCollect.clickWithTrigger {
                    onCollectListener?.invoke(door)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvDoorName: TextView = itemView.findViewById(R.id.mTvDoorName)
        val mIvDoorCollect: ImageView = itemView.findViewById(R.id.mIvDoorCollect)
        val mFLDoorCollect: FrameLayout = itemView.findViewById(R.id.mFLDoorCollect)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mBtnAddVideo: Button = itemView.findViewById(R.id.mBtnAddVideo)
        val mTvHint: TextView = itemView.findViewById(R.id.mTvHint)
    }
}
