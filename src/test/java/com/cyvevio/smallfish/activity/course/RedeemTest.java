/*
 * Tests redeeming course codes from Home. redeem opens the input dialog and sends a code, and
 * answer waits for the success dialog. One test follows a granted course into My courses and its
 * detail screen; the other checks the server's messages for unknown and reused codes.
 */
package com.cyvevio.smallfish.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.home.HomeActivity_;
import com.cyvevio.smallfish.activity.my.MyCourseActivity_;
import com.cyvevio.smallfish.fragment.course.CourseDetailCatalogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    /** Home's exchange button, the code typed and sent; returns the dialog shown before the answer. */
    static Dialog redeem(HomeActivity_ home, String code) {
        home.findViewById(R.id.iv_exchange).performClick();
        // The input dialog is the newest dialog right after the tap. It is captured before
        // sending, so the loading dialogs that follow do not displace it.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_text)).setText(code);
        input.findViewById(R.id.tv_positive).performClick();
        return input;
    }

    /** The success dialog that follows the input dialog (loading dialogs come and go meanwhile). */
    static Dialog answer(Dialog input) throws InterruptedException {
        // A one-slot array lets the lambda record the dialog it finds.
        Dialog[] over = new Dialog[1];
        Host.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Loading dialogs lack tv_positive, and the input dialog is excluded by identity.
                // If several dialogs match, the last one in the list is kept.
                if (d != input && d.isShowing() && d.findViewById(R.id.tv_positive) != null) over[0] = d;
            }
            return over[0] != null;
        });
        return over[0];
    }

    @Test
    public void aCodeGrantsItsCourse() throws Exception {
        Host.signIn("13600000005");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        Dialog over = answer(redeem(home, "FISH0001"));
        over.findViewById(R.id.tv_positive).performClick();
        // The success dialog's positive button leads to My courses.
        ListView list = Host.open(MyCourseActivity_.class).findViewById(R.id.lv_list);
        // The redeemed course is the only course this freshly signed-in user owns.
        Host.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Java从入门到精通", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title)).getText().toString());
        list.performItemClick(null, 0, 0);

        // the course's paid videos now play
        CourseDetailActivity_ a = Host.open(CourseDetailActivity_.class);
        Host.until(() -> a.authInfo != null);
        assertEquals(View.GONE, a.btn_pay.getVisibility());
        ListView videos = Host.fragment(a, CourseDetailCatalogFragment.class).findViewById(R.id.clv_list);
        Host.until(() -> videos.getAdapter().getCount() == 3);
        // Row 2 is a paid video; the fact that it plays (vod503) shows the redemption unlocked the
        // course.
        videos.performItemClick(null, 2, 2);
        Host.until(() -> "vod503".equals(a.authInfo.getVid()));
    }

    @Test
    public void aUsedOrUnknownCodeGetsTheServersMessage() throws Exception {
        Host.signIn("13600000006");
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        redeem(home, "FISH9999");
        Host.toast("兑换码无效");
        // The first use of FISH0002 succeeds. Its dialog is closed with tv_negative, so the second
        // use meets a code that is already spent.
        answer(redeem(home, "FISH0002")).findViewById(R.id.tv_negative).performClick();
        redeem(home, "FISH0002");
        Host.toast("兑换码已被使用");
        // No dialog with tv_positive is still showing, so the failed attempts leave neither an
        // input dialog nor a success dialog open.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.tv_positive) != null);
    }
}
