/*
 * Gives every RecyclerView item the same fixed insets on all four sides, with constructors that
 * spread one value, or one horizontal and one vertical value, over the sides.
 */
package com.lanbedex.common.widget.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int leftSpace;
    private int rightSpace;
    private int topSpace;
    private int bottomSpace;

    public SpacesItemDecoration(int space) {
        this(space, space);
    }

    public SpacesItemDecoration(int leftRightSpace, int topBottomSpace) {
        this(leftRightSpace, leftRightSpace, topBottomSpace, topBottomSpace);
    }

    public SpacesItemDecoration(int left, int right, int top, int bottom) {
        this.leftSpace = left;
        this.rightSpace = right;
        this.topSpace = top;
        this.bottomSpace = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets these insets, so spacing between neighbours is their sum: right 8 plus
        // left 8 leaves 16 px between columns.
        outRect.left = leftSpace;
        outRect.right = rightSpace;
        outRect.top = topSpace;
        outRect.bottom = bottomSpace;
    }
}
