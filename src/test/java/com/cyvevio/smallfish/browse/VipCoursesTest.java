/*
 * Opens the member tab of the home screen and checks its VIP course list. Covered are paging to 12
 * rows after a failed page, the end-of-list toast, re-sorting through the sorting popup, and
 * opening a course and the search screen. The filter test clears the static
 * ConstUrls2.cacheMemberChannelTypeInfo first, so its first popup opening must go to the server.
 * It then checks that the second opening shows the stored classes and choice.
 */
package com.cyvevio.smallfish.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.activity.home.SearchActivity_;
import com.cyvevio.smallfish.fragment.home.MemberFragment;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
import com.cyvevio.smallfish.net.rest.ConstUrls2;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipCoursesTest {

    /** The member tab of a newly started home screen. */
    private static View tab() {
        return Host.fragment(Robolectric.buildActivity(HomeActivity_.class).setup().get(), MemberFragment.class);
    }

    /**
     * Reads the item from the adapter itself, not from the list view, so it does not depend on
     * which rows are laid out.
     */
    private static CourseInfo row(ListView list, int position) {
        return (CourseInfo) list.getAdapter().getItem(position);
    }

    /**
     * Takes the latest popup window, asserts it is showing, and looks up the list with the given
     * id in its content view.
     */
    private static ListView popupList(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void vipCoursesPageBySortedAndOpen() {
        View root = tab();
        ListView list = root.findViewById(R.id.lv_list);
        Host.until(() -> list.getCount() == 10);
        // The second page is requested while pageVIP fails. pageAgain then retries the same list
        // up to 12 rows: the first page's 10 plus 2 more.
        Host.failing("api/home/pageVIP.fish", () -> {
            Host.pull(root.findViewById(R.id.srl_list), SwipyRefreshLayoutDirection.BOTTOM);
            return list;
        });
        Host.pageAgain(root.findViewById(R.id.srl_list), list, 12);
        Host.pull(root.findViewById(R.id.srl_list), SwipyRefreshLayoutDirection.BOTTOM);
        Host.toast("已经是最后一页了");

        root.findViewById(R.id.cll_sorting).performClick();
        popupList(R.id.lv_sorting).performItemClick(null, 1, 1);
        // Sort option 1 reloads from the first page. The wait checks both the count of 10 and row
        // 0 becoming pk_id 5, so it cannot pass on the old list, which also has 10 rows at first.
        Host.until(() -> list.getCount() == 10 && "5".equals(row(list, 0).getT_pk_id()));
        assertEquals("价格从高到低", ((TextView) root.findViewById(R.id.tv_sorting)).getText().toString());

        list.performItemClick(null, 1, 1);
        assertEquals(row(list, 1).getT_pk_id(), Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));
        root.findViewById(R.id.iv_search).performClick();
        Host.started(SearchActivity_.class);
    }

    @Test
    public void channelCategoryFilterIsCachedAfterTheFirstLoad() {
        // The channel types live in a static field, so it is cleared to make this test's first
        // popup opening ask the server.
        ConstUrls2.cacheMemberChannelTypeInfo = null;
        View root = tab();
        ListView list = root.findViewById(R.id.lv_list);
        Host.until(() -> list.getCount() == 10);
        // The first click happens while channel fails, so nothing is stored; the second click must
        // load the nine classes.
        Host.failing("api/home/channel.fish", () -> root.findViewById(R.id.cll_all_course).performClick());
        root.findViewById(R.id.cll_all_course).performClick();
        ListView types = popupList(R.id.lv_classify);
        Host.until(() -> types.getCount() == 9);
        // Choosing class 0 and then type 0 filters the list to one course, pk_id 13, and names the
        // filter "办公软件".
        types.performItemClick(null, 0, 0);
        popupList(R.id.lv_type).performItemClick(null, 0, 0);
        Host.until(() -> list.getCount() == 1);
        assertEquals("13", row(list, 0).getT_pk_id());
        assertEquals("办公软件", ((TextView) root.findViewById(R.id.tv_all_course)).getText().toString());

        // Reopening must show the same nine classes at once, with no wait, and keep type 0 checked
        // from the earlier choice.
        root.findViewById(R.id.cll_all_course).performClick();
        assertEquals(9, popupList(R.id.lv_classify).getCount());
        assertEquals(0, popupList(R.id.lv_type).getCheckedItemPosition());
    }
}
