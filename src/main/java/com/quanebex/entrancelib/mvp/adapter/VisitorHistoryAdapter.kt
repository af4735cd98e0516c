/*
 * Binds VisitorHistory rows to three text views and reports a tapped row's record through
 * onItemClick. Both fields are plain properties, so whoever sets data must also notify the
 * adapter.
 */
package com.quanebex.entrancelib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rensatra.baselib.ext.clickWithTrigger
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.VisitorHistory

/**
 * Visitor applications: name, phone and time; a tap opens the application's pass.
 */
class VisitorHistoryAdapter : RecyclerView.Adapter<VisitorHistoryAdapter.ViewHolder>() {
    /**
     * Null gives no rows. The owner replaces or extends it and then notifies.
     */
    var data: List<VisitorHistory>? = null
    var onItemClick: ((VisitorHistory) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.entrance_item_visitor_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val visitor = data?.get(position) ?: return
        // Missing fields show as empty text rather than "null".
        holder.mTvVisitorName.text = visitor.visitorName ?: ""
        holder.mTvVisitorPhone.text = visitor.visitorPhone ?: ""
        holder.mTvVisitorTime.text = visitor.createTime ?: ""
        // Passes the record captured at bind time.
        holder.itemView.clickWithTrigger { onItemClick?.invoke(visitor) }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvVisitorName: TextView = itemView.findViewById(R.id.mTvVisitorName)
        val mTvVisitorPhone: TextView = itemView.findViewById(R.id.mTvVisitorPhone)
        val mTvVisitorTime: TextView = itemView.findViewById(R.id.mTvVisitorTime)
    }
}
