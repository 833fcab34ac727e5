/*
 * Course detail screen: a video player above two tabs built for the course id pk_id. initView sets
 * up the tabs and the player, subscribes to VideoItemInfo posts on RxBus and calls getDetail.
 * getDetail loads the course, posts it, shows or hides the pay button and asks for the play auth
 * of the course's current video at play_time. getPlayAuth gives the vid and auth to the player and
 * keeps them for fullscreen, which returns a position to seek to. The pay and share buttons do
 * nothing until the course has loaded, and onDestroy unregisters the bus and releases the player.
 */
package com.cyvevio.smallfish.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.fragment.course.CourseDetailCatalogFragment_;
import com.cyvevio.smallfish.fragment.course.CourseDetailIntroductionFragment_;
import com.cyvevio.smallfish.net.jsonbean.CourseDetailInfo;
import com.cyvevio.smallfish.net.jsonbean.PlayAuthInfo;
import com.cyvevio.smallfish.net.jsonbean.TeleplayInfo;
import com.cyvevio.smallfish.net.jsonbean.VideoItemInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.rxbus.RxBus;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.obvolia.yixuehui.payhelper.activity.ShareSelectActivity;
import com.obvolia.yixuehui.payhelper.bean.QqInfo;
import com.obvolia.yixuehui.payhelper.bean.ShareInfo;
import com.obvolia.yixuehui.payhelper.bean.WeiboInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 课程详情: the player above an introduction tab and a catalogue tab. Both tabs get the course
 * from the TeleplayInfo posted on RxBus.
 */
@EActivity(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseActivity {

    /**
     * Request code for the fullscreen player; its result carries the position to continue from.
     */
    private static final int REQUEST_FULLSCREEN = 1000;

    @Pref
    SysUserInfo_ sysUserInfo;

    @Extra
    String pk_id;
    /**
     * Where to start the course's current video, in milliseconds; null starts at the beginning.
     */
    @Extra
    Integer play_time;

    @ViewById(R.id.container)
    ViewPager mViewPager;
    @ViewById(R.id.tabs)
    TabLayout tabLayout;
    @ViewById
    AliyunVodPlayerView apv_video;
    @ViewById
    Button btn_pay;
    @ViewById
    ImageView iv_share;

    /**
     * Null until getDetail succeeds; the tab callback, the pay button and the share button all
     * check it.
     */
    TeleplayInfo teleplayInfo;
    /**
     * The latest play auth granted; fullscreen is offered only once this is set.
     */
    PlayAuthInfo authInfo;
    /**
     * Subscription to VideoItemInfo posts, unregistered in onDestroy.
     */
    Disposable videoBus;

    @AfterViews
    void initView() {
        // A tab registers for the course when its view is made, which may be before or after the
        // course arrives, so the course is posted again for each tab view made after it.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Before the course arrives nothing is posted here; getDetail posts it itself on
                // arrival. The false passed below limits the callback to this manager's own
                // fragments, not their children.
                if (teleplayInfo != null) {
                    RxBus.getInstance().post(teleplayInfo);
                }
            }
        }, false);
        // The adapter uses the same fragment manager whose callbacks were just registered, so
        // creating a tab's view triggers the repost.
        mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mViewPager);

        apv_video.setKeepScreenOn(true);
        apv_video.setTitleBarCanShow(false);
        apv_video.setAutoPlay(true);
        apv_video.setOnFullscreenClickListener(new AliyunVodPlayerView.OnFullscreenClickListener() {
            @Override
            public void onClick() {
                // A tap before any auth has arrived is ignored. Otherwise the current position
                // goes along with the vid and auth, so the fullscreen player continues from the
                // same point.
                if (authInfo != null) {
                    FullscreenVideoActivity_.intent(activity)
                            .video_position(apv_video.getCurrentPosition())
                            .vid(authInfo.getVid())
                            .authInfo(authInfo.getPlayAuth())
                            .startForResult(REQUEST_FULLSCREEN);
                }
            }
        });

        // A row tapped in the catalogue plays from its start.
        videoBus = RxBus.getInstance().register(VideoItemInfo.class, new Consumer<VideoItemInfo>() {
            @Override
            public void accept(VideoItemInfo videoItemInfo) throws Exception {
                // A null position makes getPlayAuth skip the seek.
                getPlayAuth(videoItemInfo.getV_pk_id(), null);
            }
        });

        getDetail();
    }

    /**
     * Asks for the course pk_id with the stored token, or null when no token is stored.
     */
    void getDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("t_pk_id", pk_id);
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .getTeleplayDetail(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.<CourseDetailInfo>startReading())
                .compose(ObservableHelper2.<CourseDetailInfo>checkResult())
                .compose(ObservableHelper.<CourseDetailInfo>toMainThread())
                .subscribe(new RestSubscriber<CourseDetailInfo>() {
                    @Override
                    public void onNext(CourseDetailInfo info) {
                        teleplayInfo = info.getTeleplay();
                        // The post reaches the tabs whose views already exist; later tabs get it
                        // from the lifecycle callback. For the pay button below, t_ischarge "1"
                        // with u_buy_auth "0" or null shows it, while any t_ischarge other than
                        // "1" hides it whatever u_buy_auth holds.
                        RxBus.getInstance().post(teleplayInfo);
                        // Only a charged course that the user has not bought is offered for sale.
                        btn_pay.setVisibility("1".equals(teleplayInfo.getT_ischarge())
                                && !"1".equals(teleplayInfo.getU_buy_auth()) ? View.VISIBLE : View.GONE);
                        // Plays the course's current video, seeking to play_time when the screen
                        // was opened with that extra.
                        getPlayAuth(teleplayInfo.getV_pk_id(), play_time);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }
                });
    }

    /**
     * Plays the video once the server grants its play auth; a refusal shows the server's message
     * and nothing plays.
     */
    void getPlayAuth(String v_pk_id, final Integer position) {
        Map<String, String> map = new HashMap<>();
        map.put("v_pk_id", v_pk_id);
        RetrofitBindHelper.getInstance()
                .doBind(CommonRestService.class)
                .getPlayAuth(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.<PlayAuthInfo>startReading())
                .compose(ObservableHelper2.<PlayAuthInfo>checkResult())
                .compose(ObservableHelper.<PlayAuthInfo>toMainThread())
                .subscribe(new RestSubscriber<PlayAuthInfo>() {
                    @Override
                    public void onNext(PlayAuthInfo info) {
                        // Kept first, so a fullscreen tap made from now on gets the same vid and
                        // auth as the inline player.
                        authInfo = info;
                        VidAuth vidAuth = new VidAuth();
                        vidAuth.setVid(info.getVid());
                        vidAuth.setPlayAuth(info.getPlayAuth());
                        apv_video.setAuthInfo(vidAuth);
                        // The position is in milliseconds, like play_time; null leaves playback at
                        // the start.
                        if (position != null) {
                            apv_video.seekTo(position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }
                });
    }

    @OnActivityResult(REQUEST_FULLSCREEN)
    void onRequestFullscreenResult(int resultCode, Intent data) {
        // Any other result code, such as the RESULT_CANCELED left by a plain back press, keeps the
        // current position. If the extra is missing the seek goes to 0.
        if (resultCode == RESULT_OK) {
            apv_video.seekTo(data.getIntExtra("video_position", 0));
        }
    }

    @Click(R.id.iv_back)
    void onIvBackClick(View view) {
        // The player is stopped before finishing; onStop and onDestroy also handle it afterwards.
        apv_video.onStop();
        finish();
    }

    @Click(R.id.btn_pay)
    void onBtnPayClick(View view) {
        if (teleplayInfo == null) {
            return;
        }
        // An empty token means signed out: ActivityStackManager's startMultipleFinish runs, then
        // toLoginActivity(false). Otherwise the loaded course goes to CoursePayActivity_.
        if (sysUserInfo.token().get().isEmpty()) {
            ActivityStackManager.getInstance().startMultipleFinish();
            ActivityStackManager.getInstance().toLoginActivity(false);
        } else {
            CoursePayActivity_.intent(activity).teleplayInfo(teleplayInfo).start();
        }
    }

    @Click(R.id.iv_share)
    void onIvShareClick(View view) {
        if (teleplayInfo == null) {
            return;
        }
        // The share card uses the course name, the first intro and the share URL. The cover is
        // made absolute with SERVER_ROOT, and each platform's app id or key comes from string
        // resources.
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setTitle(teleplayInfo.getT_name());
        shareInfo.setDescription(teleplayInfo.getT_intro_one());
        shareInfo.setWebpageUrl(teleplayInfo.getShare_url());
        shareInfo.setThumbUrl(ConstUrls.SERVER_ROOT + teleplayInfo.getT_cover_one());
        QqInfo qqInfo = new QqInfo();
        qqInfo.setAppId(getString(R.string.qq_app_id));
        shareInfo.setQqInfo(qqInfo);
        WxpayInfo wxpayInfo = new WxpayInfo();
        wxpayInfo.setAppId(getString(R.string.wx_app_id));
        shareInfo.setWxpayInfo(wxpayInfo);
        WeiboInfo weiboInfo = new WeiboInfo();
        weiboInfo.setAppKey(getString(R.string.weibo_app_key));
        weiboInfo.setRedirectUrl(getString(R.string.weibo_redirect_url));
        weiboInfo.setScope(getString(R.string.weibo_scope));
        shareInfo.setWeiboInfo(weiboInfo);
        Intent intent = new Intent(activity, ShareSelectActivity.class);
        intent.putExtra("SHARE_INFO", shareInfo);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // apv_video is null before the views are bound and after onDestroy, which is why these
        // checks are here.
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
        // Unregistering first means no later VideoItemInfo post can reach getPlayAuth after the
        // player is released.
        RxBus.getInstance().unRegister(videoBus);
        if (apv_video != null) {
            apv_video.onDestroy();
            // Nulling the field makes any later lifecycle check skip the released player.
            apv_video = null;
        }
        super.onDestroy();
    }

    /**
     * Two tabs: position 0 builds the introduction and every other position builds the catalogue,
     * each with the course id. The titles come from tabTitles by position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final int[] tabTitles = {
                R.string.activity_course_detail_title_1,
                R.string.activity_course_detail_title_2
        };

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CourseDetailIntroductionFragment_.builder().t_pk_id(pk_id).build();
            }
            return CourseDetailCatalogFragment_.builder().t_pk_id(pk_id).build();
        }

        @Override
        public int getCount() {
            // The tab count follows tabTitles, so adding a tab means adding a title here and a
            // branch in getItem.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(tabTitles[position]);
        }
    }
}
