/*
 * Subclass that carries out BindingActivity's annotated setup. It creates the sysUserInfo
 * preferences, copies the societyJson extra from the intent, binds the views and the submit click,
 * then calls initBase and initView. Binding is driven by setContentView: each overload tells the
 * OnViewChangedNotifier, which calls back onViewChanged on this activity. IntentBuilder_ builds
 * intents aimed at this class and starts them from a context, a framework fragment or a support
 * fragment.
 */
package com.cyvevio.smallfish.activity.login;

import android.app.Activity;
import android.app.Fragment;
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
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.widget.view.VerificationCodeView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BindingActivity_ extends BindingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Intent key read by injectExtras_; IntentBuilder_.societyJson writes the same literal, so the
     * two must stay equal.
     */
    public static final String SOCIETY_JSON_EXTRA = "societyJson";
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
     * This activity's notifier is made the current one while init_ and super.onCreate run, so the
     * listener registered in init_ attaches to it; the previous notifier is put back afterwards.
     * setContentView comes last, so views are bound only after the base onCreate has finished.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_binding);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T)(findViewById(id)));
    }

    /**
     * Order matters here. The preference object and the extras must be ready before setContentView
     * triggers onViewChanged, because initView and later requests read them.
     */
    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each setContentView overload fires onViewChanged after the layout is set. Replacing the
     * content view therefore binds the fields again and calls initView again.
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
     * Looks up each field by its id; an id missing from the layout leaves that field null. The
     * submit listener is attached only when the button exists. initBase runs before initView.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        vcv = ((VerificationCodeView) hasViews.internalFindViewById(R.id.vcv));
        et_phone = ((EditText) hasViews.internalFindViewById(R.id.et_phone));
        View view_btn_submit = hasViews.internalFindViewById(R.id.btn_submit);
        if (view_btn_submit!= null) {
            view_btn_submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onBtnSubmitClick(view);
                }

            });
        }
        initBase();
        initView();
    }

    /**
     * societyJson changes only when the extras contain the key; otherwise it keeps its previous
     * value.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SOCIETY_JSON_EXTRA)) {
                societyJson = extras_.getString(SOCIETY_JSON_EXTRA);
            }
        }
    }

    /**
     * Reads the extras again, so societyJson follows an intent set after the activity was created.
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
            super(context, BindingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), BindingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BindingActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in priority order: support fragment, then framework fragment, then an
         * Activity context. A plain Context cannot return a result, so it falls back to
         * startActivity and the requestCode is not used.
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
         * Stores the value under the same key that injectExtras_ reads.
         */
        public IntentBuilder_ societyJson(String societyJson) {
            return super.extra("societyJson", societyJson);
        }

    }

}
