package com.obvolia.yixuehui.payhelper.activity;

import static android.view.View.GONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvevio.smallfish.Host;
import com.obvolia.yixuehui.payhelper.R;
import com.obvolia.yixuehui.payhelper.bean.ShareInfo;
import com.obvolia.yixuehui.payhelper.bean.WeiboInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The platforms that the course detail's share (CourseDetailTest) always gives leave out: absent ones, and Weibo's answer. */
@RunWith(RobolectricTestRunner.class)
public class ShareSelectActivityTest {

    @Test
    public void hidesAbsentPlatformsAndReportsWeibosAnswer() {
        ShareInfo s = new ShareInfo();
        s.setTitle("t");
        s.setWebpageUrl("https://example.invalid/c/1");
        s.setThumbUrl("file:///nonexistent/thumb.png");
        s.setWeiboInfo(new WeiboInfo());
        ActivityController<ShareSelectActivity> c = Robolectric.buildActivity(ShareSelectActivity.class,
                new Intent().putExtra("SHARE_INFO", s)).setup();
        ShareSelectActivity b = c.get();
        assertEquals(GONE, b.findViewById(R.id.ll_qq_session).getVisibility());
        assertEquals(GONE, b.findViewById(R.id.ll_wx_session).getVisibility());
        b.findViewById(R.id.ll_weibo).performClick();
        Host.until(() -> shadowOf(b).peekNextStartedActivity() != null);
        c.newIntent(shadowOf(b).getNextStartedActivity());
        Host.toast("分享失败");
        assertTrue(b.isFinishing());
    }
}
