/*
 * Subclass that ties CourseDetailIntroductionFragment to its layout, its t_pk_id argument and its
 * preferences. onCreate registers it for view changes and reads the argument. onViewCreated then
 * makes onViewChanged look up each view, attach the favorite click handler, and call initBase and
 * initView in that order. onDestroyView clears every view field after the parent unregisters the
 * bus, which is why the favorite request's completion checks iv_favorite for null.
 * FragmentBuilder_ creates instances with t_pk_id stored under the key that is read back in
 * onCreate.
 */
package com.cyvevio.smallfish.fragment.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseDetailIntroductionFragment_ extends CourseDetailIntroductionFragment
    implements HasViews, OnViewChangedListener
{

    public final static String T_PK_ID_ARG = "t_pk_id";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's notifier is the current one, so
        // registerOnViewChangedListener adds this fragment to it; the previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, as happens before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the introduction layout, unattached, when the parent returns no
        // view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_course_detail_introduction, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields lets the old view tree be freed; a request that is still running
        // then finds iv_favorite null and skips its update.
        contentView_ = null;
        civ_avatar = null;
        iv_favorite = null;
        tv_name = null;
        tv_content = null;
        tv_course_name = null;
        tv_course_time = null;
        tv_study_num = null;
        tv_new_price = null;
        tv_old_price = null;
        tv_discount = null;
        tv_intro_title_1 = null;
        tv_intro_title_2 = null;
        tv_intro_content_1 = null;
        tv_intro_content_2 = null;
        rb_score = null;
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, the listener added in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        civ_avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.civ_avatar));
        iv_favorite = ((ImageView) hasViews.internalFindViewById(R.id.iv_favorite));
        tv_name = ((TextView) hasViews.internalFindViewById(R.id.tv_name));
        tv_content = ((TextView) hasViews.internalFindViewById(R.id.tv_content));
        tv_course_name = ((TextView) hasViews.internalFindViewById(R.id.tv_course_name));
        tv_course_time = ((TextView) hasViews.internalFindViewById(R.id.tv_course_time));
        tv_study_num = ((TextView) hasViews.internalFindViewById(R.id.tv_study_num));
        tv_new_price = ((TextView) hasViews.internalFindViewById(R.id.tv_new_price));
        tv_old_price = ((TextView) hasViews.internalFindViewById(R.id.tv_old_price));
        tv_discount = ((TextView) hasViews.internalFindViewById(R.id.tv_discount));
        tv_intro_title_1 = ((TextView) hasViews.internalFindViewById(R.id.tv_intro_title_1));
        tv_intro_title_2 = ((TextView) hasViews.internalFindViewById(R.id.tv_intro_title_2));
        tv_intro_content_1 = ((TextView) hasViews.internalFindViewById(R.id.tv_intro_content_1));
        tv_intro_content_2 = ((TextView) hasViews.internalFindViewById(R.id.tv_intro_content_2));
        rb_score = ((RatingBar) hasViews.internalFindViewById(R.id.rb_score));
        // The click handler is attached only when the layout contains iv_favorite, and it forwards
        // to onIvFavoriteClick.
        if (iv_favorite != null) {
            iv_favorite.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseDetailIntroductionFragment_.this.onIvFavoriteClick(view);
                }

            }
            );
        }
        // initView runs last so the bus registration starts only after every field is bound; an
        // event arriving earlier would hit null views.
        initBase();
        initView();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments or the key, t_pk_id stays null and doFavorite puts null in its request
        // map.
        if (args_!= null) {
            if (args_.containsKey(T_PK_ID_ARG)) {
                t_pk_id = args_.getString(T_PK_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, CourseDetailIntroductionFragment>
    {


        @Override
        public CourseDetailIntroductionFragment build() {
            CourseDetailIntroductionFragment_ fragment_ = new CourseDetailIntroductionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the value under the same key as T_PK_ID_ARG, so it reaches t_pk_id when the
         * fragment is created.
         */
        public FragmentBuilder_ t_pk_id(String t_pk_id) {
            args.putString("t_pk_id", t_pk_id);
            return this;
        }

    }

}
