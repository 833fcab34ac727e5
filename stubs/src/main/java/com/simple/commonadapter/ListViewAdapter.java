// Stand-in for the CommonAdapter library's ListViewAdapter (no published artifact to use here).
package com.simple.commonadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.simple.commonadapter.viewholders.GodViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items; each row is the layout getItemLayout gives for
 * the row's view type, bound by onBindData.
 */
public abstract class ListViewAdapter<D> extends BaseAdapter {

    protected final List<D> mDataSet = new ArrayList<>();
    private final int itemLayoutId;

    public ListViewAdapter(int layoutId) {
        this.itemLayoutId = layoutId;
    }

    public ListViewAdapter(int layoutId, List<D> data) {
        this(layoutId);
        mDataSet.addAll(data);
    }

    public void addItem(D item) {
        mDataSet.add(item);
        notifyDataSetChanged();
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

    @Override
    public int getCount() {
        return mDataSet.size();
    }

    @Override
    public D getItem(int position) {
        return mDataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected int getItemLayout(int viewType) {
        return itemLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GodViewHolder holder = GodViewHolder.get(convertView, parent, getItemLayout(getItemViewType(position)));
        onBindData(holder, position, getItem(position));
        return holder.getItemView();
    }

    protected abstract void onBindData(GodViewHolder holder, int position, D item);
}
