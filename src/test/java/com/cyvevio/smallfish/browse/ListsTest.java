/*
 * Opens three course list screens against the stub server: the channel screen with category tabs,
 * the category grid and the excellent-course list. It checks their rows, the end of paging and the
 * opening of a course. The third test makes each screen's first request fail through Host.failing,
 * then hands the screen to Host.pageAgain with the row count the retry should produce.
 */
package com.cyvevio.smallfish.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.course.CourseGridActivity_;
import com.cyvevio.smallfish.activity.course.CourseListActivity_;
import com.cyvevio.smallfish.activity.course.ExcellentCourseListActivity_;
import com.cyvevio.smallfish.activity.home.SearchActivity_;
import com.cyvevio.smallfish.net.jsonbean.CourseInfo;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /**
     * Creates, starts and resumes the screen with the given intent in one setup call and returns
     * the activity.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the rows, pulls past the last page, then opens the second row's course. */
    private static void pagesAndOpens(Activity screen, AdapterView<?> list, int rows) {
        // rows is the size of the first page the stub serves for this screen. A bottom pull after
        // it must end in the last-page toast rather than add rows.
        Host.until(() -> list.getCount() == rows);
        Host.pull(screen.findViewById(R.id.srl_list), SwipyRefreshLayoutDirection.BOTTOM);
        Host.toast("已经是最后一页了");
        // The expected pk_id is read from adapter item 1, so this check follows whatever course
        // the stub data puts second.
        list.performItemClick(null, 1, 1);
        assertEquals(((CourseInfo) list.getItemAtPosition(1)).getT_pk_id(),
                Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));
    }

    @Test
    public void channelTabsListTheirCategoriesCourses() {
        // The generated intent builder carries title_name and pk_id; for pk_id "1" the stub
        // returns two categories, which become the two tabs.
        Intent intent = CourseListActivity_.intent(RuntimeEnvironment.getApplication()).title_name("职场技能").pk_id("1").get();
        AppCompatActivity screen = open(CourseListActivity_.class, intent);
        TabLayout tabs = screen.findViewById(R.id.tabs);
        Host.until(() -> tabs.getTabCount() == 2);
        assertEquals("办公软件", tabs.getTabAt(0).getText().toString());
        assertEquals("沟通表达", tabs.getTabAt(1).getText().toString());
        // Tabs and their fragments appear separately, so the fragment list is awaited before index
        // 0 is taken.
        Host.until(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
        Fragment first = screen.getSupportFragmentManager().getFragments().get(0);
        AdapterView<?> list = first.getView().findViewById(R.id.lv_list);
        Host.until(() -> list.getCount() == 2);
        // The first tab lists its two courses in stub order, pk_id 1 then 13, so clicking position
        // 1 must open course 13.
        assertEquals("1", ((CourseInfo) list.getItemAtPosition(0)).getT_pk_id());
        assertEquals("13", ((CourseInfo) list.getItemAtPosition(1)).getT_pk_id());
        list.performItemClick(null, 1, 1);
        assertEquals("13", Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));

        shadowOf(screen).clickMenuItem(R.id.sf_search);
        Host.started(SearchActivity_.class);
    }

    @Test
    public void categoryGridAndExcellentListPageAndOpenTheCourse() {
        Activity grid = open(CourseGridActivity_.class,
                CourseGridActivity_.intent(RuntimeEnvironment.getApplication()).title_name("新课上线").pk_id("2").get());
        // The grid's first page holds 7 rows and the excellent list's holds 5. Both must then
        // reach the last-page toast and open their second course.
        pagesAndOpens(grid, grid.findViewById(R.id.gv_list), 7);

        Activity excellent = open(ExcellentCourseListActivity_.class,
                ExcellentCourseListActivity_.intent(RuntimeEnvironment.getApplication()).get());
        pagesAndOpens(excellent, excellent.findViewById(R.id.lv_list), 5);
    }

    @Test
    public void failedRequestsShowTheirMessageAndAskAgain() {
        Intent gridIntent = CourseGridActivity_.intent(RuntimeEnvironment.getApplication()).title_name("新课上线").pk_id("2").get();
        // Each screen opens while its page request fails, and pageAgain is expected to recover the
        // same first-page count the success test sees.
        Activity grid = Host.failing("api/teleplay/pageCategoryTeleplay.fish", () -> open(CourseGridActivity_.class, gridIntent));
        Host.pageAgain(grid.findViewById(R.id.srl_list), grid.findViewById(R.id.gv_list), 7);

        Intent excellentIntent = ExcellentCourseListActivity_.intent(RuntimeEnvironment.getApplication()).get();
        Activity excellent = Host.failing("api/teleplay/pageRecTeleplay.fish",
                () -> open(ExcellentCourseListActivity_.class, excellentIntent));
        Host.pageAgain(excellent.findViewById(R.id.srl_list), excellent.findViewById(R.id.lv_list), 5);

        Intent channelIntent = CourseListActivity_.intent(RuntimeEnvironment.getApplication()).title_name("职场技能").pk_id("1").get();
        // With channelCategory failing, the channel screen must still open without throwing; the
        // returned screen is not used further.
        Host.failing("api/teleplay/channelCategory.fish", () -> open(CourseListActivity_.class, channelIntent));
        // Both tabs ask for a page: the path stays down until the first tab, which is checked, has its answer.
        AppCompatActivity channel = Host.failing("api/teleplay/pageChannelCategoryTeleplay.fish", () -> {
            AppCompatActivity screen = open(CourseListActivity_.class, channelIntent);
            Host.until(() -> !screen.getSupportFragmentManager().getFragments().isEmpty()
                    && screen.getSupportFragmentManager().getFragments().get(0).isResumed());
            // This is the refresh layout that pageAgain retries below, so waiting for it to stop
            // refreshing ties the lifted failure to this tab's request.
            SwipyRefreshLayout first = screen.getSupportFragmentManager().getFragments().get(0).getView()
                    .findViewById(R.id.srl_list);
            Host.until(() -> !first.isRefreshing());
            return screen;
        });
        // Tab 0 must retry to 2 rows, the same two courses the first test lists.
        View tab = channel.getSupportFragmentManager().getFragments().get(0).getView();
        Host.pageAgain(tab.findViewById(R.id.srl_list), tab.findViewById(R.id.lv_list), 2);
    }
}
