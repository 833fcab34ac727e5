/*
 * Activity subclass that is the one actually launched for the feedback screen. onCreate creates
 * the preference holder and registers this instance for view changes, then runs super.onCreate and
 * sets the layout. Setting the layout fires onViewChanged, which looks up the views, binds the two
 * click handlers and then runs initBase and initView. IntentBuilder_ starts this class from a
 * Context, a framework Fragment or a support Fragment.
 */
package com.cyvevio.smallfish.activity.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SuggestionActivity_ extends SuggestionActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity. Each setContentView overload fires it, so the view lookups
     * run again whenever the content is replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is kept and restored after super.onCreate. That way the
        // registration done in init_ lands on this activity's notifier, and whatever was installed
        // before is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the notifier is restored triggers onViewChanged through the
        // overridden setContentView below.
        setContentView(R.layout.activity_suggestion);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * The preference holder is created before super.onCreate and before any view setup, so
     * sysUserInfo is ready when doSubmit reads the token.
     */
    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views missing from the layout come back null. The fields are assigned anyway, but click
        // listeners are attached only to views that exist.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        et_name = ((EditText) hasViews.internalFindViewById(R.id.et_name));
        et_phone = ((EditText) hasViews.internalFindViewById(R.id.et_phone));
        et_content = ((EditText) hasViews.internalFindViewById(R.id.et_content));
        View view_btn_submit = hasViews.internalFindViewById(R.id.btn_submit);
        View view_tv_call = hasViews.internalFindViewById(R.id.tv_call);
        if (view_btn_submit != null) {
            view_btn_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SuggestionActivity_.this.onBtnSubmitClick(view);
                }
            });
        }
        if (view_tv_call != null) {
            view_tv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SuggestionActivity_.this.onTvCallClick(view);
                }
            });
        }
        // initBase from the base class runs before initView, and both run only after every field
        // above has been assigned.
        initBase();
        initView();
    }

    /**
     * Builds the launch Intent and remembers which kind of caller created it, so startForResult
     * can start the activity from that same caller.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<SuggestionActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SuggestionActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The Intent is built on the fragment's host activity, so the fragment must be
            // attached when the builder is created.
            super(fragment.getActivity(), SuggestionActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SuggestionActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Caller precedence is support fragment, then framework fragment, then an Activity
            // context. A plain Context cannot receive a result, so it falls back to startActivity
            // and the request code goes unused.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

    }

}
