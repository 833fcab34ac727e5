/*
 * Checks the favourites screen against FishServer. The test saves three favourites through the API
 * and opens MyFavoriteActivity_ while the paging call fails, then pages again. It then deletes in
 * edit mode and confirms the result in both the list and the server. list and opensCourse are
 * package-level helpers that read lv_list rows and check which course a row opens.
 */
package com.cyvevio.smallfish.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.CourseDetailActivity_;
import com.cyvevio.smallfish.activity.my.MyFavoriteActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseListsTest {

    static ListView list(Activity a) {
        return a.findViewById(R.id.lv_list);
    }

    static void opensCourse(Activity a, int row, String id) {
        shadowOf(list(a)).performItemClick(row);
        // A row click must start CourseDetailActivity_ with the course id in the "pk_id" extra.
        assertEquals(id, Host.open(CourseDetailActivity_.class).getIntent().getStringExtra("pk_id"));
    }

    @Test
    public void favouritesAreChosenAndDeletedOnTheServer() {
        String token = Host.signIn("13500000004");
        // Saves ids 2, 3 and 5 with type "1"; the list shows them newest first, so row 0 opens
        // "5".
        for (String id : new String[]{"2", "3", "5"}) Host.api().saveORdelCollect(token, Host.map("t_pk_id", id, "type", "1")).blockingFirst();
        MyFavoriteActivity_ a = Host.failing("api/collect/pageCollect.fish", () -> Robolectric.buildActivity(MyFavoriteActivity_.class,
                MyFavoriteActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get());
        // Host.pageAgain gets the refresh layout, the list and 3, the row count expected once the
        // list has reloaded.
        Host.pageAgain(a.findViewById(R.id.srl_list), list(a), 3);
        opensCourse(a, 0, "5");

        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // Edit mode is on once the sf_edit title reads menu_title_do; no row is checked yet, so
        // delete only shows a toast.
        toolbar.getMenu().performIdentifierAction(R.id.sf_edit, 0);
        Host.until(() -> toolbar.getMenu().findItem(R.id.sf_edit).getTitle().equals(a.getString(R.string.menu_title_do)));
        assertFalse(list(a).isItemChecked(0));
        a.findViewById(R.id.tv_delete).performClick();
        Host.toast("请选择要删除的内容");

        shadowOf(list(a)).performItemClick(0);
        // Rows 0 and 2 hold "5" and "2", so after the delete only "3" is left.
        shadowOf(list(a)).performItemClick(2);
        a.findViewById(R.id.tv_delete).performClick();
        Host.confirm();
        Host.until(() -> list(a).getCount() == 1);
        assertEquals("3", ((com.cyvevio.smallfish.net.jsonbean.MyFavoriteInfo) list(a).getItemAtPosition(0)).getT_pk_id());

        // cb_all checks every row; after this delete the server's total must reach "0" and the
        // list must empty.
        a.findViewById(R.id.cb_all).performClick();
        assertTrue(list(a).isItemChecked(0));
        a.findViewById(R.id.tv_delete).performClick();
        Host.confirm();
        Host.until(() -> "0".equals(Host.api().pageCollect(token, Host.map("pageNumber", "1")).blockingFirst().getTotalRow()));
        Host.until(() -> list(a).getCount() == 0);
    }
}
