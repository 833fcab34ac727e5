/*
 * Opens the limited-free video screen with a hand-built AdvertisementInfo and checks inline
 * playback in a list row. It also checks the handoff to the fullscreen player and back, with the
 * playback position carried both ways. Further cases cover the ad banner's link and close buttons
 * and how the screen reacts when the list or play-auth requests fail. The player's source is read
 * from its private authInfo field through reflection, because the tests compare vid and play auth
 * between the inline and fullscreen players.
 */
package com.cyvevio.smallfish.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.cyvevio.smallfish.Host;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.FullscreenVideoActivity_;
import com.cyvevio.smallfish.activity.free.LimitedFreeActivity_;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import stubserver.FishServer;

@RunWith(RobolectricTestRunner.class)
public class LimitedFreeTest {

    private static final String LINK = "https://www.vendor.example/smallfish/free.html";

    /**
     * Reads the player's private authInfo field by reflection; the tests treat null as "play auth
     * not applied yet" and wait until it is set.
     */
    private static VidAuth source(AliyunVodPlayerView player) {
        return ReflectionHelpers.getField(player, "authInfo");
    }

    /**
     * Switchstate "1" and a picture served from the stub server's root give the screen an ad to
     * show. LINK as the jump URL is what the banner test expects back as the VIEW intent's data.
     */
    private static Activity open() {
        AdvertisementInfo ad = new AdvertisementInfo();
        ad.setSwitchstate("1");
        ad.setPicURL(FishServer.start().root() + "images/ad.png");
        ad.setJumpURL(LINK);
        Intent intent = LimitedFreeActivity_.intent(RuntimeEnvironment.getApplication()).adsInfo(ad).get();
        return Robolectric.buildActivity(LimitedFreeActivity_.class, intent).setup().get();
    }

    @Test
    public void rowPlaysInlineGoesFullscreenAndBack() {
        Activity screen = open();
        ListView list = screen.findViewById(R.id.lv_list);
        // The stub serves five rows; children must also exist before row 0 can be clicked.
        Host.until(() -> list.getCount() == 5 && list.getChildCount() > 0);

        View row = list.getChildAt(0);
        // Clicking row 0 is expected to put a player into the row's rl_video container as child 0
        // and to hide the row's image.
        list.performItemClick(row, 0, 0);
        ViewGroup video = row.findViewById(R.id.rl_video);
        AliyunVodPlayerView player = (AliyunVodPlayerView) video.getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.rl_image).getVisibility());
        Host.until(() -> source(player) != null);
        assertEquals("vod301", source(player).getVid());

        // The 1234 ms seek must reach the fullscreen player through the started intent, and the
        // 5000 ms seek made there must come back through the result.
        player.seekTo(1234);
        player.performClick();
        ShadowActivity.IntentForResult full = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FullscreenVideoActivity_.class.getName(), full.intent.getComponent().getClassName());
        // The fullscreen screen is built from the captured intent, so it sees exactly the extras
        // the list screen packed: vid, play auth and position.
        Activity fullscreen = Robolectric.buildActivity(FullscreenVideoActivity_.class, full.intent).setup().get();
        AliyunVodPlayerView big = fullscreen.findViewById(R.id.apv_video);
        assertEquals("vod301", source(big).getVid());
        assertEquals(source(player).getPlayAuth(), source(big).getPlayAuth());
        assertEquals(1234, big.getCurrentPosition());
        big.seekTo(5000);
        fullscreen.onBackPressed();
        // The result code and intent that the fullscreen screen set on back are handed to the list
        // screen with receiveResult; this is the step that carries 5000 back to the inline player.
        shadowOf(screen).receiveResult(full.intent, shadowOf(fullscreen).getResultCode(), shadowOf(fullscreen).getResultIntent());
        assertEquals(5000, player.getCurrentPosition());

        // Selecting row 4 scrolls row 0 off screen. After that, the inline player is expected to
        // be detached from its container and the container to be hidden.
        list.setSelection(4);
        Host.until(() -> list.getFirstVisiblePosition() > 0);
        assertNull(player.getParent());
        assertEquals(View.GONE, video.getVisibility());
    }

    @Test
    public void adBannerOpensItsLinkAndCloses() {
        Activity screen = open();
        View banner = screen.findViewById(R.id.ll_ads);
        assertEquals(View.VISIBLE, banner.getVisibility());
        screen.findViewById(R.id.iv_ads).performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(LINK, link.getDataString());
        screen.findViewById(R.id.iv_ads_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void failedRequestsShowTheirMessage() {
        // The list request fails while the screen opens; pageAgain is then given the refresh
        // layout, the list and the count of 5 the retry should reach.
        Activity screen = Host.failing("api/video/pageFreeVideo.fish", LimitedFreeTest::open);
        ListView list = screen.findViewById(R.id.lv_list);
        Host.pageAgain(screen.findViewById(R.id.srl_list), list, 5);

        Host.until(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // With getPlayAuth failing, the clicked row still yields a player view, but clicking that
        // view must start no fullscreen screen.
        View player = Host.failing("api/video/getPlayAuth.fish", () -> {
            list.performItemClick(row, 0, 0);
            return ((ViewGroup) row.findViewById(R.id.rl_video)).getChildAt(0);
        });
        player.performClick();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
