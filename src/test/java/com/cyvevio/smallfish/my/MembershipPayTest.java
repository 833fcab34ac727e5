/*
 * Walks the membership purchase screens: memberInfo opens MemberInfoActivity_ and waits for its
 * three plan rows, then each test picks a plan and follows it to payment. The first test goes
 * through the pay-channel chooser, fails the payment and hands the cancelled result back to the
 * pay screen. The second sets the server's "memberIsShow" flag to "0", and the chosen plan then
 * opens MemberPay2Activity_. Both check that the user's u_vip_auth on the server stays 0 and that
 * iv_close finishes the pay screen.
 */
package com.cyvevio.smallfish.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.my.MemberInfoActivity_;
import com.cyvevio.smallfish.activity.my.MemberPay2Activity_;
import com.cyvevio.smallfish.activity.my.MemberPayActivity_;
import com.obvolia.yixuehui.payhelper.activity.PaySelectActivity;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class MembershipPayTest {

    static MemberInfoActivity_ memberInfo() {
        MemberInfoActivity_ a = Robolectric.buildActivity(MemberInfoActivity_.class,
                MemberInfoActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        // Three rows show that the server's plan list has loaded; the tests then click rows 0 and
        // 1.
        Host.until(() -> ((ListView) a.findViewById(R.id.lv_list)).getCount() == 3);
        return a;
    }

    @Test
    public void rechargeItemPaysThroughTheSdksAndStaysUnpaid() {
        String token = Host.signIn("13500000001");
        MemberInfoActivity_ a = memberInfo();
        assertEquals("普通用户", Host.text(a, R.id.tv_vip));
        assertEquals("用户0001", Host.text(a, R.id.tv_name));
        Host.until(() -> ((ImageView) a.findViewById(R.id.iv_vip)).getDrawable() != null);

        shadowOf((ListView) a.findViewById(R.id.lv_list)).performItemClick(0);
        // The first click runs while the payInfo call fails; the row is clicked again with the
        // server answering, and that click opens MemberPayActivity_.
        Host.failing("api/pay/payInfo.fish", () -> Host.open(MemberPayActivity_.class));
        shadowOf((ListView) a.findViewById(R.id.lv_list)).performItemClick(0);
        MemberPayActivity_ pay = Host.open(MemberPayActivity_.class);
        assertEquals("月度会员", Host.text(pay, R.id.tv_title));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        pay.findViewById(R.id.btn_pay).performClick();
        PaySelectActivity select = Host.open(PaySelectActivity.class);
        // The chooser receives the order as the serializable "PAY_INFO" extra; 30.00 must appear
        // both as total_amount and inside the Alipay order string, and the UnionPay tn must not be
        // "-1".
        PayInfo info = (PayInfo) select.getIntent().getSerializableExtra("PAY_INFO");
        assertEquals("30.00", info.getTotal_amount());
        assertEquals("wx5f1c0000standin", info.getWxpayInfo().getAppId());
        assertTrue(info.getAlipay().getOrder_info().contains("total_amount=30.00"));
        assertFalse(info.getUnionpayInfo().getTn().equals("-1"));

        // Choosing Alipay must end in a failure toast and RESULT_CANCELED; receiveResult passes
        // that result to the pay screen by hand, since Robolectric does not route activity results
        // itself.
        select.findViewById(R.id.ll_alipay).performClick();
        Host.until(select::isFinishing);
        Host.toast("支付失败");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
        shadowOf(pay).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertFalse(pay.isFinishing());
        // A u_vip_auth of 0 on the server means the membership was not granted.
        assertEquals(0, (int) Host.api().getUserInfo(token).blockingFirst().getUserInfo().getU_vip_auth());
        pay.findViewById(R.id.iv_close).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void withoutPayChannelsTheServerTakesTheOrderAndAnswersUnpaid() {
        String token = Host.signIn("13500000002");
        // The flag lives in FishServer's shared data, so the finally block sets it back to "1"
        // even if an assertion fails, and later tests see the usual value.
        FishServer.start().data.addProperty("memberIsShow", "0");
        try {
            MemberInfoActivity_ a = memberInfo();
            shadowOf((ListView) a.findViewById(R.id.lv_list)).performItemClick(1);
            MemberPay2Activity_ pay = Host.open(MemberPay2Activity_.class);
            assertEquals("充值体验会员", Host.text(pay, R.id.tv_content));
            assertEquals("立即充值", Host.text(pay, R.id.btn_pay));
            // Resetting ShadowDialog means the latest dialog is the one opened by the pay click;
            // the test waits until it has been shown and then dismissed.
            ShadowDialog.reset();
            pay.findViewById(R.id.btn_pay).performClick();
            Host.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(pay.isFinishing());
            assertEquals(0, (int) Host.api().getUserInfo(token).blockingFirst().getUserInfo().getU_vip_auth());
            pay.findViewById(R.id.iv_close).performClick();
            assertTrue(pay.isFinishing());
        } finally {
            FishServer.start().data.addProperty("memberIsShow", "1");
        }
    }
}
