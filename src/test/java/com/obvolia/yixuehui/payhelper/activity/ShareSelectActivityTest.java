package com.obvolia.yixuehui.payhelper.activity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvolia.yixuehui.payhelper.R;
import com.obvolia.yixuehui.payhelper.bean.QqInfo;
import com.obvolia.yixuehui.payhelper.bean.ShareInfo;
import com.obvolia.yixuehui.payhelper.bean.WeiboInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareSelectActivityTest {

    static ActivityController<ShareSelectActivity> start(QqInfo qq, WxpayInfo wx, WeiboInfo weibo) {
        ShareInfo s = new ShareInfo();
        s.setTitle("t");
        s.setWebpageUrl("https://example.invalid/c/1");
        s.setThumbUrl("file:///nonexistent/thumb.png");
        s.setQqInfo(qq);
        s.setWxpayInfo(wx);
        s.setWeiboInfo(weibo);
        return Robolectric.buildActivity(ShareSelectActivity.class, new Intent().putExtra("SHARE_INFO", s)).setup();
    }

    @Test
    public void showsGivenPlatformsAndReportsEachAnswer() throws Exception {
        ShareSelectActivity a = start(new QqInfo(), new WxpayInfo(), null).get();
        int[] shown = {R.id.ll_qq_session, R.id.ll_qq_timeline, R.id.ll_wx_session, R.id.ll_wx_timeline};
        for (int id : shown) assertEquals(VISIBLE, a.findViewById(id).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.ll_weibo).getVisibility());
        a.findViewById(R.id.ll_wx_session).performClick();
        assertEquals("请安装微信！", Sdk.toast());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.ll_qq_session).performClick();
        assertEquals("分享失败", Sdk.toast());
        assertTrue(a.isFinishing());

        ActivityController<ShareSelectActivity> c = start(null, null, new WeiboInfo());
        ShareSelectActivity b = c.get();
        assertEquals(GONE, b.findViewById(R.id.ll_qq_session).getVisibility());
        assertEquals(GONE, b.findViewById(R.id.ll_wx_session).getVisibility());
        b.findViewById(R.id.ll_weibo).performClick();
        Sdk.until(() -> shadowOf(b).peekNextStartedActivity() != null);
        c.newIntent(shadowOf(b).getNextStartedActivity());
        assertEquals("分享失败", Sdk.toast());
        assertTrue(b.isFinishing());
    }
}
