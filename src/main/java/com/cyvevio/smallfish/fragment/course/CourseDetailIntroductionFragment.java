/*
 * Shows a course's details, teacher and introduction, and lets a signed-in user toggle the course
 * as a favorite. Once the views exist, initView registers on RxBus for TeleplayInfo, and each
 * event refills every field through initData, including the favorite icon and its tag. A tap on
 * the icon checks sign-in, and then doFavorite sends the add or remove request for t_pk_id; on
 * completion it sets the icon and tag to the new state. The bus subscription is dropped in
 * onDestroyView.
 */
package com.cyvevio.smallfish.fragment.course;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.fragment.SfBaseFragment;
import com.cyvevio.smallfish.net.jsonbean.TeleplayInfo;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.rxbus.RxBus;
import com.lanbedex.common.net.ConstUrls;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.widget.utils.PicassoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_course_detail_introduction)
public class CourseDetailIntroductionFragment extends SfBaseFragment {
    @ViewById(R.id.civ_avatar)
    CircleImageView civ_avatar;
    @ViewById
    ImageView iv_favorite;
    @ViewById
    TextView tv_name;
    @ViewById
    TextView tv_content;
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
    TextView tv_intro_title_1;
    @ViewById
    TextView tv_intro_title_2;
    @ViewById
    TextView tv_intro_content_1;
    @ViewById
    TextView tv_intro_content_2;
    @ViewById
    RatingBar rb_score;

    @Pref
    SysUserInfo_ sysUserInfo;

    @FragmentArg
    String t_pk_id;

    /**
     * Kept so onDestroyView can unregister it.
     */
    Disposable teleplayBus;

    @AfterViews
    void initView() {
        tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        // Nothing is shown until a TeleplayInfo is posted on the bus; this fragment makes no
        // details request of its own.
        teleplayBus = RxBus.getInstance().register(TeleplayInfo.class, new Consumer<TeleplayInfo>() {
            @Override
            public void accept(TeleplayInfo teleplayInfo) throws Exception {
                initData(teleplayInfo);
            }
        });
    }

    void initData(TeleplayInfo teleplayInfo) {
        tv_course_name.setText(teleplayInfo.getT_name());
        // intValue drops the fraction, so a score of 3.5 shows as 3 stars.
        rb_score.setRating(teleplayInfo.getT_score().intValue());
        tv_course_time.setText(getString(R.string.activity_course_detail_title_3, teleplayInfo.getT_video_count()));
        tv_study_num.setText(getString(R.string.activity_course_detail_title_4, teleplayInfo.getT_browse_number()));

        // The tag mirrors the icon, "1" for favorite and "0" otherwise, so the click handler reads
        // the state from the view rather than from a field.
        if (teleplayInfo.getIs_collect().equals("1")) {
            iv_favorite.setImageResource(R.drawable.sf_course_favorite_on);
            iv_favorite.setTag("1");
        } else {
            iv_favorite.setImageResource(R.drawable.sf_course_favorite_off);
            iv_favorite.setTag("0");
        }

        tv_old_price.setText(getString(R.string.activity_my_course_title_4, teleplayInfo.getT_original_price()));
        tv_new_price.setText(teleplayInfo.getT_selling_price());
        tv_discount.setText(getString(R.string.activity_course_detail_title_5, teleplayInfo.getT_discount()));
        // The teacher picture path is appended to ConstUrls.SERVER_ROOT, and sf_my_avatar is the
        // default image.
        PicassoHelper.Builder(activity)
                .load(ConstUrls.SERVER_ROOT + teleplayInfo.getT_teacher_pic())
                .defaultImage(R.drawable.sf_my_avatar).into(civ_avatar);
        tv_name.setText(teleplayInfo.getT_teacher());
        tv_content.setText(teleplayInfo.getT_teacher_intro());

        tv_intro_title_1.setText(teleplayInfo.getT_title_intro_one());
        tv_intro_title_2.setText(teleplayInfo.getT_title_into_two());
        tv_intro_content_1.setText(teleplayInfo.getT_intro_one());
        tv_intro_content_2.setText(teleplayInfo.getT_intro_two());

    }

    /**
     * Unregisters after super.onDestroyView so later TeleplayInfo events do not try to fill views
     * that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.getInstance().unRegister(teleplayBus);
    }

    @Click(R.id.iv_favorite)
    void onIvFavoriteClick(View v) {
        // When signed out, the tap goes to the stack manager's login route instead of sending a
        // request.
        if (isLogin()) {
            // Tag "1" (favorite) sends type "2", and anything else sends "1"; the icon changes
            // only after the request completes.
            if (iv_favorite.getTag().toString().equals("1")) {
                doFavorite("2");
            } else {
                doFavorite("1");
            }
        } else {
            ActivityStackManager.getInstance().startMultipleFinish();
            ActivityStackManager.getInstance().toLoginActivity(false);
        }
    }

    /**
     * type is final because the observer reads it later to pick the icon: "1" turns the icon on,
     * and any other value turns it off.
     */
    void doFavorite(final String type) {
        Map<String, String> map = new HashMap<>();
        map.put("t_pk_id", t_pk_id);
        map.put("type", type);
        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .saveORdelCollect(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.startReading())
                .compose(ObservableHelper2.checkResult())
                .compose(ObservableHelper.toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {
                    @Override
                    public void onNext(UnifiedResultInfo unifiedResultInfo) {

                    }

                    // An error is ignored, and because RxJava delivers either onError or
                    // onComplete but not both, the icon and tag keep their old state.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // The views are gone if the screen closed while the request ran.
                        if (iv_favorite == null) {
                            return;
                        }
                        if (type.equals("1")) {
                            iv_favorite.setImageResource(R.drawable.sf_course_favorite_on);
                            iv_favorite.setTag("1");
                        } else {
                            iv_favorite.setImageResource(R.drawable.sf_course_favorite_off);
                            iv_favorite.setTag("0");
                        }
                    }
                });
    }
}
