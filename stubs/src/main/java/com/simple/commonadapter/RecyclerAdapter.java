// Stand-in for the CommonAdapter library's RecyclerAdapter (no published artifact to use here).
package com.simple.commonadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.simple.commonadapter.viewholders.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over its own copy of the items, one layout for all, with a tap listener.
 */
public abstract class RecyclerAdapter<D> extends RecyclerView.Adapter<RecyclerViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<D> mDataSet = new ArrayList<>();
    private final int itemLayoutId;
    private OnItemClickListener onItemClickListener;

    public RecyclerAdapter(int layoutId) {
        this.itemLayoutId = layoutId;
    }

    public void addItems(List<D> items) {
        if (items != null) {
            mDataSet.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDataSet.clear();
        notifyDataSetChanged();
    }

    public D getItem(int position) {
        return mDataSet.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, int position) {
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        onBindData(holder, position, getItem(position));
    }

    protected abstract void onBindData(RecyclerViewHolder holder, int position, D item);
}
