/*
 * After the normal children are drawn, paints a detached copy of the current section row over the
 * top of the list. pinnedView and pinnedPosition cache that copy between draws, and setAdapter
 * clears them.
 */
package com.lanbedex.common.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose section rows (the view types the adapter marks as pinned) stay at the top while
 * their section scrolls under them.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View pinnedView;
    private int pinnedPosition = -1;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionListAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionListAdapter sections = (PinnedSectionListAdapter) adapter;
        int section = getFirstVisiblePosition();
        // Walks back from the first visible row to the nearest row whose view type is pinned. A
        // result of -1 means no section lies above.
        while (section >= 0 && !sections.isItemViewTypePinned(sections.getItemViewType(section))) {
            section--;
        }
        // Nothing is drawn when no section exists, or when the section row is itself first and its
        // top is at or below 0, because the real row is then fully visible.
        if (section < 0 || (section == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0)) {
            return;
        }
        if (section != pinnedPosition) {
            // Passing null makes the adapter build a new view rather than reuse a list child. It
            // is measured at the list's full width and its natural height, then laid out at the
            // origin.
            pinnedView = sections.getView(section, null, this);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        // The next section's row pushes the pinned one up as it arrives.
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            if (sections.isItemViewTypePinned(sections.getItemViewType(position))) {
                // Example: with a pinned view 40 px tall and the next section's top at 25, the
                // offset is -15 and the copy moves up 15 px. A top at 60 gives 0.
                offset = Math.min(0, getChildAt(i).getTop() - pinnedView.getHeight());
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        pinnedView.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cached view and position describe the old adapter's rows, so they are cleared first.
        pinnedView = null;
        pinnedPosition = -1;
        super.setAdapter(adapter);
    }
}
