/*
 * Tests PaySelectNoScreenActivity, which acts on the PayInfo's type as soon as it starts. start
 * reuses PaySelectActivityTest's PayInfo, adding empty Bap info and the given type. Each test
 * checks that the screen finishes without success: Bap cancelled or failed, UnionPay answered with
 * "fail" under 1007, WeChat not installed, and a WeChat unified order that fails.
 */
package com.obvolia.yixuehui.payhelper.activity;

import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvevio.smallfish.Host;
import com.obvolia.yixuehui.payhelper.bean.BappayInfo;
import com.obvolia.yixuehui.payhelper.bean.PayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class PaySelectNoScreenActivityTest {

    static PaySelectNoScreenActivity start(String type) {
        PayInfo p = PaySelectActivityTest.payInfo();
        p.setType(type);
        p.setBappayInfo(new BappayInfo());
        p.getUnionpayInfo().setSeType("02"); // pay type stays 0: plain UnionPay
        return Robolectric.buildActivity(PaySelectNoScreenActivity.class, new Intent().putExtra("PAY_INFO", p)).setup().get();
    }

    @Test
    public void eachChannelEndsWithoutSuccess() {
        PaySelectNoScreenActivity bap = start("bappay");
        // Idling lets the Bap attempt run to its end before the message and the finish are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Host.toast("支付取消");
        assertTrue(bap.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(bap).getResultCode());

        PaySelectNoScreenActivity union = start("unionpay");
        // Although seType "02" was set, the UnionPay intent carries no seType extra.
        assertNull(Sdk.unionPay(union).getStringExtra("seType"));
        assertEquals(1007, shadowOf(union).getResultCode());
        assertEquals("fail", shadowOf(union).getResultIntent().getStringExtra("resultStatus"));
        assertTrue(union.isFinishing());

        PaySelectNoScreenActivity wx = start("wxpay");
        Host.toast("请安装微信！");
        assertTrue(wx.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(wx).getResultCode());
        // After finishing, the application still has a receiver registered for the WeChat success
        // action.
        assertTrue(shadowOf(wx.getApplication()).hasReceiverForIntent(new Intent("action_message_wxpay_success"))); // WeChat's pay answer
    }

    @Test
    @Config(shadows = Sdk.Bap.class)
    public void aBapFailureEndsTheScreen() {
        // Set before the screen is built, since the bappay type is acted on during setup.
        Sdk.Bap.answer = 81;
        PaySelectNoScreenActivity bap = start("bappay");
        shadowOf(Looper.getMainLooper()).idle();
        Host.toast("支付失败");
        assertTrue(bap.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(bap).getResultCode());
    }

    @Test
    public void aFailedWeChatOrderEndsTheScreen() {
        // With an empty type, the test fills in the WeChat info itself and calls doWxPay directly.
        PaySelectNoScreenActivity wx = start("");
        wx.payInfo.getWxpayInfo().setAppId(null); // the order is to be fetched from its unified-order address
        wx.payInfo.getWxpayInfo().setWeixinUnifiedOrderUrl(FishServer.start().root() + "wxpay/unifiedorder");
        // Reflection sets the private api field to Sdk.weChatInstalled() before doWxPay runs.
        ReflectionHelpers.setField(wx, "api", Sdk.weChatInstalled());
        wx.doWxPay();
        Host.toast("支付失败");
        assertTrue(wx.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(wx).getResultCode());
    }
}
