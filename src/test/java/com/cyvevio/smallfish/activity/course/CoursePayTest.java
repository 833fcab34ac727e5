/*
 * Tests the course pay screen reached from the detail screen: the order summary, the list of pay
 * channels, the refusal when no channel is chosen, and the hand-off to the pay channel activity,
 * whose failure leaves the course unbought. payScreen drives the path that each test needs, and
 * the channel's result is delivered back by hand.
 */
package com.cyvevio.smallfish.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.obvolia.yixuehui.payhelper.activity.PaySelectNoScreenActivity;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoursePayTest {

    /**
     * The phone-state permission is granted before Host.open builds the pay screen, so the screen
     * already holds it when it is created.
     */
    static CoursePayActivity_ payScreen(String pk_id) throws InterruptedException {
        CourseDetailActivity_ detail = CourseDetailTest.open(pk_id, null);
        Host.until(() -> detail.teleplayInfo != null);
        detail.btn_pay.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Host.open(CoursePayActivity_.class);
    }

    @Test
    public void payingOpensTheChannelWhichAnswersUnpaid() throws Exception {
        String token = Host.signIn("13600000003");
        CoursePayActivity_ a = payScreen("5");
        assertEquals("用户0003", a.tv_name.getText().toString());
        assertEquals("Java从入门到精通", a.tv_title.getText().toString());
        assertEquals("199.00", a.tv_price.getText().toString());
        ListView rows = a.clv_pay;
        assertEquals(3, rows.getAdapter().getCount()); // WeChat, Alipay, UnionPay; this phone has no SE pay
        assertEquals("支付宝支付", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_title)).getText().toString());

        a.findViewById(R.id.btn_pay).performClick();
        Host.toast(a.getString(R.string.activity_course_pay_error_1));
        // peek leaves the started-activity queue unchanged, so a start would show here without
        // being consumed.
        assertNull(shadowOf(a).peekNextStartedActivity());

        // Checking row 1 selects the second channel listed.
        rows.setItemChecked(1, true);
        a.findViewById(R.id.btn_pay).performClick();
        Activity channel = Host.open(PaySelectNoScreenActivity.class);
        PayInfo info = (PayInfo) channel.getIntent().getSerializableExtra("PAY_INFO");
        assertEquals("alipay", info.getType());
        // The order string carries the shown price, 199.00, in its total_amount field.
        assertTrue(info.getAlipay().getOrder_info().contains("total_amount=199.00"));
        Host.until(channel::isFinishing);
        Host.toast("支付失败");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(channel).getResultCode());
        // The channel's cancelled result is fed back to the pay screen, which must stay open.
        shadowOf(a).receiveResult(channel.getIntent(), shadowOf(channel).getResultCode(), shadowOf(channel).getResultIntent());
        assertFalse(a.isFinishing());
        // A pageMyCourse total of "0" confirms that the failed payment granted no course.
        assertEquals("0", Host.api().pageMyCourse(token, Host.map("pageNumber", "1")).blockingFirst().getTotalRow());
    }

    @Test
    public void aChannelTheServerDoesNotOfferIsRefused() throws Exception {
        Host.signIn("13600000004");
        CoursePayActivity_ a = payScreen("7");
        a.clv_pay.setItemChecked(2, true); // UnionPay
        a.findViewById(R.id.btn_pay).performClick();
        // Course 7's order refuses row 2 with error_2 and starts nothing, unlike the no-choice
        // case, which gives error_1.
        Host.toast(a.getString(R.string.activity_course_pay_error_2));
        assertNull(shadowOf(a).peekNextStartedActivity());
    }
}
