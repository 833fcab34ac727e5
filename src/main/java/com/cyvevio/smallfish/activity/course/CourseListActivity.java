/*
 * Shows a tabbed pager of course lists for the channel id pk_id, with title_name in the toolbar
 * and a search menu item. initView sets up the toolbar and calls getTab, which fetches the
 * channel's categories with the stored token. When that request completes, the pager adapter is
 * attached and the tab strip is tied to it. Each tab's page is a CourseListFragment_ for that
 * category's id, titled with the category name.
 */
package com.cyvevio.smallfish.activity.course;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.home.SearchActivity_;
import com.cyvevio.smallfish.fragment.course.CourseListFragment_;
import com.cyvevio.smallfish.net.jsonbean.ChannelCategoryInfo;
import com.cyvevio.smallfish.net.jsonbean.ChannelCategoryItemInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_course_list)
@OptionsMenu(R.menu.menu_member)
public class CourseListActivity extends BaseActivity {

    @Pref
    SysUserInfo_ sysUserInfo;
    @Extra
    String title_name;
    @Extra
    String pk_id;
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;

    @ViewById(R.id.tabs)
    TabLayout tabLayout;
    @ViewById(R.id.container)
    ViewPager mViewPager;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Starts empty so the adapter would report zero pages until the response replaces this list;
     * getItem, getCount and getPageTitle all read it.
     */
    List<ChannelCategoryItemInfo> tabTitles = new ArrayList<>();

    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(title_name);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        getTab();
    }

    void getTab() {
        Map<String, String> map = new HashMap<>();
        // The channel id is sent as ct_pk_id; an unset token is passed as null.
        map.put("ct_pk_id", pk_id);
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .channelCategory(sysUserInfo.token().getOr(null), map)
                .compose(ObservableHelper.<ChannelCategoryInfo>startReading())
                .compose(ObservableHelper2.<ChannelCategoryInfo>checkResult())
                .compose(ObservableHelper.<ChannelCategoryInfo>toMainThread())
                .subscribe(new RestSubscriber<ChannelCategoryInfo>() {
                    @Override
                    public void onNext(ChannelCategoryInfo channelCategoryInfo) {
                        // The list is replaced, not merged, so the tabs reflect only the latest
                        // response.
                        tabTitles = channelCategoryInfo.getChannelCategory();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only a toast is shown here; the pager is set up solely from onComplete.
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) t).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Building the adapter only after the data arrives means getCount is first
                        // read with the filled list.
                        initViewPager();
                    }
                });
    }

    void initViewPager() {
        // The support fragment manager is used because the pages are support fragments.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // setupWithViewPager creates one tab per page and labels it from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    @OptionsItem(R.id.sf_search)
    void onMenuSearchClick() {
        // Opens the search screen with no extras.
        SearchActivity_.intent(activity).start();
    }

    /**
     * An inner, non-static class so it can read the activity's tabTitles directly.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position
            // and reuses that fragment afterwards.
            return CourseListFragment_.builder().pk_id(tabTitles.get(position).getCc_pk_id()).build();
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position).getCc_name();
        }
    }
}
