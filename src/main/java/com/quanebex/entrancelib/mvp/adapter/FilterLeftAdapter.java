/*
 * Lists Area rows by name and marks a row selected when its isSelect is true. A click passes the
 * row position and its Area to the listener. The adapter never changes isSelect itself, so the
 * listener must update the flags and refresh the list for the highlight to move.
 */
package com.quanebex.entrancelib.mvp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanebex.entrancelib.R;
import com.quanebex.entrancelib.data.domain.Area;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * First column of the filter drop-down: the areas, the chosen one (isSelect) highlighted.
 */
public class FilterLeftAdapter extends RecyclerView.Adapter<FilterLeftAdapter.ViewHolder> {
    private List<Area> data;
    private Function2<Integer, Area, Unit> itemClickListener;

    public List<Area> getData() {
        return data;
    }

    /**
     * Keeps the given list as it is, without a copy and without a notify.
     */
    public void setData(List<Area> data) {
        this.data = data;
    }

    public void setItemClickListener(Function2<Integer, Area, Unit> listener) {
        this.itemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.entrance_item_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // data is non-null here, because getItemCount is 0 while it is null.
        Area area = data.get(position);
        holder.mTvFilterName.setText(area.getName());
        holder.mTvFilterName.setSelected(area.isSelect());
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time. The click is dropped when it is NO_POSITION,
            // which happens while the row is not bound to the adapter.
            int index = holder.getBindingAdapterPosition();
            if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                itemClickListener.invoke(index, data.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound before setData.
        return data == null ? 0 : data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvFilterName;

        ViewHolder(View itemView) {
            super(itemView);
            mTvFilterName = itemView.findViewById(R.id.mTvFilterName);
        }
    }
}
