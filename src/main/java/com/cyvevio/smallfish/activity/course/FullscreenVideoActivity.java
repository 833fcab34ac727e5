/*
 * Plays one video fullscreen, with an optional ad banner. Playback starts from the position passed
 * in, and the position reached is returned. initView shows or hides the banner, configures the
 * player, then sets the video source and seeks. The player's back button, its fullscreen button
 * and the system back all end in onBackPressed. onBackPressed puts the current position into the
 * result and finishes. Lifecycle callbacks are forwarded to the player, which onDestroy releases
 * and sets to null.
 */
package com.cyvevio.smallfish.activity.course;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.player.alivcplayerexpand.view.control.ControlView;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.aliyunplayerbase.util.AliyunScreenMode;
import com.aliyun.player.source.VidAuth;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.widget.utils.PicassoHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 视频全屏播放界面
 */
@EActivity(R.layout.activity_fullscreen_video)
public class FullscreenVideoActivity extends BaseActivity {
    @Extra
    int video_position;     //当前视频播放到的位置
    @Extra
    String vid;
    @Extra
    String authInfo;
    @Extra
    AdvertisementInfo adsInfo;      //播放的广告信息

    @ViewById
    AliyunVodPlayerView apv_video;

    @ViewById
    LinearLayout ll_ads;
    @ViewById
    ImageView iv_ads;

    @AfterViews
    void initView() {
        // The banner shows only when adsInfo is present and switchstate is exactly "1"; otherwise
        // it is hidden.
        if (adsInfo != null && adsInfo.getSwitchstate().equals("1")) { //设置广告
            ll_ads.setVisibility(View.VISIBLE);
            PicassoHelper.Builder(activity)
                    .load(adsInfo.getPicURL())
                    .into(iv_ads);
        } else {
            ll_ads.setVisibility(View.GONE);
        }
        initVideo();
        setVideo();
    }

    void initVideo() {
        apv_video.setKeepScreenOn(true);
        apv_video.setAutoPlay(true);
        apv_video.setOnBackClickListener(new ControlView.OnBackClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        // The screen is already fullscreen, so the fullscreen button leaves it the same way back
        // does.
        apv_video.setOnFullscreenClickListener(new AliyunVodPlayerView.OnFullscreenClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        apv_video.setMoreImage(0); //去掉右上角按钮

        // 隐藏状态栏和底部虚拟键
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Hides the status and navigation bars and lays the content out behind them. Sticky
        // immersive mode lets a swipe bring the bars back only for a moment.
        apv_video.setSystemUiVisibility(uiOptions);
        //横屏设置
        apv_video.changeScreenMode(AliyunScreenMode.Full, false);
    }

    /**
     * The video id and play auth both come from the extras; if either is absent, null is passed to
     * the player.
     */
    void setVideo() {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vid);
        vidAuth.setPlayAuth(authInfo);
        apv_video.setAuthInfo(vidAuth);
        // The seek uses the same units that onBackPressed later reads from getCurrentPosition, so
        // the position can go back and forth between screens.
        apv_video.seekTo(video_position);
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The result key matches the extra name, so the caller can pass the value straight back on
        // the next launch.
        data.putExtra("video_position",apv_video.getCurrentPosition());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers callbacks that arrive after onDestroy has cleared the player.
        if (apv_video != null) {
            apv_video.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apv_video != null) {
            apv_video.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // 释放播放器
        if (apv_video != null) {
            apv_video.onDestroy();
            // Clearing the field makes the null checks in the other lifecycle methods skip the
            // released player.
            apv_video = null;
        }
        super.onDestroy();
    }

    @Click(R.id.iv_ads)
    void onIvAdsClick(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The jump URL opens in whatever app handles ACTION_VIEW; this image is visible only when
        // adsInfo was present.
        intent.setData(Uri.parse(adsInfo.getJumpURL()));
        startActivity(intent);
    }

    @Click(R.id.iv_ads_close)
    void onIvAdsCloseClick(View view) {
        // Closing only hides the banner on this screen; playback goes on.
        ll_ads.setVisibility(View.GONE);
    }
}
