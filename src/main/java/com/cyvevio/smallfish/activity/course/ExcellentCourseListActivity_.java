/*
 * Subclass of ExcellentCourseListActivity that fills its annotated fields and provides a builder
 * for starting it. onCreate creates the preferences object and registers this instance as a view
 * listener. Calling setContentView then fires onViewChanged, which looks up the four views and
 * calls initBase and then initView. IntentBuilder_ starts the activity from a context, a platform
 * fragment or a support fragment.
 */
package com.cyvevio.smallfish.activity.course;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExcellentCourseListActivity_ extends ExcellentCourseListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, which holds the listeners registered while it was the
     * current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach to this instance's
        // notifier. The previous notifier is restored before any view is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This calls the override below, which notifies the listener; so onViewChanged and
        // initView run during onCreate.
        setContentView(R.layout.activity_excellent_course_list);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // T comes from the caller; the callers in onViewChanged cast the result to the expected
        // widget type.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences object exists before super.onCreate, so it is ready when initView and
        // later requests read the token.
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so setting content again re-binds
        // the views and runs initView again.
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

    public static ExcellentCourseListActivity_.IntentBuilder_ intent(Context context) {
        return new ExcellentCourseListActivity_.IntentBuilder_(context);
    }

    public static ExcellentCourseListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ExcellentCourseListActivity_.IntentBuilder_(fragment);
    }

    public static ExcellentCourseListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ExcellentCourseListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id here leaves the matching field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
        lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
        // initBase always runs before initView.
        initBase();
        initView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExcellentCourseListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ExcellentCourseListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ExcellentCourseListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of preference: support fragment, then platform fragment, then the context.
            // Only the support-fragment branch leaves out lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it starts
                        // the screen plainly and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
