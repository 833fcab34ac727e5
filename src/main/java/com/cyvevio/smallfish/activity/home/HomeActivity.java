/*
 * Builds the home screen's four-tab pager and guards two of its tabs. The initView method runs
 * after the views are bound, sets up the pager, and loads the user when logged in. initViewPager
 * attaches the adapter, gives each tab a custom icon-and-text view, and keeps that view's selected
 * state in step with the tab. A page listener sends logged-out users from page 2 to the login
 * screen. Entering page 3 can require an IFAA check first, and passing it is remembered in the
 * shared preferences.
 */
package com.cyvevio.smallfish.activity.home;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.SfBaseActivity;
import com.cyvevio.smallfish.activity.login.IfaaHelper;
import com.cyvevio.smallfish.fragment.home.HomeFragment_;
import com.cyvevio.smallfish.fragment.home.MemberFragment_;
import com.cyvevio.smallfish.fragment.home.MyFragment_;
import com.cyvevio.smallfish.fragment.home.StudyingFragment_;
import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.fragment.BaseFragment;
import com.lanbedex.common.base.utils.KeyboardHelper;
import com.valmeza.etas.IfaaBaseInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * 首页
 */
@EActivity(R.layout.activity_home)
public class HomeActivity extends SfBaseActivity {

    /**
     * Preference holder read for the login-gate flags (is_auth_fingerprint, is_use_face,
     * is_use_fingerprint); the subclass assigns it in init_ before onCreate, so it is set before
     * initView runs.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * Created in initViewPager; both tab listeners call setSelect on it, so it must exist before
     * they fire.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @ViewById(R.id.container)
    ViewPager mViewPager;

    @ViewById(R.id.tabs)
    TabLayout tabLayout;

    /**
     * Runs once the layout's views are bound, so mViewPager and tabLayout are non-null here; the
     * pager is built before the user load so the tabs show even when logged out.
     */
    @AfterViews
    void initView() {
        initViewPager();
        if (isLogin()) {
            // Only reached when isLogin() is true, so no user request is made for logged-out
            // sessions.
            loadUser();
        }

    }

    //获取User
    void loadUser() {
        getUserInfo().subscribe(new RestSubscriber<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    void initViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(activity, getSupportFragmentManager());

        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With 4 pages and a limit of 3, every page is within 3 of the current one, so all four
        // fragments stay alive and are not recreated when switching tabs.
        mViewPager.setOffscreenPageLimit(3);
        // Creates one tab per adapter page (getCount is 4); the adapter has no page titles, so the
        // custom views set below supply the text and icons.
        tabLayout.setupWithViewPager(mViewPager);
        // Each tab gets its own inflated view, then is selected. The loop ends with the last tab
        // selected, and the pager is moved back to page 0 further down.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(mSectionsPagerAdapter.getTabView(i));
            tab.select();
        }

        // Toggles the selected state of the tab's custom view so the selector drawables and text
        // change with the selection; hiding the keyboard stops input from an earlier page staying
        // open.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mSectionsPagerAdapter.setSelect(tab.getCustomView(), true);//改变Item的选择状态
                KeyboardHelper.init(activity).hideKeyboard();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                mSectionsPagerAdapter.setSelect(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Done before the page listener is added, so this first move to page 0 never runs the
        // login and IFAA gate below.
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 2 is the studying tab (index 2 in tabTitles). A logged-out user is snapped
                // back to page 0 without animation, and then ActivityStackManager's
                // startMultipleFinish and toLoginActivity(false) run.
                if (position == 2) {
                    if (!isLogin()) {
                        mViewPager.setCurrentItem(0, false);
                        ActivityStackManager.getInstance().startMultipleFinish();
                        ActivityStackManager.getInstance().toLoginActivity(false);
                    }
                }
                // Page 3 is the "my" tab. Once is_auth_fingerprint is true, the tab opens with no
                // further check.
                if (position == 3) {
                    if (isLogin()) {

                        //判断指纹
                        if (sysUserInfo.is_auth_fingerprint().get()) {
                            return;
                        }

                        //设置认证方式
                        if (sysUserInfo.is_use_face().get() && IfaaHelper.isSupportFace(activity.getApplicationContext())
                                && !sysUserInfo.is_use_fingerprint().get() && !IfaaHelper.isSupportFingerprint(activity.getApplicationContext())) {
                            IfaaHelper.getInstance(activity).setIfaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
                        } else if (sysUserInfo.is_use_fingerprint().get() && IfaaHelper.isSupportFingerprint(activity.getApplicationContext())) {
                            IfaaHelper.getInstance(activity).setIfaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
                        } else {
                            return;
                        }

                        // Only a REGISTERED status leads to authentication; any other result
                        // leaves the user on page 3 unchecked. The pager is moved to page 0 first,
                        // so the tab's content is hidden while authenticating.
                        IfaaHelper.getInstance(activity).checkStatus(new IfaaHelper.IfaaCallback() {
                            @Override
                            public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                                if (result == IfaaHelper.IFAAResult.REGISTERED) {
                                    mViewPager.setCurrentItem(0, false);
                                    //认证
                                    IfaaHelper.getInstance(activity).auth(new IfaaHelper.IfaaCallback() {
                                        @Override
                                        public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {
                                            if (result == IfaaHelper.IFAAResult.AUTHENTICATION_SUCCESS) {//认证成功
                                                // The flag is stored before returning to page 3, so
                                                // the re-entry into onPageSelected takes the early
                                                // return above instead of authenticating again.
                                                sysUserInfo.is_auth_fingerprint().put(true);
                                                mViewPager.setCurrentItem(3, false);
                                            } else if (result == IfaaHelper.IFAAResult.RESULT_FALLBACK) {//切换账户
                                                // The fallback result clears all stored preferences,
                                                // unregisters the IFAA binding, and sends the user
                                                // to the login screen.
                                                sysUserInfo.clear();
                                                //注销
                                                IfaaHelper.getInstance(activity).unRegister(new IfaaHelper.IfaaCallback() {
                                                    @Override
                                                    public void onCallback(IfaaHelper.IFAAResult result, String title, String msg) {

                                                    }
                                                });
                                                ActivityStackManager.getInstance().startMultipleFinish();
                                                ActivityStackManager.getInstance().toLoginActivity(false);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }


    /**
     * Holds three parallel arrays indexed by page position. getCount uses tabTitles.length, so
     * tabTitles, imageResId and fragments must stay the same length and in the same order.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        private int[] tabTitles = {
                R.string.activity_home_tab_home,
                R.string.activity_home_tab_member,
                R.string.activity_home_tab_studying,
                R.string.activity_home_tab_my
        };


        private int[] imageResId = {
                R.drawable.sf_nav_home_selector,
                R.drawable.sf_nav_member_selector,
                R.drawable.sf_nav_studying_selector,
                R.drawable.sf_nav_my_selector
        };

        /**
         * All four fragments are built when the adapter is constructed, and getItem always hands
         * back these same instances.
         */
        private BaseFragment[] fragments = new BaseFragment[]{
                HomeFragment_.builder().build(),
                MemberFragment_.builder().build(),
                StudyingFragment_.builder().build(),
                MyFragment_.builder().build()
        };


        public SectionsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }


        /**
         * Expects a view from getTabView, which holds tv_text and iv_icon; the selected flag picks
         * the state in the selector drawables of imageResId.
         */
        public void setSelect(View view, boolean selected) {
            ((TextView) view.findViewById(R.id.tv_text)).setSelected(selected);
            ((ImageView) view.findViewById(R.id.iv_icon)).setSelected(selected);
        }


        public View getTabView(int position) {
            // Inflated without a parent; setCustomView in initViewPager is what attaches it to the
            // tab.
            View view = LayoutInflater.from(context).inflate(R.layout.tab_home_view, null);
            ((TextView) view.findViewById(R.id.tv_text)).setText(tabTitles[position]);
            ((BGABadgeImageView) view.findViewById(R.id.iv_icon)).setImageResource(imageResId[position]);
            return view;
        }

    }
}
