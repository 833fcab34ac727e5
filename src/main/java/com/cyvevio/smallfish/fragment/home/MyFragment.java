/*
 * Shows the profile header of the "my" tab and sends taps on its rows to other screens. onResume
 * reads the name, VIP flag and avatar URL from the SysUserInfo_ preferences each time the fragment
 * becomes visible. When isLogin() is false it shows guest strings and the default avatar instead.
 * The course, favorite and setting rows and the login row send a guest to login through toLogin;
 * member info and suggestion open without that check.
 */
package com.cyvevio.smallfish.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.my.MemberInfoActivity_;
import com.cyvevio.smallfish.activity.my.MyCourseActivity_;
import com.cyvevio.smallfish.activity.my.MyFavoriteActivity_;
import com.cyvevio.smallfish.activity.my.SettingActivity_;
import com.cyvevio.smallfish.activity.my.SuggestionActivity_;
import com.cyvevio.smallfish.fragment.SfBaseFragment;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.widget.utils.PicassoHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_my)
public class MyFragment extends SfBaseFragment {

    @ViewById(R.id.civ_avatar)
    CircleImageView civ_avatar;

    @ViewById
    TextView tv_name;

    @ViewById
    TextView tv_title;

    @ViewById
    ImageView iv_vip;

    @Pref
    SysUserInfo_ sysUserInfo;


    @AfterViews
    void initView() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not once, so the header reflects a login or logout done in another
        // screen.
        if (isLogin()) {
            tv_name.setText(sysUserInfo.u_name().get());
            tv_title.setText(R.string.fragment_my_title_8);
            // Only a stored value of exactly 1 shows the VIP badge; any other value hides it with
            // GONE, so it takes no space in the layout.
            iv_vip.setVisibility(sysUserInfo.u_vip_auth().get() == 1 ? View.VISIBLE : View.GONE);
            PicassoHelper.Builder(activity)
                    .load(sysUserInfo.u_image_url().get())
                    .defaultImage(R.drawable.sf_my_avatar)
                    .into(civ_avatar);
        } else {
            tv_name.setText(R.string.fragment_my_title_7);
            tv_title.setText(R.string.fragment_my_title_6);
            iv_vip.setVisibility(View.GONE);
            // Resets the avatar explicitly, because a picture loaded for a previous user would
            // otherwise stay in the view after logout.
            civ_avatar.setImageResource(R.drawable.sf_my_avatar);
        }
    }

    @Click(R.id.ll_login)
    void onLlLoginClick(View view) {
        // A logged-in user tapping the header row gets no action.
        if (!isLogin()) {
            toLogin();
        }
    }

    @Click(R.id.ll_member_info)
    void onLlMemberInfoClick(View view) {
        MemberInfoActivity_.intent(activity).start();
    }

    @Click(R.id.ll_my_course)
    void onLlMyCourseClick(View view) {
        if (isLogin()) {
            MyCourseActivity_.intent(activity).start();
        } else {
            toLogin();
        }

    }

    @Click(R.id.ll_my_favorite)
    void onLlMyFavoriteClick(View view) {
        if (isLogin()) {
            MyFavoriteActivity_.intent(activity).start();
        } else {
            toLogin();
        }
    }

    @Click(R.id.ll_setting)
    void onLlSettingClick(View view) {
        if (isLogin()) {
            SettingActivity_.intent(activity).start();
        } else {
            toLogin();
        }
    }

    /**
     * Shared by the guarded handlers so each reaches login the same way: ActivityStackManager's
     * startMultipleFinish runs before toLoginActivity is called with false.
     */
    void toLogin() {
        ActivityStackManager.getInstance().startMultipleFinish();
        ActivityStackManager.getInstance().toLoginActivity(false);
    }

    @Click(R.id.ll_suggestion)
    void onLlSuggestionClick(View view) {
        SuggestionActivity_.intent(activity).start();
    }

}
