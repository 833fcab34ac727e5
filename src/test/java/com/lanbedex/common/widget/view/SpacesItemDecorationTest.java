/*
 * Lays out a RecyclerView of three 50-pixel rows in a 400 by 800 frame with
 * SpacesItemDecoration(8, 16) and checks each child's position. The assertions show the first
 * argument applied on the left and right and the second above and below every item. Row i
 * therefore starts 16 + i × (50 + 32) from the top: 16, 98 and 180 for rows 0 to 2.
 */
package com.lanbedex.common.widget.view;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpacesItemDecorationTest {

    @Test
    public void everyItemGetsItsSpacing() {
        RecyclerView rv = new RecyclerView(RuntimeEnvironment.getApplication());
        rv.setLayoutManager(new LinearLayoutManager(rv.getContext()));
        rv.addItemDecoration(new SpacesItemDecoration(8, 16));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Width -1 is MATCH_PARENT, so each row spans the parent less 8 on each side: left
                // 8, right 392.
                view.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // Measuring and laying out by hand applies the decoration's offsets without attaching the
        // view to a window.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 400, 800);

        assertEquals(3, rv.getChildCount());
        for (int i = 0; i < 3; i++) {
            View child = rv.getChildAt(i);
            assertEquals(8, child.getLeft());
            assertEquals(400 - 8, child.getRight());
            assertEquals(16 + i * (50 + 32), child.getTop());
        }
    }
}
