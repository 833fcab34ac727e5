/*
 * Extends CoursePayActivity so that its views, pay button click, user preferences and teleplayInfo
 * extra are filled in, and offers a builder that starts it. onCreate swaps in this instance's view
 * notifier while init_ registers the activity, then restores the previous notifier and sets the
 * layout, which calls onViewChanged and, through it, initBase and initView. teleplayInfo is read
 * from the intent before super.onCreate and again on setIntent, so it is set before initData reads
 * it.
 */
package com.cyvevio.smallfish.activity.course;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.TeleplayInfo;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CoursePayActivity_ extends CoursePayActivity implements HasViews, OnViewChangedListener {

    /**
     * Fired by every setContentView overload, which makes onViewChanged bind the views after each
     * change of content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String TELEPLAY_INFO_EXTRA = "teleplayInfo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier; the displaced
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding happens here: the overload notifies onViewChangedNotifier_, which runs
        // onViewChanged and then initView.
        setContentView(R.layout.activity_course_pay);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before the views are bound, so initData can read the user name when initView
        // runs.
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (android.support.v7.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        toolbar_title = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        iv_image = (ImageView) hasViews.internalFindViewById(R.id.iv_image);
        clv_pay = (ListView) hasViews.internalFindViewById(R.id.clv_pay);
        tv_name = (TextView) hasViews.internalFindViewById(R.id.tv_name);
        tv_title = (TextView) hasViews.internalFindViewById(R.id.tv_title);
        tv_price = (TextView) hasViews.internalFindViewById(R.id.tv_price);
        tv_all_price = (TextView) hasViews.internalFindViewById(R.id.tv_all_price);
        // The click handler is attached only when the layout has this button; onBtnPayClick relies
        // on clv_pay and adapterPay, which are set up here and in initView.
        View view_btn_pay = hasViews.internalFindViewById(R.id.btn_pay);
        if (view_btn_pay!=null) {
            view_btn_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBtnPayClick(view);
                }
            });
        }
        // Runs after every field above is assigned, since initView reads them straight away.
        initBase();
        initView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TELEPLAY_INFO_EXTRA)) {
                // Stored as a Serializable by the builder below under the same key, and cast back
                // here.
                teleplayInfo = (TeleplayInfo) extras_.getSerializable(TELEPLAY_INFO_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extra for the new intent; when the key is absent, the earlier teleplayInfo
        // stays.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Each constructor sets at most one of these two fields, and the Context constructor sets
         * neither; startForResult chooses its launch path from them.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CoursePayActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), CoursePayActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CoursePayActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then Activity context; any
            // other context gets a plain startActivity, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder_ teleplayInfo(TeleplayInfo teleplayInfo) {
            // Stored under the key that injectExtras_ reads when the activity starts.
            return super.extra(TELEPLAY_INFO_EXTRA, teleplayInfo);
        }

    }

}
