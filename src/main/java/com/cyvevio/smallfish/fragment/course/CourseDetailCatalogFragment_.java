/*
 * Subclass that connects CourseDetailCatalogFragment to its layout, arguments and preferences.
 * onCreate registers it as a view listener and reads t_pk_id from the arguments, and onCreateView
 * inflates the layout when the parent returns none. onViewCreated then fires onViewChanged, which
 * looks up each view field before calling initBase and initView. onDestroyView clears those
 * references, and FragmentBuilder_ builds instances with t_pk_id stored under the same key that
 * injectFragmentArguments_ reads.
 */
package com.cyvevio.smallfish.fragment.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.widget.view.CompleteListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseDetailCatalogFragment_ extends CourseDetailCatalogFragment
    implements HasViews, OnViewChangedListener
{

    public final static String T_PK_ID_ARG = "t_pk_id";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's own notifier while init_ runs so that the listener registration
        // lands on onViewChangedNotifier_, then restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no content view, so lookups return
        // null instead of failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view when it supplies one; otherwise it inflates the course catalog
        // layout without attaching it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_course_detail_catalog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView, so the bus is unregistered first; dropping the
        // references lets the old view tree be freed.
        contentView_ = null;
        tv_course_name = null;
        tv_course_time = null;
        tv_study_num = null;
        tv_new_price = null;
        tv_old_price = null;
        tv_discount = null;
        rb_score = null;
        clv_list = null;
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the registered listener, which is this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv_course_name = ((TextView) hasViews.internalFindViewById(R.id.tv_course_name));
        tv_course_time = ((TextView) hasViews.internalFindViewById(R.id.tv_course_time));
        tv_study_num = ((TextView) hasViews.internalFindViewById(R.id.tv_study_num));
        tv_new_price = ((TextView) hasViews.internalFindViewById(R.id.tv_new_price));
        tv_old_price = ((TextView) hasViews.internalFindViewById(R.id.tv_old_price));
        tv_discount = ((TextView) hasViews.internalFindViewById(R.id.tv_discount));
        rb_score = ((RatingBar) hasViews.internalFindViewById(R.id.rb_score));
        clv_list = ((CompleteListView) hasViews.internalFindViewById(R.id.clv_list));
        // The fields are assigned before initView because initView uses tv_old_price and clv_list
        // straight away.
        initBase();
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves t_pk_id null, and getList then puts null in its request
        // map.
        if (args_!= null) {
            if (args_.containsKey(T_PK_ID_ARG)) {
                t_pk_id = args_.getString(T_PK_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CourseDetailCatalogFragment>
    {


        @Override
        public CourseDetailCatalogFragment build() {
            CourseDetailCatalogFragment_ fragment_ = new CourseDetailCatalogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Uses the key that T_PK_ID_ARG reads back, so a value set here reaches the fragment's
         * field in onCreate.
         */
        public FragmentBuilder_ t_pk_id(String t_pk_id) {
            args.putString("t_pk_id", t_pk_id);
            return this;
        }

    }

}
