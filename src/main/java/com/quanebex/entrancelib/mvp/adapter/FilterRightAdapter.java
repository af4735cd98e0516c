/*
 * Lists Node rows by name, each marked selected from isSelect. A click does not flip the flag
 * itself. It passes the position, the Node and the opposite of its current isSelect to the
 * listener. The listener must store the new state and refresh the rows for the mark to change.
 */
package com.quanebex.entrancelib.mvp.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quanebex.entrancelib.R;
import com.quanebex.entrancelib.data.domain.Node;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Second column of the filter drop-down: the nodes of the chosen area, several may be checked.
 * A click reports the row, its node and the state it asks for (the opposite of isSelect).
 */
public class FilterRightAdapter extends RecyclerView.Adapter<FilterRightAdapter.ViewHolder> {
    private List<Node> data;
    private Function3<Integer, Node, Boolean, Unit> itemClickListener;

    public List<Node> getData() {
        return data;
    }

    /**
     * Keeps the given list as it is, with no copy and no notify.
     */
    public void setData(List<Node> data) {
        this.data = data;
    }

    public void setItemClickListener(Function3<Integer, Node, Boolean, Unit> listener) {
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
        // data is non-null here, since getItemCount is 0 for a null list.
        Node node = data.get(position);
        holder.mTvFilterName.setText(node.getName());
        holder.mTvFilterName.setSelected(node.isSelect());
        holder.itemView.setOnClickListener(v -> {
            // Read at click time. NO_POSITION means the row is no longer bound, and then the click
            // is dropped.
            int index = holder.getBindingAdapterPosition();
            if (itemClickListener != null && index != RecyclerView.NO_POSITION) {
                Node clicked = data.get(index);
                // Example: a node whose isSelect is false reports true, asking to be checked,
                // while the node itself stays unchanged.
                itemClickListener.invoke(index, clicked, !clicked.isSelect());
            }
        });
    }

    @Override
    public int getItemCount() {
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
