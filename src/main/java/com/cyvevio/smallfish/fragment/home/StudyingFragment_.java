/*
 * Subclass of StudyingFragment that binds its views and state with AndroidAnnotations. onCreate
 * swaps in this fragment's own notifier while init_ creates the SysUserInfo_ holder and registers
 * the fragment as a view listener. onCreateView inflates fragment_studying only when the
 * superclass returns no view. onViewCreated then fires onViewChanged, which looks up the toolbar,
 * title, refresh layout and list, hooks up the tv_edit click, and calls initBase and initView.
 * onDestroyView clears the view references, and instances are made through builder().
 */
package com.cyvevio.smallfish.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudyingFragment_
    extends StudyingFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap sends the registration in init_ to this fragment's notifier, and restoring the
        // old one keeps outer registrations apart; init_ runs first, so sysUserInfo is set before
        // the superclass onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so every lookup then comes back
        // null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the superclass wins; attachToRoot is false because the fragment manager adds
        // the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(com.cyvevio.smallfish.R.layout.fragment_studying, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbar_title = null;
        srl_list = null;
        lv_list = null;
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StudyingFragment_.FragmentBuilder_ builder() {
        return new StudyingFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(com.cyvevio.smallfish.R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(com.cyvevio.smallfish.R.id.toolbar_title));
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(com.cyvevio.smallfish.R.id.srl_list));
        lv_list = ((ListView) hasViews.internalFindViewById(com.cyvevio.smallfish.R.id.lv_list));
        View view_tv_edit = hasViews.internalFindViewById(com.cyvevio.smallfish.R.id.tv_edit);
        // A layout without tv_edit simply gets no click handler instead of failing.
        if (view_tv_edit!= null) {
            view_tv_edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StudyingFragment_.this.onTvEditClick(view);
                }

            }
            );
        }
        // Runs after all four fields are bound, so initBase and initView can use them.
        initBase();
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StudyingFragment_.FragmentBuilder_, StudyingFragment>
    {


        @Override
        public StudyingFragment build() {
            StudyingFragment_ fragment_ = new StudyingFragment_();
            // The arguments collected by FragmentBuilder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
