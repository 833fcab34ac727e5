/*
 * Subclass that supplies the view lookup, click wiring and creation that HomeFragment's
 * annotations rely on. onCreate installs this fragment's own view-change notifier and registers
 * the fragment with it. onCreateView keeps the content view, and onViewCreated fires
 * onViewChanged, which assigns the annotated fields, attaches click handlers and then calls
 * initBase and initView. onDestroyView drops every view reference. FragmentBuilder_ creates
 * instances with their arguments.
 */
package com.cyvevio.smallfish.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.VpSwipeToRefresh;
import com.lanbedex.common.widget.view.CompleteGridView;
import com.lanbedex.common.widget.view.CompleteListView;
import com.daimajia.slider.library.SliderLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
        extends HomeFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in around init_ so the registration inside init_ lands on this
        // fragment's notifier. The previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the content view exists and after onDestroyView has cleared it.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_home when super returns no view. attachToRoot is false so the
            // container is not changed here.
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these avoids holding destroyed views while the fragment instance lives on.
        // onViewChanged looks them up again when a new view is created.
        contentView_ = null;
        indicate_view = null;
        cgv_button = null;
        iv_ads = null;
        clv_excellent_course = null;
        srl_list = null;
        ll_course = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences helper is built from the host activity before super.onCreate runs.
        sysUserInfo = new SysUserInfo_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the view fields are assigned and initView is called
        // only once the base class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        indicate_view = (SliderLayout) hasViews.internalFindViewById(R.id.indicate_view);
        cgv_button = (CompleteGridView) hasViews.internalFindViewById(R.id.cgv_button);
        iv_ads = (ImageView) hasViews.internalFindViewById(R.id.iv_ads);
        clv_excellent_course = (CompleteListView) hasViews.internalFindViewById(R.id.clv_excellent_course);
        srl_list = (VpSwipeToRefresh) hasViews.internalFindViewById(R.id.srl_list);
        ll_course = (LinearLayout) hasViews.internalFindViewById(R.id.ll_course);
        {
            View view = hasViews.internalFindViewById(R.id.tv_excellent_course_more);
            // A view missing from the layout is skipped instead of getting a handler.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onTvExcellentCourseMoreClick(view);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.iv_exchange);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onIvExchangeClick(view);
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.ll_search);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLlSearchClick(view);
                    }
                });
            }
        }
        if (iv_ads != null) {
            iv_ads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onIvAdsClick(view);
                }
            });
        }
        // initBase runs before initView, and both run only after every field above has been
        // assigned.
        initBase();
        initView();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, HomeFragment> {

        @Override
        public HomeFragment build() {
            // The builder returns HomeFragment_ rather than HomeFragment, so this binding code is
            // the one that runs.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
