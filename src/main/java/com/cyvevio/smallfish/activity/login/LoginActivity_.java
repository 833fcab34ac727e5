/*
 * Subclass that wires LoginActivity to the activity_login layout. onCreate registers it with a
 * notifier while the superclass is created. The later setContentView then notifies it, so
 * onViewChanged binds the toolbar, the title and the phone field, attaches click listeners for the
 * next, WeChat, QQ and Weibo buttons, and runs initBase and initView. onActivityResult forwards
 * request code 1000 to onSocietyLoginResult. The static intent methods return a builder that
 * starts the screen from a context or either kind of fragment; it has no extras to set.
 */
package com.cyvevio.smallfish.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate, so the registration in
        // init_ lands on this instance's notifier. The previous notifier is restored before the
        // layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the restore fires onViewChanged through the overridden
        // setContentView.
        setContentView(R.layout.activity_login);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type fails only where the caller uses it.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Only the listener is registered; this screen reads no intent extras.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every overload notifies after the content changes, so the views and listeners are bound
        // again whichever form is called.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        toolbar_title = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        et_phone = (EditText) hasViews.internalFindViewById(R.id.et_phone);
        View view_btn_next = hasViews.internalFindViewById(R.id.btn_next);
        // Each listener is attached only when its view exists in the layout; a missing button is
        // skipped and no error is raised.
        if (view_btn_next != null) {
            view_btn_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onBtnNextClick(view);
                }
            });
        }
        View view_iv_wechat = hasViews.internalFindViewById(R.id.iv_wechat);
        if (view_iv_wechat != null) {
            view_iv_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onIvWechatClick(view);
                }
            });
        }
        View view_iv_qq = hasViews.internalFindViewById(R.id.iv_qq);
        if (view_iv_qq != null) {
            view_iv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onIvQqClick(view);
                }
            });
        }
        View view_iv_weibo = hasViews.internalFindViewById(R.id.iv_weibo);
        if (view_iv_weibo != null) {
            view_iv_weibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onIvWeiboClick(view);
                }
            });
        }
        // These run last, once every field and listener is in place, so initView can use toolbar
        // and toolbar_title.
        initBase();
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the base class sees every result. Then only 1000, the value of
        // REQUEST_SOCIETY_LOGIN, is forwarded, and other request codes are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                LoginActivity_.this.onSocietyLoginResult(resultCode, data);
                break;
        }
    }

    /**
     * Fluent builder for starting LoginActivity_; start or startForResult launches it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), LoginActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned starter wraps the same context that the intent was started from.
            return new PostActivityStarter(context);
        }
    }
}
