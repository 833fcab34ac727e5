/*
 * Drives CommonSelectActivity_ through an intent carrying CommonSelectOptions with a title, items
 * and an empty text. The first test filters with the search view, checks all filtered rows, clears
 * the filter and confirms the selection survives, then returns the chosen item as the result. The
 * second test starts with no items and expects the empty view.
 */
package com.lanbedex.common.widget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;

import com.lanbedex.common.widget.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonSelectActivityTest {

    /**
     * Builds the options and starts the activity with setup, so layout and list binding have run
     * when it returns.
     */
    private CommonSelectActivity_ start(String... items) {
        CommonSelectOptions options = new CommonSelectOptions();
        options.setTitle("选择课程");
        options.setItems(new ArrayList<>(Arrays.asList(items)));
        options.setEmptyText("没有课程");
        Intent intent = CommonSelectActivity_.intent(RuntimeEnvironment.getApplication()).options(options).get();
        return Robolectric.buildActivity(CommonSelectActivity_.class, intent).setup().get();
    }

    @Test
    public void searchCheckAllAndReturnTheChosen() {
        CommonSelectActivity_ a = start("Java", "Python", "JavaScript");
        assertEquals("选择课程", a.toolbar_title.getText().toString());
        assertEquals(3, a.lv_list.getCount());

        // Searching "Java" keeps two of the three items, Java and JavaScript, so the select-all
        // click that follows checks only those.
        a.sv_search.setQuery("Java", false);
        assertEquals(2, a.lv_list.getCount());
        a.rl_all.performClick();
        a.sv_search.setQuery("", false);
        assertEquals(3, a.lv_list.getCount());
        // Index 2, JavaScript, is still checked once the filter is cleared. The all box reads
        // unchecked because Python, index 1, was never checked.
        assertTrue(a.lv_list.isItemChecked(2));
        assertEquals(false, a.cb_all.isChecked());
        // Two select-all clicks, each followed by idling the looper; afterwards row 2's view reads
        // unchecked.
        a.rl_all.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.rl_all.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(false, ((Checkable) a.lv_list.getChildAt(2)).isChecked());

        // Clicking row 2 checks JavaScript alone. The toolbar's right button then returns it under
        // RESULT_SELECTED with RESULT_OK and finishes.
        a.lv_list.performItemClick(null, 2, 2);
        a.findViewById(R.id.toolbar_right_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList("JavaScript"),
                shadowOf(a).getResultIntent().getStringArrayListExtra(CommonSelectActivity.RESULT_SELECTED));
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyListShowsTheEmptyText() {
        CommonSelectActivity_ a = start();
        assertEquals(View.VISIBLE, a.list_empty.getVisibility());
        assertEquals("没有课程", a.tv_empty_text.getText().toString());
    }
}
