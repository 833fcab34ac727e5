/*
 * Shows a course's header figures and its list of videos, and marks which video is current. After
 * the views are bound, initView builds the list adapter first, then requests the video list for
 * t_pk_id and subscribes to TeleplayInfo events on RxBus; the adapter must exist before either of
 * these can deliver, since both touch it. A TeleplayInfo event fills the header and sets v_pk_id,
 * the id of the video to highlight. Tapping a row posts that VideoItemInfo on RxBus and moves the
 * highlight to it, and the bus subscription is dropped when the view is destroyed.
 */
package com.cyvevio.smallfish.fragment.course;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.TeleplayInfo;
import com.cyvevio.smallfish.net.jsonbean.VideoItemInfo;
import com.cyvevio.smallfish.net.jsonbean.VideoListInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.fragment.BaseFragment;
import com.lanbedex.common.base.rxbus.RxBus;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.widget.view.CompleteListView;
import com.simple.commonadapter.ListViewAdapter;
import com.simple.commonadapter.viewholders.GodViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_course_detail_catalog)
public class CourseDetailCatalogFragment extends BaseFragment {
    @ViewById
    TextView tv_course_name;
    @ViewById
    TextView tv_course_time;
    @ViewById
    TextView tv_study_num;
    @ViewById
    TextView tv_new_price;
    @ViewById
    TextView tv_old_price;
    @ViewById
    TextView tv_discount;
    @ViewById
    RatingBar rb_score;

    @ViewById(R.id.clv_list)
    CompleteListView clv_list;

    @Pref
    SysUserInfo_ sysUserInfo;

    @FragmentArg
    String t_pk_id;

    /**
     * Holds the rows shown in clv_list; it is created in initList and filled by getList.
     */
    ListViewAdapter<VideoItemInfo> adapter;

    /**
     * Kept so onDestroyView can unregister it; without that, later TeleplayInfo events would still
     * try to fill views this fragment no longer shows.
     */
    Disposable teleplayBus;

    /**
     * Id of the highlighted video; null or empty means no row is highlighted. It is set by
     * TeleplayInfo events and by row taps.
     */
    String v_pk_id;

    @AfterViews
    void initView() {
        // Strikes through the original price so it reads as the price before discount.
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // initList must run before getList and the bus registration, because both the response
        // handler and initData use adapter.
        initList();

        getList();

        teleplayBus = RxBus.getInstance().register(TeleplayInfo.class, new Consumer<TeleplayInfo>() {
            @Override
            public void accept(TeleplayInfo teleplayInfo) throws Exception {
                initData(teleplayInfo);
            }
        });
    }

    void initData(TeleplayInfo teleplayInfo) {
        tv_course_name.setText(teleplayInfo.getT_name());
        // intValue drops the fraction, so a score of 4.7 shows as 4 stars.
        rb_score.setRating(teleplayInfo.getT_score().intValue());
        tv_course_time.setText(getString(R.string.activity_course_detail_title_3, teleplayInfo.getT_video_count()));
        tv_study_num.setText(getString(R.string.activity_course_detail_title_4, teleplayInfo.getT_browse_number()));
        tv_old_price.setText(getString(R.string.activity_my_course_title_4, teleplayInfo.getT_original_price()));
        tv_new_price.setText(teleplayInfo.getT_selling_price());
        tv_discount.setText(getString(R.string.activity_course_detail_title_5, teleplayInfo.getT_discount()));
        // Refreshing the list after storing the id recolors the rows, so the video named by the
        // event shows as current.
        v_pk_id = teleplayInfo.getV_pk_id();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters after super.onDestroyView so no further TeleplayInfo updates reach the
        // views.
        RxBus.getInstance().unRegister(teleplayBus);
    }

    /**
     * Fetches the videos of course t_pk_id using the saved token, or null when none is stored, and
     * passes the response through the shared helpers before subscribing.
     */
    void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("t_pk_id", t_pk_id);
        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .getVideoList(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<VideoListInfo>() {
                    @Override
                    public void onNext(VideoListInfo videoListBean) {
                        // addItems appends, so a second call adds to the rows already shown.
                        // An error leaves the list as it was and shows its message.
                        adapter.addItems(videoListBean.getVideoList());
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

    void initList() {
        adapter = new ListViewAdapter<VideoItemInfo>(R.layout.list_item_course_catalog) {
            @Override
            protected void onBindData(GodViewHolder holder, int position, VideoItemInfo item) {

                // A row is blue only when an id is set and matches this item; every other row, and
                // every row while no id is set, is gray. Rows that share the same id would all be
                // blue.
                if (!TextUtils.isEmpty(v_pk_id) && v_pk_id.equals(item.getV_pk_id())) {
                    holder.setImageResource(R.id.iv_image, R.drawable.sf_course_detail_play_blue);
                    holder.setTextColor(R.id.tv_title,
                            getResources().getColor(R.color.color_blue));
                } else {
                    holder.setImageResource(R.id.iv_image, R.drawable.sf_course_detail_play_gray);
                    holder.setTextColor(R.id.tv_title,
                            getResources().getColor(R.color.color_333));
                }

                holder.setText(R.id.tv_title, item.getV_name());
                holder.setText(R.id.tv_time, item.getV_count_time());
            }
        };

        clv_list.setAdapter(adapter);

        clv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posting the tapped item lets other bus subscribers react to the chosen video;
                // the highlight then moves to it.
                RxBus.getInstance().post(adapter.getItem(position));
                v_pk_id = adapter.getItem(position).getV_pk_id();
                adapter.notifyDataSetChanged();

            }
        });

        adapter.notifyDataSetChanged();
    }
}
