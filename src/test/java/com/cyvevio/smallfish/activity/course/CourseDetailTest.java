package com.cyvevio.smallfish.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.fragment.course.CourseDetailCatalogFragment;
import com.cyvevio.smallfish.fragment.course.CourseDetailIntroductionFragment;
import com.cyvevio.smallfish.net.jsonbean.StudyingCourseInfo;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SignedApp.class)
public class CourseDetailTest {

    static CourseDetailActivity_ open(String pk_id, Integer play_time) {
        Intent intent = CourseDetailActivity_.intent(org.robolectric.RuntimeEnvironment.getApplication()).pk_id(pk_id).play_time(play_time).get();
        return Robolectric.buildActivity(CourseDetailActivity_.class, intent).setup().get();
    }

    @Test
    public void opensTheCourseAndPlaysFromTheStudyTime() throws Exception {
        String token = Fish.signIn("13600000001");
        CourseDetailActivity_ a = open("1", 5000);
        Fish.until(() -> a.authInfo != null);

        Class<?> intro = CourseDetailIntroductionFragment.class, catalog = CourseDetailCatalogFragment.class;
        Fish.until(() -> "Excel高效办公".equals(((TextView) Fish.tab(a, intro, R.id.tv_course_name)).getText().toString()));
        assertEquals(5f, ((RatingBar) Fish.tab(a, intro, R.id.rb_score)).getRating(), 0);
        TextView oldPrice = Fish.tab(a, intro, R.id.tv_old_price);
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("王芳", ((TextView) Fish.tab(a, intro, R.id.tv_name)).getText().toString());
        assertEquals("0", Fish.tab(a, intro, R.id.iv_favorite).getTag());
        assertEquals("Excel高效办公", ((TextView) Fish.tab(a, catalog, R.id.tv_course_name)).getText().toString());

        ListView list = Fish.tab(a, catalog, R.id.clv_list);
        Fish.until(() -> list.getAdapter().getCount() == 3);
        assertEquals(a.getResources().getColor(R.color.color_blue), titleColor(list, 0));
        assertEquals(a.getResources().getColor(R.color.color_333), titleColor(list, 1));
        assertEquals("vod101", a.authInfo.getVid());
        assertEquals(5000, a.apv_video.getCurrentPosition());

        // a catalogue row tapped plays from its start
        list.performItemClick(null, 1, 1);
        Fish.until(() -> "vod102".equals(a.authInfo.getVid()));
        assertEquals(0, a.apv_video.getCurrentPosition());
        assertEquals(a.getResources().getColor(R.color.color_blue), titleColor(list, 1));

        // fullscreen at the current position, and back
        a.apv_video.seekTo(3000);
        a.apv_video.performClick();
        Intent full = Fish.started(a, FullscreenVideoActivity_.class);
        assertEquals(3000, full.getIntExtra("video_position", -1));
        FullscreenVideoActivity_ f = Robolectric.buildActivity(FullscreenVideoActivity_.class, full).setup().get();
        assertEquals(3000, f.apv_video.getCurrentPosition());
        f.apv_video.seekTo(8000);
        f.onBackPressed();
        shadowOf(a).receiveResult(full, shadowOf(f).getResultCode(), shadowOf(f).getResultIntent());
        assertEquals(8000, a.apv_video.getCurrentPosition());

        // the Studying tab's list has the course, with the video last played
        StudyingCourseInfo record = Fish.service().pageRecordVideo(token, Collections.singletonMap("pageNumber", "1"))
                .blockingFirst().getList().get(0);
        assertEquals("1", record.getT_pk_id());
        assertEquals("第2节 Excel高效办公", record.getV_name());
    }

    static int titleColor(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_title)).getCurrentTextColor();
    }
}
