// Stand-in for the CommonAdapter library's GodViewHolder (no published artifact to use here).
package com.simple.commonadapter.viewholders;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row view of a layout and the views found in it.
 */
public class GodViewHolder {

    private final View itemView;
    private final int layoutId;
    private final SparseArray<View> views = new SparseArray<>();

    private GodViewHolder(View itemView, int layoutId) {
        this.itemView = itemView;
        this.layoutId = layoutId;
        itemView.setTag(this);
    }

    /**
     * Reuses the recycled row when it was made from the same layout.
     */
    public static GodViewHolder get(View convertView, ViewGroup parent, int layoutId) {
        if (convertView != null && convertView.getTag() instanceof GodViewHolder
                && ((GodViewHolder) convertView.getTag()).layoutId == layoutId) {
            return (GodViewHolder) convertView.getTag();
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new GodViewHolder(view, layoutId);
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findViewById(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public GodViewHolder setText(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
        return this;
    }

    public GodViewHolder setTextColor(int viewId, int color) {
        ((TextView) findViewById(viewId)).setTextColor(color);
        return this;
    }

    public GodViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) findViewById(viewId)).setImageResource(resId);
        return this;
    }

    public GodViewHolder setVisibility(int viewId, int visibility) {
        findViewById(viewId).setVisibility(visibility);
        return this;
    }
}
