/*
 * Wires MemberFragment to its layout, views and preferences. onCreate installs a private notifier
 * while init_ creates the preference holder and registers this fragment on it, then restores the
 * previous notifier. onCreateView keeps the view returned by super or inflates fragment_member.
 * onViewCreated then fires the notifier, which calls onViewChanged to look up the views, attach
 * the click handlers and run initBase and initView in that order. onDestroyView clears every view
 * reference.
 */
package com.cyvevio.smallfish.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.widget.view.CheckableLinearLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberFragment_ extends MemberFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Only listeners registered while this is the current notifier, here this fragment, are told
     * when the view is ready.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps registrations made elsewhere from landing on this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups then find
        // nothing.
        return (contentView_ == null)?null:((T)contentView_.findViewById(id));
    }

    public static MemberFragment_.FragmentBuilder_ builder() {
        return new MemberFragment_.FragmentBuilder_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating is the fallback when super supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_member, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view hierarchy go once the view is destroyed, and
        // later lookups return null.
        contentView_ = null;
        toolbar = null;
        toolbar_title = null;
        srl_list = null;
        lv_list = null;
        cll_all_course = null;
        cll_sorting = null;
        tv_all_course = null;
        tv_sorting = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Created in onCreate, before any view exists, so the token is available when getList
        // first runs.
        sysUserInfo = new SysUserInfo_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MemberFragment_.FragmentBuilder_, MemberFragment> {


        @Override
        public MemberFragment build() {
            MemberFragment_ fragment_ = new MemberFragment_();
            // Arguments gathered by the builder are handed to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
        lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
        cll_all_course = ((CheckableLinearLayout) hasViews.internalFindViewById(R.id.cll_all_course));
        cll_sorting = ((CheckableLinearLayout) hasViews.internalFindViewById(R.id.cll_sorting));
        tv_all_course = ((TextView) hasViews.internalFindViewById(R.id.tv_all_course));
        tv_sorting = ((TextView) hasViews.internalFindViewById(R.id.tv_sorting));
        View view_iv_search = hasViews.internalFindViewById(R.id.iv_search);
        // Each listener is attached only if its view exists in the layout.
        if (cll_all_course != null) {
            cll_all_course.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemberFragment_.this.onCllAllCourseClick(view);
                }
            });
        }
        if (cll_sorting != null) {
            cll_sorting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemberFragment_.this.onCllSortingClick(view);
                }
            });
        }
        if (view_iv_search != null) {
            view_iv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MemberFragment_.this.onIvSearchClick(view);
                }
            });
        }
        // initBase runs before initView, so the base class setup is done before MemberFragment
        // sets up its own views.
        initBase();
        initView();
    }
}
