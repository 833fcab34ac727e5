/*
 * Subclass of MyFragment that supplies the view lookups, preference object and click wiring its
 * annotations ask for. onCreate installs its own OnViewChangedNotifier so init_ can create the
 * SysUserInfo_ preferences and register this fragment as listener, then restores the prior
 * notifier. onCreateView inflates fragment_my and keeps the root in contentView_. onViewCreated
 * then fires the notifier, which calls onViewChanged to fill the view fields, attach click
 * listeners and run initBase and then initView. onDestroyView drops the view references, and
 * FragmentBuilder_ creates instances that carry arguments.
 */
package com.cyvevio.smallfish.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFragment_
    extends MyFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is static, shared state. Swapping it in first makes the registration inside
        // init_ land in this fragment's notifier, and putting the previous one back afterwards
        // leaves other components' registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView there is no root, so every lookup yields null
        // rather than throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_my only when the superclass returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and the four view fields lets the destroyed view hierarchy be
        // collected while the fragment itself lives on. It also makes internalFindViewById return
        // null until a new view is created.
        contentView_ = null;
        civ_avatar = null;
        tv_name = null;
        tv_title = null;
        iv_vip = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is usable here because a fragment's onCreate follows its attachment to the
        // activity.
        sysUserInfo = new SysUserInfo_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields and click listeners are only set by this call, so MyFragment code must
        // not touch them earlier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyFragment_   .FragmentBuilder_ builder() {
        return new MyFragment_   .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        civ_avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.civ_avatar));
        tv_name = ((TextView) hasViews.internalFindViewById(R.id.tv_name));
        tv_title = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        iv_vip = ((ImageView) hasViews.internalFindViewById(R.id.iv_vip));
        View view_ll_login = hasViews.internalFindViewById(R.id.ll_login);
        View view_ll_member_info = hasViews.internalFindViewById(R.id.ll_member_info);
        View view_ll_my_course = hasViews.internalFindViewById(R.id.ll_my_course);
        View view_ll_my_favorite = hasViews.internalFindViewById(R.id.ll_my_favorite);
        View view_ll_setting = hasViews.internalFindViewById(R.id.ll_setting);
        View view_ll_suggestion = hasViews.internalFindViewById(R.id.ll_suggestion);
        // Each listener is attached only if the layout contains that id; a missing row is skipped
        // instead of causing a NullPointerException.
        if (view_ll_login!= null) {
            view_ll_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFragment_.this.onLlLoginClick(view);
                }

            }
            );
        }
        if (view_ll_member_info!= null) {
            view_ll_member_info.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFragment_.this.onLlMemberInfoClick(view);
                }

            }
            );
        }
        if (view_ll_my_course!= null) {
            view_ll_my_course.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFragment_.this.onLlMyCourseClick(view);
                }

            }
            );
        }
        if (view_ll_my_favorite!= null) {
            view_ll_my_favorite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFragment_.this.onLlMyFavoriteClick(view);
                }

            }
            );
        }
        if (view_ll_setting!= null) {
            view_ll_setting.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFragment_.this.onLlSettingClick(view);
                }

            }
            );
        }
        if (view_ll_suggestion!= null) {
            view_ll_suggestion.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFragment_.this.onLlSuggestionClick(view);
                }

            }
            );
        }
        // Runs last so that initBase and initView see every view field already assigned.
        initBase();
        initView();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyFragment_   .FragmentBuilder_,MyFragment>
    {


        @Override
        public MyFragment build() {
            MyFragment_ fragment_ = new MyFragment_();
            // The builder's collected arguments are set before the fragment is returned, because
            // the framework requires arguments to be set before the fragment is added.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
