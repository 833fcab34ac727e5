/*
 * Extends CommonSelectActivity to bind its views, click handlers and launch options, and offers a
 * builder that starts it. In onCreate the options parcelable is read from the intent extras before
 * the parent's onCreate runs. The layout is then set, and each setContentView override notifies
 * the registered listener. That listener, onViewChanged, looks up the views, attaches click
 * handlers and calls initBase, then initView. setIntent re-reads the extras, and callers launch
 * the screen through intent(...).options(...) followed by a start call.
 */
package com.lanbedex.common.widget.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.lanbedex.common.widget.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommonSelectActivity_
        extends CommonSelectActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Key under which IntentBuilder_.options stores the parcelable and injectExtras_ reads it
     * back, so both sides must use this same string.
     */
    public static final String OPTIONS_EXTRA = "COMMONSELECT_OPTION";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared static notifier is swapped for this instance's one only while init_ and the
        // parent onCreate run, so the listener registration in init_ lands on this activity's
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here still reaches onViewChanged because the overrides notify the
        // instance field directly, so views are bound and initView runs only after options were
        // injected.
        setContentView(R.layout.activity_common_select);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if an id names a view of another type, the ClassCastException surfaces
        // at the caller's assignment.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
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

    public static CommonSelectActivity_.IntentBuilder_ intent(Context context) {
        return new CommonSelectActivity_.IntentBuilder_(context);
    }

    public static CommonSelectActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CommonSelectActivity_.IntentBuilder_(fragment);
    }

    public static CommonSelectActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new CommonSelectActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views absent from the layout come back null and are assigned as such; listeners below
        // are attached only to views that were found.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
        ll_search = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_search));
        sv_search = ((SearchView) hasViews.internalFindViewById(R.id.sv_search));
        rl_all = ((RelativeLayout) hasViews.internalFindViewById(R.id.rl_all));
        cb_all = ((CheckBox) hasViews.internalFindViewById(R.id.cb_all));
        list_empty = ((LinearLayout) hasViews.internalFindViewById(R.id.list_empty));
        tv_empty_text = ((TextView) hasViews.internalFindViewById(R.id.tv_empty_text));
        // The right toolbar button is needed only to hang a click listener on, so it stays a local
        // rather than a field.
        View _view_toolbar_right_btn = hasViews.internalFindViewById(R.id.toolbar_right_btn);
        if (rl_all != null) {
            // The row and the checkbox both route to onCbAllClicked, so tapping either runs the
            // same handler.
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonSelectActivity_.this.onCbAllClicked(view);
                }
            });
        }
        if (cb_all != null) {
            cb_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonSelectActivity_.this.onCbAllClicked(view);
                }
            });
        }
        if (_view_toolbar_right_btn != null) {
            _view_toolbar_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonSelectActivity_.this.onRightBtn(view);
                }
            });
        }
        {
            // initBase runs before initView, and both run only after every field above has been
            // assigned.
            initBase();
            initView();
        }
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        // With no extras, or no options key, options keeps whatever value it already held.
        if (extras_ != null) {
            if (extras_.containsKey(OPTIONS_EXTRA)) {
                options = ((CommonSelectOptions) extras_.getParcelable(OPTIONS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-injecting keeps options in step with a later intent, but onViewChanged is not re-run
        // here, so views are not rebound.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<CommonSelectActivity_.IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, CommonSelectActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the builder's context, while the fragment itself
            // is kept so startForResult can launch through it.
            super(fragment.getActivity(), CommonSelectActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CommonSelectActivity_.class);
            fragmentSupport_ = fragment;
        }


        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch targets are tried in order: support fragment, platform fragment, Activity
            // context, then a plain context. Below JELLY_BEAN the platform calls taking an options
            // Bundle are not used, so lastOptions is dropped there.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so it falls
                        // back to a plain startActivity and requestCode is ignored.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent);
                        } else {
                            context.startActivity(intent, lastOptions);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public CommonSelectActivity_.IntentBuilder_ options(CommonSelectOptions options) {
            // Puts options into the builder's intent under OPTIONS_EXTRA and casts the inherited
            // return value back to this type so calls can keep chaining.
            return ((CommonSelectActivity_.IntentBuilder_) super.extra(OPTIONS_EXTRA, options));
        }

    }

}
