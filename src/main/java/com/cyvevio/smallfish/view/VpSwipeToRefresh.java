/*
 * A pull-to-refresh layout that gives up a gesture once it turns clearly horizontal, so a
 * horizontally paging child such as a ViewPager can keep the swipe.
 */
package com.cyvevio.smallfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

/**
 * 解决swipe和viewpager事件冲突的问题
 */
public class VpSwipeToRefresh extends SwipyRefreshLayout{
    private float mPrevX;

    public VpSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records the touch-down x coordinate that later moves are measured against.
                mPrevX = MotionEvent.obtain(ev).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // The threshold is 64 raw pixels, not dp. For example, a down at x=100 and a move
                // to x=170 gives 70, so the event is not intercepted. A move to x=150 gives 50, so
                // the parent layout decides.
                if (xDiff > 64) {
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }

}
