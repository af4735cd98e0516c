/*
 * Shows a list of HomeOperate entries as rows inflated from main_item_work_fragment, each with an
 * icon chosen from the entry's url string and a label from its name. The caller sets data and
 * onOperateClick; assigning data has no custom setter, so the list only redraws when the caller
 * notifies the adapter. A null list gives zero rows, and a tap on a row passes its entry and
 * position to onOperateClick.
 */
package com.quanebex.mainlib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.mainlib.R
import com.quanebex.mainlib.data.domain.HomeOperate

class HomeFragmentOperateAdapter : RecyclerView.Adapter<HomeFragmentOperateAdapter.ViewHolder>() {
    var data: List<HomeOperate>? = null
    var onOperateClick: ((HomeOperate, position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.main_item_work_fragment, parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.let {
            val operate = it[position]
            // Only the exact strings "video", "light" and "entrance" get their own icons; any
            // other url, such as "door", falls to system_default, so recycled rows never keep a
            // previous icon.
            when (operate.url) {
                "video" -> holder.mIvOperate.setImageResource(R.drawable.jiankong_icon)
                "light" -> holder.mIvOperate.setImageResource(R.drawable.zhaoming_icon)
                "entrance" -> holder.mIvOperate.setImageResource(R.drawable.menjin_icon)
                else -> holder.mIvOperate.setImageResource(R.drawable.system_default)
            }
            holder.mTvOperate.text = it[position].name.toString()
            // The listener is set again on every bind, so the captured operate and position always
            // belong to the row's current entry.
            holder.itemView.clickWithTrigger {
                onOperateClick?.invoke(operate, position)
            }

        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mIvOperate = itemView.findViewById<ImageView>(R.id.mIvOperate)
        val mTvOperate = itemView.findViewById<TextView>(R.id.mTvOperate)
    }
}
