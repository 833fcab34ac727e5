/*
 * Exercises the search screen and its results screen against the stub server and the local search
 * history table. History rows are written straight through SearchHistoryInfoModel and read back
 * with newest. That lets the tests check both what the screen lists and what each search stores.
 * Storage permission decides whether history is kept. With it granted, label and typed searches
 * are recorded, while picking a history entry leaves the order as it is. Without it, the screen
 * shows a dialog asking for the permission and stores nothing.
 */
package com.cyvevio.smallfish.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.home.SearchActivity_;
import com.cyvevio.smallfish.activity.home.SearchResultActivity_;
import com.cyvevio.smallfish.db.SearchHistoryInfoModel;
import com.cyvevio.smallfish.db.bean.SearchHistoryInfo;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SearchHistoryInfoModel history = new SearchHistoryInfoModel(app);

    private void record(String keyWord) {
        SearchHistoryInfo row = new SearchHistoryInfo();
        row.setKey_word(keyWord);
        history.insert(row);
    }

    /**
     * Index 0 is taken as the most recent search; the checks after each search rely on queryList
     * returning newest first.
     */
    private String newest(int index) {
        return history.queryList().get(index).getKey_word();
    }

    /**
     * Waits for five hot labels to be laid out; child 0 is "Java" and child 1 is "英语" in the stub
     * data.
     */
    private static RecyclerView hotLabels(Activity screen) {
        RecyclerView hot = screen.findViewById(R.id.rv_hot);
        Host.until(() -> hot.getChildCount() == 5);
        return hot;
    }

    @Test
    public void labelsHistoryAndTypedTextOpenTheResults() {
        // The grant comes before the screen opens, so the history list is loaded and searches are
        // recorded.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 25 distinct words k0..k24, then k3 again. The screen must show 20, with k3 first, k24
        // second and k6 at index 19 (k24 down to k6 is 19 words, plus k3). So a repeated word
        // appears once, at the top, and only the newest 20 are listed.
        for (int i = 0; i < 25; i++) {
            record("k" + i);
        }
        record("k3");
        Host.failing("api/home/searchLabel.fish", () -> Robolectric.buildActivity(SearchActivity_.class).setup().get());
        Activity screen = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        ListView shown = screen.findViewById(R.id.lv_history);
        assertEquals(20, shown.getCount());
        assertEquals("k3", shown.getItemAtPosition(0));
        assertEquals("k24", shown.getItemAtPosition(1));
        assertEquals("k6", shown.getItemAtPosition(19));

        hotLabels(screen).getChildAt(0).performClick();
        assertEquals("Java", Host.started(SearchResultActivity_.class).getStringExtra("key_word"));
        assertEquals("Java", newest(0));
        // Picking history entry 1 opens results for "k24" but leaves the stored order alone, so
        // "Java" stays newest.
        shown.performItemClick(null, 1, 1);
        assertEquals("k24", Host.started(SearchResultActivity_.class).getStringExtra("key_word"));
        assertEquals("Java", newest(0));

        EditText text = screen.findViewById(R.id.et_text);
        screen.findViewById(R.id.tv_search).performClick();
        // An empty search shows the prompt toast and must start no activity.
        Host.toast("请输入搜索内容");
        assertNull(shadowOf(app).getNextStartedActivity());
        text.setText("张伟");
        screen.findViewById(R.id.tv_search).performClick();
        assertEquals("张伟", Host.started(SearchResultActivity_.class).getStringExtra("key_word"));
        assertEquals("张伟", newest(0));
    }

    @Test
    public void withoutStorageTheScreenExplainsAsksAndKeepsNoHistory() {
        Activity screen = Robolectric.buildActivity(SearchActivity_.class).setup().get();
        // Without the storage grant, the first shown dialog is the explanation. Its positive
        // button must lead to a permission request that includes WRITE_EXTERNAL_STORAGE.
        AlertDialog ask = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("保存搜索历史需要存储权限，是否开启？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> shadowOf(screen).getLastRequestedPermission() != null);
        List<String> asked = Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        hotLabels(screen).getChildAt(1).performClick();
        assertEquals("英语", Host.started(SearchResultActivity_.class).getStringExtra("key_word"));
        // The label search still opens results, but with no grant nothing is written to history.
        assertTrue(history.queryList().isEmpty());
    }

    @Test
    public void resultsShowTheCountAndOpenTheCourse() {
        // The results screen starts with its search request failing and is then retried to 2 rows;
        // the count text must then report those 2.
        Activity screen = Host.failing("api/home/search.fish", () -> Robolectric.buildActivity(SearchResultActivity_.class,
                SearchResultActivity_.intent(app).key_word("张伟").get()).setup().get());
        ListView list = screen.findViewById(R.id.lv_list);
        Host.pageAgain(screen.findViewById(R.id.srl_list), list, 2);
        assertEquals("共找到2个结果", ((TextView) screen.findViewById(R.id.tv_text)).getText().toString());
        Host.pull(screen.findViewById(R.id.srl_list), SwipyRefreshLayoutDirection.BOTTOM);
        Host.toast("已经是最后一页了");
        list.performItemClick(null, 1, 1);
        assertEquals("6", Host.started(CourseDetailActivity_.class).getStringExtra("pk_id"));
    }
}
