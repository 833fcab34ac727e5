/*
 * Subclass of IfaaActivity that fills its annotated fields and binds its click handlers. onCreate
 * makes this instance's notifier current while init_ creates the preferences, registers for view
 * changes and reads the extras, then puts the previous notifier back and sets the layout. Each
 * setContentView call leads to onViewChanged, which looks up the views, attaches the click
 * listeners and then runs initBase and initView. IntentBuilder_ builds intents carrying the two
 * extras and starts them from a context, a platform fragment or a support fragment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.valmeza.etas.IfaaBaseInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IfaaActivity_ extends IfaaActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is the current notifier; this instance is the one
     * listener added in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaces, so registration in init_ lands on this
        // instance's notifier and the old one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate runs onViewChanged, so initView always sees
        // looked-up views and already-read extras.
        setContentView(R.layout.activity_ifaa);
    }

    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the id is not in the current layout.
        return ((T)(findViewById(id)));
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so can_pass and ifaaAuthType are set before any
        // view code uses them.
        injectExtras_();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content view repeats the view
        // lookups and runs initView again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IfaaActivity_.IntentBuilder_ intent(Context context) {
        return new IfaaActivity_.IntentBuilder_(context);
    }

    public static IfaaActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IfaaActivity_.IntentBuilder_(fragment);
    }

    public static IfaaActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new IfaaActivity_.IntentBuilder_(fragmentSupport);
    }

    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        civ_avatar = ((CircleImageView) hasViews.internalFindViewById(R.id.civ_avatar));
        iv_ifaa = ((ImageView) hasViews.internalFindViewById(R.id.iv_ifaa));
        tv_unlock = ((TextView) hasViews.internalFindViewById(R.id.tv_unlock));
        tv_register = ((TextView) hasViews.internalFindViewById(R.id.tv_register));
        tv_phone = ((TextView) hasViews.internalFindViewById(R.id.tv_phone));
        tv_pass = ((TextView) hasViews.internalFindViewById(R.id.tv_pass));
        // A view missing from the layout just gets no click listener.
        if (tv_unlock!= null) {
            tv_unlock.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    IfaaActivity_.this.onTvUnlockClick(view);
                }

            });
        }
        if (tv_register!= null) {
            tv_register.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    IfaaActivity_.this.onTvRegisterClick(view);
                }

            });
        }
        if (tv_pass!= null) {
            tv_pass.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    IfaaActivity_.this.onTvPassClick(view);
                }

            });
        }
        // initBase runs before initView, and both run only after every view field has been
        // assigned.
        initBase();
        initView();
    }

    private void injectExtras_() {
        // Only keys that are present override fields; with no bundle, can_pass stays false and
        // ifaaAuthType keeps its fingerprint default.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(CAN_PASS_EXTRA)) {
                can_pass = extras_.getBoolean(CAN_PASS_EXTRA);
            }
            if (extras_.containsKey(IFAA_AUTH_TYPE_EXTRA)) {
                // The enum travels as a Serializable, so it is cast back from getSerializable.
                ifaaAuthType = ((IfaaBaseInfo.IFAAAuthTypeEnum) extras_.getSerializable(IFAA_AUTH_TYPE_EXTRA));
            }
        }
    }

    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields are updated here; no view method is called again.
        injectExtras_();
    }

    /**
     * These keys link the builder methods below to injectExtras_.
     */
    public final static String CAN_PASS_EXTRA = "can_pass";
    public final static String IFAA_AUTH_TYPE_EXTRA = "ifaaAuthType";

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IfaaActivity_.IntentBuilder_>
    {

        /**
         * Each constructor sets at most one of these two fields, and neither is set when the
         * builder is built from a context.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IfaaActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, while the fragment itself is kept so
            // the result goes back to it.
            super(fragment.getActivity(), IfaaActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), IfaaActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an activity
            // context; any other context, such as an application context, starts the screen with
            // startActivity and no result.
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

        public IfaaActivity_.IntentBuilder_ can_pass(boolean can_pass) {
            // Stored under CAN_PASS_EXTRA, which injectExtras_ reads as a boolean.
            return ((IfaaActivity_.IntentBuilder_) super.extra(CAN_PASS_EXTRA, can_pass));
        }

        public IfaaActivity_.IntentBuilder_ ifaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum ifaaAuthType) {
            // Stored under IFAA_AUTH_TYPE_EXTRA, which injectExtras_ reads back with
            // getSerializable.
            return ((IfaaActivity_.IntentBuilder_) super.extra(IFAA_AUTH_TYPE_EXTRA, ifaaAuthType));
        }

    }

}
