/*
 * Drives the home fragment against the stub server and checks that each entry point starts the
 * expected screen with the expected extras. The entry points are the first channel button, four
 * banner slides, the ad image, the excellent-course list and its "more" link, and a course
 * section. The second test edits the server's seed data before the fragment loads: the isAdvertis
 * flag is set to "0" and only one category is kept. It then restores the seed and pulls to
 * refresh, checking that the reload picks up the restored data.
 */
package com.cyvevio.smallfish.browse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.CommonWebActivity_;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.course.CourseGridActivity_;
import com.cyvevio.smallfish.activity.course.CourseListActivity_;
import com.cyvevio.smallfish.activity.course.ExcellentCourseListActivity_;
import com.cyvevio.smallfish.activity.free.LimitedFreeActivity_;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.activity.my.MemberInfoActivity_;
import com.cyvevio.smallfish.fragment.home.HomeFragment;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Builds and sets up a home activity and takes the HomeFragment's root view through
     * Host.fragment. It returns only once the cgv_button adapter reports items, so callers can
     * read counts without racing the first load.
     */
    private static View home() {
        View root = Host.fragment(Robolectric.buildActivity(HomeActivity_.class).setup().get(), HomeFragment.class);
        Host.until(() -> ((AdapterView<?>) root.findViewById(R.id.cgv_button)).getCount() > 0);
        return root;
    }

    /**
     * Jumps the slider to the slide without animation (false) and clicks that slide's own view, so
     * the click lands on the requested banner whichever slide was shown before.
     */
    private static void tap(SliderLayout banners, int position) {
        banners.setCurrentPosition(position, false);
        banners.getCurrentSlider().getView().performClick();
    }

    @Test
    public void everyLinkOpensItsScreen() {
        View root = home();
        AdapterView<?> buttons = root.findViewById(R.id.cgv_button);
        assertEquals(8, buttons.getCount());
        // getCount only counts adapter items; the button views must also be laid out before
        // getChildAt(0) returns something to click.
        Host.until(() -> buttons.getChildCount() > 0);
        buttons.getChildAt(0).findViewById(R.id.cv_btn).performClick();
        Intent channel = Host.started(CourseListActivity_.class);
        assertEquals("职场技能", channel.getStringExtra("title_name"));
        assertEquals("1", channel.getStringExtra("pk_id"));

        SliderLayout banners = root.findViewById(R.id.indicate_view);
        // Slides 0 to 3 each lead somewhere different in the stub data: a course, member info, a
        // web page and a channel list.
        tap(banners, 0);
        assertEquals("5", Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));
        tap(banners, 1);
        Host.started(MemberInfoActivity_.class);
        tap(banners, 2);
        Intent web = Host.started(CommonWebActivity_.class);
        assertEquals("小鱼", web.getStringExtra("title_name"));
        assertEquals("https://www.vendor.example/smallfish/news.html", web.getStringExtra("url"));
        tap(banners, 3);
        Intent linked = Host.started(CourseListActivity_.class);
        assertEquals("语言学习", linked.getStringExtra("title_name"));
        assertEquals("2", linked.getStringExtra("pk_id"));

        root.findViewById(R.id.iv_ads).performClick();
        AdvertisementInfo ad = (AdvertisementInfo) Host.started(LimitedFreeActivity_.class).getSerializableExtra("adsInfo");
        assertEquals("1", ad.getSwitchstate());

        root.findViewById(R.id.tv_excellent_course_more).performClick();
        Host.started(ExcellentCourseListActivity_.class);
        AdapterView<?> excellent = root.findViewById(R.id.clv_excellent_course);
        // Position 1 with id 1 is the second excellent course, whose pk_id in the stub data is
        // "3".
        excellent.performItemClick(null, 1, 1);
        assertEquals("3", Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));

        // ll_course holds one child per course section; index 1 is the second section, titled
        // "新课上线" with pk_id "2" in the stub data.
        View section = ((LinearLayout) root.findViewById(R.id.ll_course)).getChildAt(1);
        section.findViewById(R.id.tv_title_more).performClick();
        Intent grid = Host.started(CourseGridActivity_.class);
        assertEquals("新课上线", grid.getStringExtra("title_name"));
        assertEquals("2", grid.getStringExtra("pk_id"));
        ((AdapterView<?>) section.findViewById(R.id.cgv_list)).performItemClick(null, 1, 1);
        assertEquals("5", Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));
    }

    @Test
    public void adOpensTheChannelWhenSentAndRefreshReloads() {
        // data is the seed the stub server answers from, so changes made here alter what the home
        // fragment loads next.
        JsonObject seed = FishServer.start().data;
        JsonObject homeSeed = seed.getAsJsonObject("home");
        JsonArray categories = seed.getAsJsonArray("categories");
        homeSeed.addProperty("isAdvertis", "0");
        JsonArray one = new JsonArray();
        // Keeping only the first category makes the home screen build a single course section,
        // checked below as a child count of 1.
        one.add(categories.get(0));
        seed.add("categories", one);
        View root;
        // The finally block puts the flag and the full category list back even if loading throws,
        // so the shared seed is whole again for later requests, including the refresh below.
        try {
            root = home();
        } finally {
            homeSeed.addProperty("isAdvertis", "1");
            seed.add("categories", categories);
        }
        LinearLayout sections = root.findViewById(R.id.ll_course);
        assertEquals(1, sections.getChildCount());
        // With isAdvertis at "0" the ad opens a channel list ("编程开发", pk_id "3") instead of the
        // limited-free screen.
        root.findViewById(R.id.iv_ads).performClick();
        Intent channel = Host.started(CourseListActivity_.class);
        assertEquals("编程开发", channel.getStringExtra("title_name"));
        assertEquals("3", channel.getStringExtra("pk_id"));

        // A top pull reloads from the restored seed, which brings back two sections and sends the
        // ad to the limited-free screen again.
        Host.pull(root.findViewById(R.id.srl_list), SwipyRefreshLayoutDirection.TOP);
        Host.until(() -> sections.getChildCount() == 2);
        root.findViewById(R.id.iv_ads).performClick();
        Host.started(LimitedFreeActivity_.class);
    }
}
