/*
 * Shows a list of SelectDTO rows, each with a name and a CheckBox that mirrors isSelected. A tap
 * changes the row's SelectDTO and the CheckBox, then passes the position, the item and the new
 * state to the listener. setData keeps the list it is given, so the caller reads the choices back
 * from the same objects.
 */
package com.quanebex.entrancelib.mvp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.data.domain.SelectDTO

/**
 * Picker rows, each with a check. A tap flips the row's check and reports the new state.
 */
class DoorSelectAdapter : RecyclerView.Adapter<DoorSelectAdapter.ViewHolder>() {
    private var items: MutableList<SelectDTO>? = null
    /**
     * Read-only access to the list given to setData; null until then.
     */
    val data: MutableList<SelectDTO>? get() = items
    private var itemClickListener: ((Int, SelectDTO, Boolean) -> Unit)? = null

    /**
     * No notify is made here, so the caller must refresh the list after setting it.
     */
    fun setData(list: ArrayList<SelectDTO>) {
        items = list
    }

    fun setItemClickListener(listener: (Int, SelectDTO, Boolean) -> Unit) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.entrance_item_door_select, parent, false))

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val select = items?.getOrNull(position) ?: return
        holder.mTvSelectName.text = select.name ?: "暂无"
        holder.mCbSelect.isChecked = select.isSelected
        holder.itemView.setOnClickListener {
            // The model and the CheckBox are both updated in place with no notify. Example: an
            // unchecked row becomes checked and the listener gets true.
            val checked = !select.isSelected
            select.isSelected = checked
            holder.mCbSelect.isChecked = checked
            // adapterPosition is read at click time, so it follows the row even if the rows moved
            // after binding.
            itemClickListener?.invoke(holder.adapterPosition, select, checked)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mTvSelectName: TextView = itemView.findViewById(R.id.mTvSelectName)
        val mCbSelect: CheckBox = itemView.findViewById(R.id.mCbSelect)
    }
}
