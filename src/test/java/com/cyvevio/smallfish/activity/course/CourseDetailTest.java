/*
 * Exercises the course detail screen end to end against the FishServer data: opening a course at a
 * study position, the intro and catalogue fragments, switching videos, the fullscreen round trip,
 * favourites, paid-course gating and sharing. Each test starts the activity through open, then
 * uses Host.until to pump the main looper until a field or view reflects the server's answer, and
 * only then asserts. Results of started activities are handed back by hand with receiveResult,
 * because the test builds those activities itself.
 */
package com.cyvevio.smallfish.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.login.LoginActivity_;
import com.cyvevio.smallfish.fragment.course.CourseDetailCatalogFragment;
import com.cyvevio.smallfish.fragment.course.CourseDetailIntroductionFragment;
import com.cyvevio.smallfish.net.jsonbean.StudyingCourseInfo;
import com.obvolia.yixuehui.payhelper.activity.ShareSelectActivity;
import com.obvolia.yixuehui.payhelper.bean.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {

    /**
     * Builds the intent through the generated builder and runs create, start and resume.
     * CoursePayTest also uses this helper to reach the pay screen.
     */
    static CourseDetailActivity_ open(String pk_id, Integer play_time) {
        Intent intent = CourseDetailActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).pk_id(pk_id).play_time(play_time).get();
        return Robolectric.buildActivity(CourseDetailActivity_.class, intent).setup().get();
    }

    @Test
    public void opensTheCourseAndPlaysFromTheStudyTime() throws Exception {
        // The token is kept so that the study record can be read back through the API at the end.
        String token = Host.signIn("13600000001");
        CourseDetailActivity_ a = open("1", 5000);
        // authInfo stays null until the answer for the first video has been handled, so this wait
        // makes the later checks run after loading.
        Host.until(() -> a.authInfo != null);

        View intro = Host.fragment(a, CourseDetailIntroductionFragment.class), catalog = Host.fragment(a, CourseDetailCatalogFragment.class);
        Host.until(() -> "Excel高效办公".equals(((TextView) intro.findViewById(R.id.tv_course_name)).getText().toString()));
        assertEquals(5f, ((RatingBar) intro.findViewById(R.id.rb_score)).getRating(), 0);
        TextView oldPrice = intro.findViewById(R.id.tv_old_price);
        // The old price is drawn struck through, which shows as the STRIKE_THRU bit in the paint
        // flags.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("王芳", ((TextView) intro.findViewById(R.id.tv_name)).getText().toString());
        // The heart's tag holds the favourite state as a string: "0" means not favourited and "1"
        // means favourited, as theHeartTogglesTheFavourite shows.
        assertEquals("0", intro.findViewById(R.id.iv_favorite).getTag());
        assertEquals("Excel高效办公", ((TextView) catalog.findViewById(R.id.tv_course_name)).getText().toString());

        ListView list = catalog.findViewById(R.id.clv_list);
        Host.until(() -> list.getAdapter().getCount() == 3);
        // Row 0 is the video now playing and is coloured color_blue; the other rows use color_333.
        assertEquals(a.getResources().getColor(R.color.color_blue), titleColor(list, 0));
        assertEquals(a.getResources().getColor(R.color.color_333), titleColor(list, 1));
        assertEquals("vod101", a.authInfo.getVid());
        // The position comes from the play_time extra of 5000 passed to open.
        assertEquals(5000, a.apv_video.getCurrentPosition());

        // a catalogue row tapped plays from its start
        list.performItemClick(null, 1, 1);
        Host.until(() -> "vod102".equals(a.authInfo.getVid()));
        // Unlike the opening video, a tapped row starts at 0, and its title takes the blue
        // highlight.
        assertEquals(0, a.apv_video.getCurrentPosition());
        assertEquals(a.getResources().getColor(R.color.color_blue), titleColor(list, 1));

        // fullscreen at the current position, and back
        a.apv_video.seekTo(3000);
        // Tapping the player starts FullscreenVideoActivity_ with the current position, 3000, in
        // the video_position extra.
        a.apv_video.performClick();
        FullscreenVideoActivity_ f = Host.open(FullscreenVideoActivity_.class);
        Intent full = f.getIntent();
        assertEquals(3000, full.getIntExtra("video_position", -1));
        assertEquals(3000, f.apv_video.getCurrentPosition());
        f.apv_video.seekTo(8000);
        f.onBackPressed();
        // Robolectric does not route the fullscreen screen's result back, so it is delivered by
        // hand; the small player then resumes at the 8000 ms reached fullscreen.
        shadowOf(a).receiveResult(full, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(8000, a.apv_video.getCurrentPosition());

        // the Studying tab's list has the course, with the video last played
        StudyingCourseInfo record = Host.api().pageRecordVideo(token, Host.map("pageNumber", "1"))
                .blockingFirst().getList().get(0);
        // The record names the course and its second section, the last one played.
        assertEquals("1", record.getT_pk_id());
        assertEquals("第2节 Excel高效办公", record.getV_name());
    }

    @Test
    public void aPaidCoursePlaysNothingForOthersAndSellsOnlyAfterSignIn() throws Exception {
        CourseDetailActivity_ a = open("2", null);
        Host.toast("购买课程或开通会员后才能观看");
        assertNull(a.authInfo);
        assertEquals(View.VISIBLE, a.btn_pay.getVisibility());
        a.btn_pay.performClick();
        Host.started(LoginActivity_.class);

        CourseDetailActivity_ free = open("1", null);
        Host.until(() -> free.authInfo != null);
        assertEquals(View.GONE, free.btn_pay.getVisibility());
    }

    @Test
    public void theHeartTogglesTheFavourite() throws Exception {
        String token = Host.signIn("13600000002");
        CourseDetailActivity_ a = open("2", null);
        View heart = Host.fragment(a, CourseDetailIntroductionFragment.class).findViewById(R.id.iv_favorite);
        // Waits for the initial state to load before tapping, so that the tap toggles from a known
        // value.
        Host.until(() -> "0".equals(heart.getTag()));
        heart.performClick();
        Host.until(() -> "1".equals(heart.getTag()));
        assertEquals("2", Host.api().pageCollect(token, Host.map("pageNumber", "1"))
                .blockingFirst().getList().get(0).getT_pk_id());
        heart.performClick();
        Host.until(() -> "0".equals(heart.getTag()));
        // getTotalRow is a string; "0" shows the favourite was removed on the server, not only on
        // screen.
        assertEquals("0", Host.api().pageCollect(token, Host.map("pageNumber", "1")).blockingFirst().getTotalRow());

        // Course 3 checks a tap whose answer arrives after its screen has been destroyed.
        Intent intent = CourseDetailActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).pk_id("3").get();
        ActivityController<CourseDetailActivity_> closed = Robolectric.buildActivity(CourseDetailActivity_.class, intent).setup();
        View closedHeart = Host.fragment(closed.get(), CourseDetailIntroductionFragment.class).findViewById(R.id.iv_favorite);
        Host.until(() -> "0".equals(closedHeart.getTag()));
        List<Throwable> errors = new ArrayList<>();
        // Errors that RxJava cannot deliver to a disposed subscriber go to this handler instead of
        // being thrown; collecting them lets the test check that none occurred.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            closedHeart.performClick();
            // The screen is torn down right after the tap, before the server can answer.
            closed.pause().stop().destroy();
            // The server still records the favourite, so the request was sent. The total is "1"
            // because course 2 was removed above.
            Host.until(() -> "1".equals(Host.api().pageCollect(token, Host.map("pageNumber", "1")).blockingFirst().getTotalRow()));
            // A further 500 ms lets the answer reach the destroyed screen before the handler is
            // reset.
            long answered = System.currentTimeMillis() + 500;
            Host.until(() -> System.currentTimeMillis() > answered);
        } finally {
            // The error handler is global, so it is reset even if a wait times out; this keeps it
            // from reaching other tests.
            RxJavaPlugins.reset();
        }
        assertEquals("[]", errors.toString());

        // With the stored user cleared, the first screen's heart no longer toggles; instead it
        // opens the login screen.
        Host.prefs().clear();
        heart.performClick();
        Host.started(LoginActivity_.class);
    }

    @Test
    public void shareOffersTheCourseToEachPlatform() throws Exception {
        CourseDetailActivity_ a = open("3", null);
        // Waits for the course info, whose share_url the ShareInfo must carry.
        Host.until(() -> a.teleplayInfo != null);
        a.iv_share.performClick();
        ShareSelectActivity share = Host.open(ShareSelectActivity.class);
        ShareInfo info = (ShareInfo) share.getIntent().getSerializableExtra("SHARE_INFO");
        assertEquals("英语口语入门", info.getTitle());
        assertEquals(a.teleplayInfo.getShare_url(), info.getWebpageUrl());
        // The thumbnail is the cover's relative path resolved against the server root.
        assertEquals(FishServer.start().root() + "images/cover.png", info.getThumbUrl());

        for (int id : new int[]{R.id.ll_qq_session, R.id.ll_qq_timeline, R.id.ll_wx_session, R.id.ll_wx_timeline, R.id.ll_weibo}) {
            assertEquals(View.VISIBLE, share.findViewById(id).getVisibility());
        }
        share.findViewById(R.id.ll_wx_session).performClick();
        Host.toast("请安装微信！");
        // After the ll_wx_session failure the chooser stays open; only the ll_qq_session failure
        // closes it.
        assertFalse(share.isFinishing());
        share.findViewById(R.id.ll_qq_session).performClick();
        Host.toast("分享失败");
        assertTrue(share.isFinishing());
    }

    /**
     * Builds a fresh row with no recycled view, so the colour reflects the adapter's current state
     * rather than a possibly stale on-screen row.
     */
    static int titleColor(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getCurrentTextColor();
    }
}
