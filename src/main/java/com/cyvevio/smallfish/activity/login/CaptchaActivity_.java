/*
 * Subclass that carries out CaptchaActivity's annotated setup. It creates the sysUserInfo
 * preferences, copies the phone extra, binds bcv_code, tv_title and the tv_resend click, then
 * calls initBase and initView. Each setContentView overload notifies the OnViewChangedNotifier,
 * which calls onViewChanged here; that call drives the binding. IntentBuilder_ builds intents
 * aimed at this class and starts them from a context, a framework fragment or a support fragment.
 */
package com.cyvevio.smallfish.activity.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.BoxCaptchaView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CaptchaActivity_ extends CaptchaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Key read by injectExtras_; IntentBuilder_.phone writes the same literal.
     */
    public static final String PHONE_EXTRA = "phone";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * The own notifier is current while init_ and super.onCreate run, so the registration in init_
     * lands on it; the previous notifier is then put back. The layout is set last, which triggers
     * onViewChanged and therefore the first code request in initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_captcha);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    /**
     * The preferences and the phone extra must be set before onViewChanged runs, because initView
     * uses phone right away.
     */
    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every overload binds views again after the layout changes, so calling setContentView again
     * also repeats initView and its code request.
     */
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

    /**
     * A view id missing from the layout leaves that field null. The resend listener is attached
     * only when tv_resend exists. initBase runs before initView.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        bcv_code = ((BoxCaptchaView) hasViews.internalFindViewById(R.id.bcv_code));
        tv_title = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        View view_tv_resend = hasViews.internalFindViewById(R.id.tv_resend);
        if (view_tv_resend!= null) {
            view_tv_resend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onTvResendClick(view);
                }

            });
        }
        initBase();
        initView();
    }

    /**
     * phone is overwritten only when the key is present; otherwise it keeps its earlier value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PHONE_EXTRA)) {
                phone = extras_.getString(PHONE_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again so phone follows an intent set after creation.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CaptchaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CaptchaActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CaptchaActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Priority order is support fragment, then framework fragment, then an Activity context. A
         * non-Activity context falls back to startActivity, which returns no result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Writes under the key that injectExtras_ reads.
         */
        public IntentBuilder_ phone(String phone) {
            return super.extra("phone", phone);
        }

    }

}
