/*
 * Adds view binding, preference setup, click wiring and an intent builder on top of
 * SearchActivity. In onCreate this activity's own notifier is made current, init_ creates the
 * preference object and registers this activity on it, and the previous notifier is restored once
 * super.onCreate returns. Setting the layout then fires the notifier, so onViewChanged looks up
 * the views, attaches the click handlers and finally calls initBase and initView. The views
 * therefore exist only after setContentView, and anything in super.onCreate runs before they are
 * bound.
 */
package com.cyvevio.smallfish.activity.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchActivity_ extends SearchActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this instance; it holds the listener registered in init_ and is the one
     * fired by every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, and the static
        // registerOnViewChangedListener inside init_ adds to whichever notifier is current at that
        // moment. init_ must therefore run while this activity's notifier is installed, or
        // onViewChanged would never be called.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_); init_(savedInstanceState); super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier( previousNotifier_);
        // Inflating the layout triggers notifyViewChanged and so onViewChanged, which is why
        // binding and initView run only after the super call has returned.
        setContentView(R.layout.activity_search);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; a view of another type fails with ClassCastException at the
        // cast in onViewChanged, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The preference wrapper is ready before super.onCreate and before any view-driven code
        // reads sysUserInfo.
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a second call to setContentView rebinds the fields,
        // reattaches the listeners and runs initBase and initView again.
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

    /**
     * Entry points for starting this screen from a context, a platform fragment or a support
     * fragment; each returns a new builder.
     */
    public static SearchActivity_.IntentBuilder_ intent(Context context) {
        return new SearchActivity_.IntentBuilder_(context);
    }

    public static SearchActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchActivity_.IntentBuilder_(fragment);
    }

    public static SearchActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null; a view of the wrong type throws ClassCastException
        // here.
        rv_hot = ((RecyclerView) hasViews.internalFindViewById(R.id.rv_hot));
        lv_history = ((ListView) hasViews.internalFindViewById(R.id.lv_history));
        et_text = ((EditText) hasViews.internalFindViewById(R.id.et_text));
        ll_history = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_history));
        View view_tv_search = hasViews.internalFindViewById(R.id.tv_search);
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        // The click targets are optional: if a layout lacks one, no listener is set and the
        // matching handler is never called.
        if (view_tv_search != null) {
            view_tv_search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity_.this.onTvSearchClick(view);
                }
            });
        }
        if (view_iv_back != null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchActivity_.this.onIvBackClick(view);
                }
            });
        }
        // initBase runs before initView, so initView can rely on whatever the base setup prepares.
        initBase();
        this.initView();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SearchActivity_.IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, depending on which constructor built the
         * builder; both null means the context is used directly.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SearchActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity serves as the builder's context.
            super(fragment.getActivity(), SearchActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Target order is: support fragment first, then platform fragment, then an Activity
            // context. Only these paths can deliver a result for requestCode.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {

                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so the intent
                        // is simply started and requestCode is dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
