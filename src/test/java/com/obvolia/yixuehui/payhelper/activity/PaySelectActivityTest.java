/*
 * Tests PaySelectActivity with a PayInfo offering Alipay, WeChat, UnionPay and CMB; the CMB key
 * and pay address come from the local FishServer. One test checks which channel rows show, then
 * follows the WeChat, UnionPay, close and CMB paths to an unpaid end. For CMB it replays what the
 * screen posted to its web view against the server. Another test shadows Bap so its start ends in
 * an error. The last plays a paid WeChat answer and expects result 1003 with resultStatus "9000".
 */
package com.obvolia.yixuehui.payhelper.activity;

import static android.app.Activity.RESULT_CANCELED;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.wxapi.WXPayEntryActivity;
import com.obvolia.yixuehui.payhelper.R;
import com.obvolia.yixuehui.payhelper.activity.cmbpay.CmbpayActivity;
import com.obvolia.yixuehui.payhelper.bean.AlipayInfo;
import com.obvolia.yixuehui.payhelper.bean.BappayInfo;
import com.obvolia.yixuehui.payhelper.bean.CmbpayInfo;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;
import com.obvolia.yixuehui.payhelper.bean.UnionpayInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;
import com.tencent.mm.opensdk.modelpay.PayResp;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class PaySelectActivityTest {

    /**
     * Also used by PaySelectNoScreenActivityTest. Each call builds a new PayInfo, so callers may
     * change it. Bap info is left unset, which keeps its row hidden.
     */
    static PayInfo payInfo() {
        PayInfo p = new PayInfo();
        p.setTotal_amount("19.90");
        AlipayInfo ali = new AlipayInfo();
        ali.setIs_show("1");
        ali.setOrder_info("app_id=1&sign=x");
        p.setAlipay(ali);
        WxpayInfo wx = new WxpayInfo();
        wx.setIs_show("1");
        wx.setAppId("wx1");
        p.setWxpayInfo(wx);
        UnionpayInfo up = new UnionpayInfo();
        up.setIs_show("1");
        up.setTn("tn1");
        up.setServerMode("00");
        p.setUnionpayInfo(up);
        p.setOut_trade_no("202401010000001001");
        p.setOrder_date("20240101");
        CmbpayInfo cmb = new CmbpayInfo();
        cmb.setIs_show("1");
        cmb.setBranchNo("0755");
        cmb.setMerchantNo("000054");
        // The CMB key comes from the server's data file, so the server can check the sign the
        // screen computes.
        cmb.setSecretKey(FishServer.start().data.getAsJsonObject("payAccount").get("cmbSecretKey").getAsString());
        cmb.setPayUrl(FishServer.start().root() + "cmbpay/pay");
        p.setCmbpay(cmb);
        return p;
    }

    static PaySelectActivity start() {
        return Robolectric.buildActivity(PaySelectActivity.class, new Intent().putExtra("PAY_INFO", payInfo())).setup().get();
    }

    /** Keeps what a WebView posts: Robolectric's WebView loads nothing. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String url;
        static byte[] data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostingWebView.url = url;
            PostingWebView.data = data;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void showsGivenChannelsAndEveryChannelEndsUnpaid() throws Exception {
        PaySelectActivity a = start();
        assertEquals("19.90", ((TextView) a.findViewById(R.id.txtamount)).getText().toString());
        int[] shown = {R.id.ll_alipay, R.id.ll_wxpay, R.id.ll_unionpay, R.id.ll_cmb};
        for (int id : shown) assertEquals(VISIBLE, a.findViewById(id).getVisibility());
        // Channels without info in payInfo stay GONE.
        int[] hidden = {R.id.ll_bappay, R.id.ll_unionpay_se};
        for (int id : hidden) assertEquals(GONE, a.findViewById(id).getVisibility());

        a.findViewById(R.id.ll_wxpay).performClick();
        Host.toast("请安装微信！");

        // After Sdk.unionPay(a), the screen has finished with code 1007 and a status other than
        // "9000", the success value in the WeChat test.
        a.findViewById(R.id.ll_unionpay).performClick();
        Sdk.unionPay(a);
        assertEquals(1007, shadowOf(a).getResultCode());
        assertNotEquals("9000", shadowOf(a).getResultIntent().getStringExtra("resultStatus"));
        assertTrue(a.isFinishing());

        // Each path finishes its screen, so the close and CMB paths each start a new one.
        PaySelectActivity c = start();
        c.findViewById(R.id.iv_close).performClick();
        assertTrue(c.isFinishing());

        PaySelectActivity d = start();
        d.findViewById(R.id.ll_cmb).performClick();
        assertFalse(d.isFinishing()); // it waits for the bank's answer
        // The CMB screen is built from the intent the pay screen started for a result, so its
        // result can be handed back below.
        CmbpayActivity bank = Robolectric.buildActivity(CmbpayActivity.class, shadowOf(d).getNextStartedActivityForResult().intent).setup().get();
        // the bank's stand-in page, given what the screen posted: the sign holds and the order stays unpaid
        String page = new OkHttpClient().newCall(new Request.Builder().url(PostingWebView.url)
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), PostingWebView.data)).build()).execute().body().string();
        assertTrue(page, page.contains("签名正确，订单未支付"));
        bank.onBackPressed();
        assertEquals(RESULT_CANCELED, shadowOf(bank).getResultCode());
        // The cancelled result is handed back to the pay screen, which then finishes.
        shadowOf(d).receiveResult(bank.getIntent(), shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
        assertTrue(d.isFinishing());
    }

    @Test
    @Config(shadows = Sdk.Bap.class)
    public void aBapErrorEndsThePayment() {
        PayInfo p = payInfo();
        p.setBappayInfo(new BappayInfo());
        p.getBappayInfo().setIs_show("1");
        PaySelectActivity a = Robolectric.buildActivity(PaySelectActivity.class, new Intent().putExtra("PAY_INFO", p)).setup().get();
        // Both fields are static on the Bap shadow, so they are set before the click rather than
        // left from another test.
        Sdk.Bap.answer = 97;
        Sdk.Bap.starts = 0;
        a.findViewById(R.id.ll_bappay).performClick();
        // Runs up to ten queued main-thread tasks one at a time, enough for the re-initialising
        // and second start counted below.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, Sdk.Bap.starts); // once more after re-initialising
        Host.toast("支付失败");
        assertTrue(a.isFinishing());
    }

    @Test
    public void weChatPaidAnswerReturns1003() {
        PaySelectActivity a = start();
        // Test code plays WeChat's paid answer; the stand-ins never pay.
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // A fresh WXPayEntryActivity delivers errCode 0, and the pay screen already running ends
        // with 1003 and "9000".
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1003, shadowOf(a).getResultCode());
        assertEquals("9000", shadowOf(a).getResultIntent().getStringExtra("resultStatus"));
        assertTrue(a.isFinishing());
    }
}
