/*
 * Extends CourseDetailActivity to fill its fields from the launching intent and the layout, and
 * offers a builder for starting it. onCreate makes this instance's notifier current, creates the
 * preference helper, registers for view callbacks and copies the pk_id and play_time extras, all
 * before the parent's onCreate runs. Setting the layout then fires onViewChanged, which looks up
 * the pager, tabs, player, pay and share views, attaches the click handlers and finally calls
 * initBase and initView. Extras are copied again whenever setIntent is called, and results for
 * request 1000 are forwarded to onRequestFullscreenResult.
 */
package com.cyvevio.smallfish.activity.course;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseDetailActivity_ extends CourseDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent extra keys; the builder's setters and injectExtras_ use the same constants, so a
     * value put by one is found by the other.
     */
    public static final String PK_ID_EXTRA = "pk_id";
    public static final String PLAY_TIME_EXTRA = "play_time";
    /**
     * Collects the listeners registered while it is the current notifier and calls them once a
     * content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is made current before init_ so that the
        // registerOnViewChangedListener call there lands on it; the previous notifier is put back
        // once the parent's onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so pk_id, play_time and sysUserInfo are already assigned when
        // onViewChanged calls initView.
        setContentView(R.layout.activity_course_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups go to the activity's own view hierarchy, so they return null until a content
        // view is set.
        return(findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies only after the parent has installed the view, so
        // onViewChanged sees the new hierarchy; a second call rebinds the fields and runs initBase
        // and initView again.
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

    public static CourseDetailActivity_.IntentBuilder_ intent(Context context) {
        return new CourseDetailActivity_.IntentBuilder_(context);
    }

    public static CourseDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CourseDetailActivity_.IntentBuilder_(fragment);
    }

    public static CourseDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new CourseDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field bound here is null when the layout lacks its id; the click wiring below checks
        // each view before attaching a listener.
        mViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.container));
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        apv_video = ((AliyunVodPlayerView) hasViews.internalFindViewById(R.id.apv_video));
        btn_pay = ((Button) hasViews.internalFindViewById(R.id.btn_pay));
        iv_share = ((ImageView) hasViews.internalFindViewById(R.id.iv_share));
        {
            View view = hasViews.internalFindViewById(R.id.iv_back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onIvBackClick(view);
                    }

                }
                );
            }
        }
        if (btn_pay!= null) {
            btn_pay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onBtnPayClick(view);
                }

            }
            );
        }
        if (iv_share!= null) {
            iv_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onIvShareClick(view);
                }

            }
            );
        }
        // initBase and initView run only after every field and click handler is bound, so they can
        // use them.
        initBase();
        initView();
    }

    private void injectExtras_() {
        // A key missing from the intent leaves its field untouched, so a launch without play_time
        // keeps the field's current value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PK_ID_EXTRA)) {
                pk_id = extras_.getString(PK_ID_EXTRA);
            }
            if (extras_.containsKey(PLAY_TIME_EXTRA)) {
                // play_time is read with getSerializable and cast to Integer, so it must have been
                // stored as an Integer; any other type fails this cast.
                play_time = ((Integer) extras_.getSerializable(PLAY_TIME_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading extras here lets a new intent handed to setIntent replace pk_id and
        // play_time, though the views are not rebuilt.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent sees the result first; only request code 1000 is forwarded, other codes are
        // ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the fullscreen request
            case  1000 :
                onRequestFullscreenResult(resultCode, ((Intent)(data)));
                break;
        }
    }

    /**
     * Fluent builder for the launch intent; pk_id and play_time add extras and the inherited start
     * methods launch the activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CourseDetailActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CourseDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the Context, so the fragment must be attached to an activity
            // when the builder is created.
            super(fragment.getActivity(), CourseDetailActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), CourseDetailActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The launch source is picked in order: support fragment, platform fragment, Activity
            // context; a plain Context cannot receive a result, so it just starts the activity and
            // requestCode is dropped.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public CourseDetailActivity_.IntentBuilder_ pk_id(String pk_id) {
            // Returns this builder cast back to its own type so extra setters can be chained.
            return ((CourseDetailActivity_.IntentBuilder_) super.extra(PK_ID_EXTRA, pk_id));
        }

        public CourseDetailActivity_.IntentBuilder_ play_time(Integer play_time) {
            return ((CourseDetailActivity_.IntentBuilder_) super.extra(PLAY_TIME_EXTRA, play_time));
        }

    }

}
