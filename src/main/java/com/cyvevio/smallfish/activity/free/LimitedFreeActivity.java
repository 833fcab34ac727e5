/*
 * Shows a paged list of free videos from the server, with an optional top advertisement, and plays
 * a tapped item inline by moving one player view into that row. initView wires pull-to-refresh,
 * then reloadList resets paging and calls getList, which appends each page to the adapter and
 * records totalPage. Tapping a row calls showVideo, which detaches the player from any earlier
 * row, attaches it to the tapped one and calls getPlayAuth; that response is kept in authInfo and
 * passed to doPlay. Scrolling the playing row out of view stops and detaches the player, and the
 * fullscreen button hands playback to another activity, then seeks back to the returned position.
 */
package com.cyvevio.smallfish.activity.free;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.source.VidAuth;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.course.FullscreenVideoActivity_;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;
import com.cyvevio.smallfish.net.jsonbean.FreeVideoInfo;
import com.cyvevio.smallfish.net.jsonbean.FreeVideoItemInfo;
import com.cyvevio.smallfish.net.jsonbean.PlayAuthInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.util.TypeCastingUtils;
import com.lanbedex.common.widget.utils.PicassoHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_limited_free)
public class LimitedFreeActivity extends BaseActivity {

    /**
     * Filled from the launching intent's extras and may be null, in which case initView collapses
     * the ad bar.
     */
    @Extra
    AdvertisementInfo adsInfo;

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById(resName = "srl_list")
    SwipyRefreshLayout srl_list;
    @ViewById(R.id.lv_list)
    ListView lv_list;

    @ViewById
    LinearLayout ll_ads;
    @ViewById
    ImageView iv_ads;

    /**
     * Created in initList, which initView runs before reloadList, because reloadList clears it and
     * getList appends to it.
     */
    private ListViewAdapter<FreeVideoItemInfo> adapter;

    /**
     * A single player created in initVideo and moved from row to row by showVideo and hideVideo.
     * onDestroy sets it to null, which is why onResume, onStop and onDestroy check for null first.
     */
    AliyunVodPlayerView apv_video;

    /**
     * pageNum is the last page requested that did not fail, counting from 1. totalPage stays -1
     * until a response reports it, so pulling up loads more before the count is known.
     */
    int pageNum = 1;
    int totalPage = -1;

    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * Runs after the views are bound. The order matters: initList and initVideo must come before
     * reloadList, which stops the player and clears the adapter.
     */
    @AfterViews
    void initView() {
        toolbar.setTitle("");

        toolbar_title.setText(R.string.activity_limited_free_title);

        //actionbar
        setSupportActionBar(toolbar);

        //toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        srl_list.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    //下拉刷新，重新加载
                    reloadList();
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
                    //上拉更多，加载下一页
                    if (totalPage > -1 && pageNum >= totalPage) {
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(R.string.page_is_last);
                    } else {
                        getList(++pageNum);
                    }
                }
            }
        });

        //顶部广告
        if (adsInfo != null && adsInfo.getSwitchstate().equals("1")) {
            ll_ads.setVisibility(View.VISIBLE);
            PicassoHelper.Builder(activity).load(adsInfo.getPicURL()).into(iv_ads);
        } else {
            ll_ads.setVisibility(View.GONE);
        }

        initList();
        initVideo();

        reloadList();
    }

    /**
     * Stops and detaches the player first, so no row still holds it when the list is emptied. Then
     * paging restarts from page 1.
     */
    void reloadList() {
        apv_video.onStop();
        hideVideo();

        pageNum = 1;

        adapter.clear();

        getList(pageNum);
    }

    /**
     * The parameter shadows the field: callers have already moved the field to this page, and
     * onError moves it back. The token comes from preferences, or null if none is stored.
     */
    void getList(int pageNum) {
        // The spinner stays on until onComplete or onError turns it off.
        srl_list.setRefreshing(true);
        Map<String, String> params = new HashMap<>();
        params.put("pageNumber", TypeCastingUtils.toString(pageNum));
        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .pageFreeVideo(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<FreeVideoInfo>() {
                    @Override
                    public void onNext(FreeVideoInfo info) {
                        // A response without pageFreeVideo leaves both totalPage and the list
                        // unchanged. An empty page adds nothing but still updates totalPage.
                        if (info.getPageFreeVideo() != null) {
                            totalPage = info.getPageFreeVideo().getTotalPage();
                            if (info.getPageFreeVideo().getList().size() > 0) {
                                adapter.addItems(info.getPageFreeVideo().getList());
                            }
                        }
                    }

                    // Example: a failed request for page 3 sets the field back to 2. A failed
                    // first load from reloadList sets it to 0, so the next bottom pull asks for
                    // page 1.
                    @Override
                    public void onError(Throwable e) {
                        // The failed page is asked for again by the next pull.
                        LimitedFreeActivity.this.pageNum = pageNum - 1;
                        srl_list.setRefreshing(false);
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        srl_list.setRefreshing(false);
                    }
                });
    }

    /**
     * The player is only created here; it joins the layout when showVideo adds it to a row.
     * Auto-play is on, and doPlay only hands the player its source; nothing else in this class
     * calls a start method.
     */
    void initVideo() {
        apv_video = new AliyunVodPlayerView(activity);
        apv_video.setKeepScreenOn(true);
        apv_video.setTitleBarCanShow(false);
        apv_video.setAutoPlay(true);

        apv_video.setOnFullscreenClickListener(new AliyunVodPlayerView.OnFullscreenClickListener() {
            @Override
            public void onClick() {
                // Hands over the current position and the auth from the latest getPlayAuth
                // response; before one has arrived there is nothing to hand over.
                if (authInfo == null) {
                    return;
                }
                FullscreenVideoActivity_.intent(activity)
                        .video_position(apv_video.getCurrentPosition())
                        .vid(authInfo.getVid())
                        .authInfo(authInfo.getPlayAuth())
                        .adsInfo(adsInfo)
                        .startForResult(REQUEST_FULLSCREEN);
            }
        });
    }

    /**
     * The generated onActivityResult switches on this same value, 1000, to reach
     * onRequestFullscreenResult.
     */
    private static final int REQUEST_FULLSCREEN = 1000;
    @OnActivityResult(REQUEST_FULLSCREEN)
    void onRequestFullscreenResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only an OK result seeks. The position falls back to 0 if the extra is missing.
            int position = data.getIntExtra("video_position", 0);

            //继续播放到全屏时的位置
            apv_video.seekTo(position);
        }
    }

    /**
     * Relies on the row layout: the player's parent is rl_video, and that view's parent is the
     * row's LinearLayout root. removeAllViews frees the player so it can be added to another row,
     * since an Android view can have only one parent.
     */
    void hideVideo() {
        if (apv_video.getParent() != null) {
            LinearLayout convertView = (LinearLayout) apv_video.getParent().getParent();
            RelativeLayout rl_image = convertView.findViewById(R.id.rl_image);
            RelativeLayout rl_video = convertView.findViewById(R.id.rl_video);

            rl_video.removeAllViews();
            rl_image.setVisibility(View.VISIBLE);
            rl_video.setVisibility(View.GONE);
        }
    }

    int currentPlayIndex = -1;

    /**
     * hideVideo runs first because addView needs the player to have no parent. Tapping the row
     * that is already playing detaches it, re-adds it and fetches the auth again.
     */
    void showVideo(View convertView, int index) {
        if (currentPlayIndex != -1) {
            hideVideo();
        }

        RelativeLayout rl_image = convertView.findViewById(R.id.rl_image);
        RelativeLayout rl_video = convertView.findViewById(R.id.rl_video);

        rl_video.addView(apv_video);
        rl_image.setVisibility(View.GONE);
        rl_video.setVisibility(View.VISIBLE);

        // Playback waits for this request; the row shows the empty player until the response
        // reaches doPlay.
        getPlayAuth(adapter.getItem(index).getV_pk_id());

        // An adapter position, which onScroll compares with the visible positions.
        currentPlayIndex = index;
    }

    /**
     * Holds the last successful getPlayAuth response, which the fullscreen button reads. A failed
     * request leaves the earlier value in place.
     */
    PlayAuthInfo authInfo;

    void getPlayAuth(String v_pk_id) {
        Map<String, String> params = new HashMap<>();
        params.put("v_pk_id", v_pk_id);
        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .getPlayAuth(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<PlayAuthInfo>() {
                    @Override
                    public void onNext(PlayAuthInfo info) {
                        // Stored before doPlay, so the fullscreen button can use it as soon as
                        // playback has a source.
                        authInfo = info;

                        doPlay(info.getVid(), info.getPlayAuth());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    void doPlay(String vid, String playAuth) {
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vid);
        vidAuth.setPlayAuth(playAuth);
        apv_video.setAuthInfo(vidAuth);
    }

    void initList() {
        adapter = new ListViewAdapter<FreeVideoItemInfo>(R.layout.list_item_limited_free) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, FreeVideoItemInfo info) {
                ImageView iv_image = holder.findViewById(R.id.iv_image);
                // Cover and avatar paths are joined to the server root before loading. The avatar
                // shows a default drawable until its image loads.
                PicassoHelper.Builder(activity).load(ConstUrls.SERVER_ROOT + info.getV_cover()).into(iv_image);

                CircleImageView civ_avatar = holder.findViewById(R.id.civ_avatar);
                PicassoHelper.Builder(activity)
                        .load(ConstUrls.SERVER_ROOT + info.getT_teacher_pic())
                        .defaultImage(R.drawable.sf_my_avatar)
                        .into(civ_avatar);

                holder.setText(R.id.tv_title, info.getV_name());
                holder.setText(R.id.tv_watch_num, getString(R.string.activity_limited_free_title_1, info.getT_browse_number()));
                holder.setText(R.id.tv_name, info.getT_teacher());
            }
        };
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showVideo(view, position);
            }
        });
        lv_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: while index 5 plays and positions 0 to 4 are visible, the player stops
                // and is detached. ListView reuses row views, so otherwise the player would stay
                // in a row that comes to show another item. The index is reset first, so this runs
                // once.
                if (currentPlayIndex > -1 && (currentPlayIndex < firstVisibleItem || currentPlayIndex > lv_list.getLastVisiblePosition())) {
                    currentPlayIndex = -1;

                    apv_video.onStop();
                    hideVideo();
                }
            }
        });
        lv_list.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();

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

    /**
     * Consumes both the down and the up event of the back key but acts only on the up event, so
     * each press runs onBackPressed once.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override

    public void onBackPressed() {
        toBack();
        super.onBackPressed();
    }

    void toBack() {
        apv_video.onStop();
        finish();
    }

    /**
     * Releases the player and clears the field. This is what the null checks in onResume and
     * onStop guard against.
     */
    @Override
    protected void onDestroy() {
        if (apv_video != null) {
            apv_video.onDestroy();
            apv_video = null;
        }

        super.onDestroy();
    }


    @Click(R.id.iv_ads)
    void onIvAdsClick(View v) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        // Opens the ad's jump URL with whichever app handles ACTION_VIEW for that address.
        i.setData(Uri.parse(adsInfo.getJumpURL()));
        startActivity(i);
    }

    @Click(R.id.iv_ads_close)
    void onIvAdsCloseClick(View v) {
        // Hides the bar only for this activity instance; nothing is stored, so it returns the next
        // time the screen opens.
        ll_ads.setVisibility(View.GONE);
    }
}
