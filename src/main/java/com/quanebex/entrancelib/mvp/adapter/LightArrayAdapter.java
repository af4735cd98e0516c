/*
 * Shows the chosen SelectDTO items by name, each row with a delete control. The adapter never
 * removes anything itself. A tap on the control reports the row's position and item through
 * OnDelListener. Changing the list and notifying is left to the listener, which can do this
 * through getData because it returns the adapter's own list.
 */
package com.quanebex.entrancelib.mvp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanebex.entrancelib.R;
import com.quanebex.entrancelib.data.domain.SelectDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices chosen for a group; each row can be removed. Java, so that the list can be both
 * assigned (data = list) and changed in place (data.remove).
 */
public class LightArrayAdapter extends RecyclerView.Adapter<LightArrayAdapter.ViewHolder> {

    /**
     * Receives the position read at click time and the item at that position.
     */
    public interface OnDelListener {
        void onDel(int position, SelectDTO select);
    }

    /**
     * Starts empty and is never null, so getItemCount and onBindViewHolder need no null checks.
     */
    private List<SelectDTO> data = new ArrayList<>();
    private OnDelListener onDelListener;

    /**
     * Returns the list itself, so a remove on it changes what the adapter shows once notified.
     */
    public List<SelectDTO> getData() {
        return data;
    }

    public void setData(List<SelectDTO> data) {
        // A null argument becomes a new empty list; otherwise the caller's list is kept, not
        // copied.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public void setOnDelListener(OnDelListener onDelListener) {
        this.onDelListener = onDelListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.entrance_item_light_array, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectDTO select = data.get(position);
        holder.mTvArrayName.setText(select.getName() == null ? "暂无" : select.getName());
        holder.mFLArrayDel.setOnClickListener(v -> {
            // The position is read at click time, so rows shifted by earlier deletes report their
            // current index; NO_POSITION clicks are ignored.
            int current = holder.getAdapterPosition();
            if (onDelListener != null && current != RecyclerView.NO_POSITION) {
                onDelListener.onDel(current, data.get(current));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvArrayName;
        final FrameLayout mFLArrayDel;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvArrayName = itemView.findViewById(R.id.mTvArrayName);
            mFLArrayDel = itemView.findViewById(R.id.mFLArrayDel);
        }
    }
}
