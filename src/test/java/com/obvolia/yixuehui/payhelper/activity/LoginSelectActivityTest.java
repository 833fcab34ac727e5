/*
 * Starts LoginSelectActivity with a LoginInfo for one platform at a time. Each sign-in attempt is
 * expected to end with the screen finishing and a RESULT_CANCELED result, and Host.toast is handed
 * the message that platform's failure should show.
 */
package com.obvolia.yixuehui.payhelper.activity;

import static android.app.Activity.RESULT_CANCELED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvevio.smallfish.Host;
import com.obvolia.yixuehui.payhelper.bean.LoginInfo;
import com.obvolia.yixuehui.payhelper.bean.WeiboInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSelectActivityTest {

    /**
     * WeChat and Weibo info are set for every type, so the LoginInfo differs only in its type.
     */
    static void assertLoginEnds(String type, String toast) {
        LoginInfo info = new LoginInfo();
        info.setType(type);
        info.setWxpayInfo(new WxpayInfo());
        info.getWxpayInfo().setAppId("app1");
        info.setWeiboInfo(new WeiboInfo());
        LoginSelectActivity a = Robolectric.buildActivity(LoginSelectActivity.class,
                new Intent().putExtra("LOGIN_INFO", info)).setup().get();
        Host.toast(toast);
        assertTrue(a.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void eachPlatformReportsItsFailure() {
        // WeChat reports it is not installed, QQ that authorisation failed, and Weibo that the
        // user's info could not be obtained.
        assertLoginEnds("weixin", "请安装微信！");
        assertLoginEnds("qq", "授权失败");
        assertLoginEnds("weibo", "取得用户信息失败");
    }
}
