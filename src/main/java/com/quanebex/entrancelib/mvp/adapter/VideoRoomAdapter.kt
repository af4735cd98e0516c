/*
 * Shows camera cards from a copy of the list given to setData, or a single hint row when there is
 * none. Each card shows the camera's name, a snapshot decoded from imgBase64 over a default image,
 * and a star drawn from isCollect. A star tap and a card tap each pass the device and its position
 * to their own listener. The adapter changes neither isCollect nor the list, so the caller updates
 * them and notifies.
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
import com.rensatra.baselib.ext.setImageBase64
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.entrancelib.R

/**
 * Camera cards (snapshot, name, collect star); with no cameras a single hint row is shown.
 */
class VideoRoomAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<LightDevice>? = null
    /**
     * The adapter's own copy of the list, so a caller can change one device through it and notify
     * that position.
     */
    val data: MutableList<LightDevice>? get() = items
    /**
     * Hint for the empty row until setHint changes it.
     */
    private var hintText = "当前还没有收藏监控哦~"
    /**
     * For star taps; gets the device and its position at click time.
     */
    private var collectClickListener: ((LightDevice, Int) -> Unit)? = null
    /**
     * For taps on the whole card; gets the same arguments as the star listener.
     */
    private var itemClickListener: ((LightDevice, Int) -> Unit)? = null

    fun setData(list: List<LightDevice>?) {
        // Copies the list; null leaves the adapter with only the hint row.
        items = list?.toMutableList()
    }

    fun setHint(hint: String) {
        hintText = hint
    }

    fun setCollectClickListener(listener: (LightDevice, Int) -> Unit) {
        collectClickListener = listener
    }

    fun setOnItemClickListener(listener: (LightDevice, Int) -> Unit) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == -1) {
            EmptyViewHolder(inflater.inflate(R.layout.item_empty, parent, false))
        } else {
            ViewHolder(inflater.inflate(R.layout.entrance_item_video, parent, false))
        }
    }

    /**
     * Example: null or empty gives 1, the hint row; four cameras give 4.
     */
    override fun getItemCount(): Int = items?.takeIf { it.isNotEmpty() }?.size ?: 1

    /**
     * -1 picks EmptyViewHolder, and the whole list is one type at a time.
     */
    override fun getItemViewType(position: Int): Int = if (items.isNullOrEmpty()) -1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> {
                holder.mBtnAddVideo.visibility = View.GONE
                holder.mTvHint.text = hintText
            }
            is ViewHolder -> {
                // getOrNull leaves the card unbound, instead of throwing, when position is past
                // the end of items.
                val device = items?.getOrNull(position) ?: return
                holder.mTvVideoName.text = device.pointPositionName ?: "暂无"
                // The default is set first, so a reused card whose camera has no imgBase64 does
                // not keep the previous camera's snapshot.
                holder.mIvVideo.setImageResource(R.mipmap.banner_default)
                // Only a non-null imgBase64 replaces the default image.
                device.imgBase64?.let { setImageBase64(it, holder.mIvVideo) }
                holder.mIvVideoCollect.setImageResource(
                    if (device.isCollect) R.drawable.icon_collected else R.drawable.icon_uncollected
                )
                holder.mFLVideoCollect.clickWithTrigger {
                    // adapterPosition is read when tapped, so the caller can update and notify
                    // just that row. It is -1 (NO_POSITION) if the row is no longer bound.
                    collectClickListener?.invoke(device, holder.adapterPosition)
                }
                holder.itemView.clickWithTrigger {
                    itemClickListener?.invoke(device, holder.adapterPosition)
                }
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvVideo: ImageView = itemView.findViewById(R.id.mIvVideo)
        val mTvVideoName: TextView = itemView.findViewById(R.id.mTvVideoName)
        val mFLVideoCollect: FrameLayout = itemView.findViewById(R.id.mFLVideoCollect)
        val mIvVideoCollect: ImageView = itemView.findViewById(R.id.mIvVideoCollect)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mBtnAddVideo: Button = itemView.findViewById(R.id.mBtnAddVideo)
        val mTvHint: TextView = itemView.findViewById(R.id.mTvHint)
    }
}
