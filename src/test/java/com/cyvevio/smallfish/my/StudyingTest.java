/*
 * Checks the study history tab and its edit screen against FishServer. The test plays three videos
 * through the API and ages two records through the server's private users map and each user's
 * records field. It then reads the StudyingFragment_ list, grouped by day. rows turns a list into
 * header titles and video names, so the tab and the edit screen can be compared. The edit screen
 * must show the same rows, delete by section and empty the server's list.
 */
package com.cyvevio.smallfish.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.activity.studying.StudyingEditActivity_;
import com.cyvevio.smallfish.fragment.home.MyStudyingItem;
import com.cyvevio.smallfish.fragment.home.StudyingFragment_;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class StudyingTest {

    /** Moves the user's index-th study record (newest first) back by that many days, as if watched then. */
    @SuppressWarnings("unchecked")
    static void watchedDaysAgo(String mobile, int index, int days) throws Exception {
        Field users = FishServer.class.getDeclaredField("users");
        users.setAccessible(true);
        // Looks up the user by mobile in the private "users" map of the running server.
        Object user = ((Map<String, ?>) users.get(FishServer.start())).get(mobile);
        Field records = user.getClass().getDeclaredField("records");
        records.setAccessible(true);
        JsonObject r = ((List<JsonObject>) records.get(user)).get(index);
        // days * 86400000L is computed as a long, one day being 86,400,000 ms; days = 3 moves the
        // time back 259,200,000 ms. The result is written in the text form r_create_time holds.
        r.addProperty("r_create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L)));
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            MyStudyingItem item = (MyStudyingItem) list.getItemAtPosition(i);
            // Type 1 rows are day headers and give their title; the other rows give the video
            // name.
            rows.add(item.getType() == 1 ? item.getTitle() : item.getInfo().getV_name());
        }
        return rows;
    }

    @Test
    public void historyInDaySectionsIsOpenedAndDeleted() throws Exception {
        String mobile = "13500000007", token = Host.signIn(mobile);
        for (String v : new String[]{"101", "401", "901"}) Host.api().getPlayAuth(token, Host.map("v_pk_id", v)).blockingFirst();
        // Record 0 stays today, record 1 moves to yesterday and record 2 to three days back, which
        // makes three sections.
        watchedDaysAgo(mobile, 1, 1);
        watchedDaysAgo(mobile, 2, 3);

        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        View tab = Host.fragment(home, StudyingFragment_.class);
        ListView list = tab.findViewById(R.id.lv_list);
        // Three headers plus three videos make six rows, with the headers at 0, 2 and 4.
        Host.until(() -> list.getCount() == 6);
        List<String> rows = rows(list);
        assertEquals("今日", rows.get(0));
        assertEquals("昨日", rows.get(2));
        assertEquals("更早", rows.get(4));
        // Row 1 is today's video; it must open course "9" with a play_time of 0.
        shadowOf(list).performItemClick(1);
        CourseDetailActivity_ detail = Host.open(CourseDetailActivity_.class);
        assertEquals("9", detail.getIntent().getStringExtra("pk_id"));
        assertEquals(0, detail.getIntent().getSerializableExtra("play_time"));

        tab.findViewById(R.id.tv_edit).performClick();
        // The edit screen first loads while pageRecordVideo fails, then pageAgain must reload all
        // six rows.
        StudyingEditActivity_ edit = Host.failing("api/video/pageRecordVideo.fish", () -> Host.open(StudyingEditActivity_.class));
        ListView rowsView = edit.findViewById(R.id.lv_list);
        Host.pageAgain(edit.findViewById(R.id.srl_list), rowsView, 6);
        assertEquals(rows, rows(rowsView));
        edit.findViewById(R.id.tv_delete).performClick();
        Host.toast("请选择要删除的内容");

        // Clicking header row 2 must also check its video row 3; deleting drops both, which leaves
        // four rows.
        shadowOf(rowsView).performItemClick(2);
        assertEquals(true, rowsView.isItemChecked(3));
        edit.findViewById(R.id.tv_delete).performClick();
        Host.confirm();
        Host.until(() -> rowsView.getCount() == 4);
        assertEquals("[今日, " + rows.get(1) + ", 更早, " + rows.get(5) + "]", rows(rowsView).toString());

        // cb_all then deletes the rest, and the server's total must reach "0".
        edit.findViewById(R.id.cb_all).performClick();
        edit.findViewById(R.id.tv_delete).performClick();
        Host.confirm();
        Host.until(() -> "0".equals(Host.api().pageRecordVideo(token, Host.map("pageNumber", "1")).blockingFirst().getTotalRow()));
    }
}
