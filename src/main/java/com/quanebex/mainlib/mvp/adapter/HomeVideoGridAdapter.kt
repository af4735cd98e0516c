/*
 * Lists items as grid cells inflated from main_item_home_video_grid, each showing a base64 image
 * and a name. When the list is null or empty it shows one placeholder with an add button instead.
 * getItemViewType marks the placeholder with -1 and real cells with 0, onCreateViewHolder builds
 * the matching holder, and onBindViewHolder dispatches on the holder's class. Items are cast to
 * LightDevice during binding, and taps go to onItemClickMethod for a cell or onBtnMoreClickMethod
 * for the add button.
 */
package com.quanebex.mainlib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.rensatra.baselib.ext.setImageBase64
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.mainlib.R

class HomeVideoGridAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var data: List<T>? = null
    var onItemClickMethod: ((T, Int, View) -> Unit)? = null
    var onBtnMoreClickMethod: (() -> Unit)? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Testing the list itself, not only viewType, keeps a placeholder holder when data turned
        // empty after the type was read.
        return if (data == null || data?.isEmpty() == true || viewType == -1) {
            EmptyViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.main_item_video_empty, parent,
                    false
                )
            )
        } else {
            ViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.main_item_home_video_grid, parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        // Null and empty both report one item so the placeholder cell appears; a list of four
        // devices reports 4.
        return if (data?.isEmpty() != false) 1 else data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder) {
            holder.mBtnAddVideo.setOnClickListener {
                onBtnMoreClickMethod?.invoke()
            }
        } else if (holder is ViewHolder) {
            data?.run {
                val data = this[position]
                (data as LightDevice).run {
                    // Recycled cells would otherwise show an old picture, so the default banner is
                    // set whenever imgBase64 is null.
                    if (imgBase64 != null) {
                        imgBase64?.let { setImageBase64(it, holder.mIvVideo) }
                    } else {
                        holder.mIvVideo.setImageResource(R.mipmap.banner_default)
                    }
                    holder.mTvVideoName.text = this.pointPositionName
                    // The callback receives the device, its position at bind time and the image
                    // view.
                    holder.itemView.clickWithTrigger {
                        onItemClickMethod?.invoke(data, position, holder.mIvVideo)
                    }
                }
            }

        }

    }

    // -1 marks the single placeholder item shown when there is no data
    override fun getItemViewType(position: Int): Int {
        // Position is not consulted; a non-empty list makes every cell type 0.
        return if (data?.isNotEmpty() == true) {
            0
        } else {
            -1
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvVideo: ImageView = itemView.findViewById(R.id.mIvVideo)
        val mTvVideoName: TextView = itemView.findViewById(R.id.mTvVideoName)
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mBtnAddVideo: Button = itemView.findViewById(R.id.mBtnAddVideo)
    }
}
