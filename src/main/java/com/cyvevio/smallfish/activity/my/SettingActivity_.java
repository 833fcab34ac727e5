/*
 * Subclass that brings SettingActivity to life. It creates the preference store, binds every view
 * field by id, attaches click listeners that call the annotated handler methods, then calls
 * initBase and initView. onCreate swaps in this activity's own view-change notifier while init_
 * registers it, so binding fires when setContentView is called. Activity results are routed by
 * request code, and IntentBuilder_ starts the screen from a context, a framework fragment or a
 * support fragment.
 */
package com.cyvevio.smallfish.activity.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingActivity_
    extends SettingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifies registered listeners after each setContentView; init_ registers this activity as
     * the listener.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped so that registerOnViewChangedListener in init_ targets
        // this instance's notifier; restoring the previous one afterwards leaves the earlier
        // notifier in place for others.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate. The overridden setContentView then triggers
        // onViewChanged, which binds the views and runs initView.
        setContentView(R.layout.activity_setting);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Preferences must exist before the views bind, because initView reads them through
        // initData.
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

    public static SettingActivity_ .IntentBuilder_ intent(Context context) {
        return new SettingActivity_ .IntentBuilder_(context);
    }

    public static SettingActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SettingActivity_ .IntentBuilder_(fragment);
    }

    public static SettingActivity_ .IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new SettingActivity_ .IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        tv_agreement = ((TextView) hasViews.internalFindViewById(R.id.tv_agreement));
        tv_secret = ((TextView) hasViews.internalFindViewById(R.id.tv_secret));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        civ_avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.civ_avatar));
        tv_nickname = ((TextView) hasViews.internalFindViewById(R.id.tv_nickname));
        tv_version = ((TextView) hasViews.internalFindViewById(R.id.tv_version));
        tv_clear_cache = ((TextView) hasViews.internalFindViewById(R.id.tv_clear_cache));
        tv_phone = ((TextView) hasViews.internalFindViewById(R.id.tv_phone));
        cb_use_fingerprint = ((CheckBox) hasViews.internalFindViewById(R.id.cb_use_fingerprint));
        cb_use_face = ((CheckBox) hasViews.internalFindViewById(R.id.cb_use_face));
        ll_use_fingerprint = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_use_fingerprint));
        ll_use_face = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_use_face));
        View view_ll_nickname = hasViews.internalFindViewById(R.id.ll_nickname);
        View view_ll_clear_cache = hasViews.internalFindViewById(R.id.ll_clear_cache);
        View view_ll_logout = hasViews.internalFindViewById(R.id.ll_logout);
        if (tv_agreement!= null) {
            tv_agreement.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onAgreementClick(view);
                }

            });
        }
        if (tv_secret!= null) {
            tv_secret.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onSecretClick(view);
                }

            });
        }
        if (civ_avatar!= null) {
            civ_avatar.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onCivAvatarClick(view);
                }

            });
        }
        if (view_ll_nickname!= null) {
            view_ll_nickname.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onLlNicknameClick(view);
                }

            });
        }
        if (view_ll_clear_cache!= null) {
            view_ll_clear_cache.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onLlClearCacheClick(view);
                }

            });
        }
        if (ll_use_fingerprint!= null) {
            ll_use_fingerprint.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onLlUseFingerprintClick(view);
                }

            });
        }
        if (ll_use_face!= null) {
            ll_use_face.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onLlUseFaceClick(view);
                }

            });
        }
        if (view_ll_logout!= null) {
            view_ll_logout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingActivity_.this.onLlLogoutClick(view);
                }

            });
        }
        initBase();
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. Codes 3 and 4 match REQUEST_IMAGE and REQUEST_NICKNAME in the parent,
        // and any other code gets no handler here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case  3 :
                onImageResult(resultCode, data);
                break;
            case  4 :
                onNicknameResult(resultCode, data);
                break;
        }
    }

    /**
     * Builds the launch intent. Keeping the fragment means a result-returning launch goes back to
     * that fragment rather than to its host activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must be attached, so that getActivity() provides the context used to
            // build the intent.
            super(fragment.getActivity(), SettingActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SettingActivity_.class);
            fragmentSupport_ = fragment;
        }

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

    }

}
