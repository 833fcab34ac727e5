/*
 * Subclass that carries out what the annotations on LimitedFreeActivity declare. It reads the
 * adsInfo extra, creates the preferences object, binds views and click handlers, routes activity
 * results, and builds intents that start this screen. onCreate registers this object with a
 * notifier around super.onCreate; setContentView then fires the notifier, so onViewChanged runs
 * once the layout exists and ends by calling initBase and initView. Callers start the screen
 * through intent(...), optionally setting adsInfo, and target this subclass.
 */
package com.cyvevio.smallfish.activity.free;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LimitedFreeActivity_
    extends LimitedFreeActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The key under which adsInfo travels in the intent extras; both the builder and injectExtras_
     * use it.
     */
    public final static String ADS_INFO_EXTRA = "adsInfo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current while init_ registers the listener, then restores
        // the previous one after super.onCreate, so registrations go to the right notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers notifyViewChanged through the override below, so views are
        // bound and initView runs before onCreate returns.
        setContentView(R.layout.activity_limited_free);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Preferences and extras are ready before the layout is set, so initView can read sysUserInfo
     * and adsInfo.
     */
    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Every setContentView variant notifies, so setting a layout again binds the views again and
     * calls initView again.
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

    public static LimitedFreeActivity_.IntentBuilder_ intent(Context context) {
        return new LimitedFreeActivity_.IntentBuilder_(context);
    }

    public static LimitedFreeActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new LimitedFreeActivity_.IntentBuilder_(fragment);
    }

    public static LimitedFreeActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new LimitedFreeActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
        lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
        ll_ads = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_ads));
        iv_ads = ((ImageView) hasViews.internalFindViewById(R.id.iv_ads));
        View view_iv_ads_close = hasViews.internalFindViewById(R.id.iv_ads_close);
        // A click handler is attached only when the layout contains that view.
        if (iv_ads!= null) {
            iv_ads.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    LimitedFreeActivity_.this.onIvAdsClick(view);
                }

            }
            );
        }
        if (view_iv_ads_close!= null) {
            view_iv_ads_close.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    LimitedFreeActivity_.this.onIvAdsCloseClick(view);
                }

            }
            );
        }
        // initView runs last, once every view field has been assigned.
        initBase();
        initView();
    }

    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ADS_INFO_EXTRA)) {
                adsInfo = ((AdvertisementInfo) extras_.getSerializable(ADS_INFO_EXTRA));
            }
        }
    }

    /**
     * A new intent re-reads the extras. If it carries no adsInfo key, the earlier value is kept.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Code 1000 matches REQUEST_FULLSCREEN. Other request codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                onRequestFullscreenResult(resultCode, data);
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LimitedFreeActivity_.IntentBuilder_>
    {

        /**
         * At most one of these is set, chosen by the constructor, so startForResult can send the
         * result back to the fragment that asked.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LimitedFreeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), LimitedFreeActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), LimitedFreeActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Picks the starter in this order: support fragment, then platform fragment, then an
         * Activity context. A plain Context cannot receive results, so it falls back to
         * startActivity and the request code goes unused.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the ad as a serializable extra, matching the getSerializable read in
         * injectExtras_.
         */
        public LimitedFreeActivity_.IntentBuilder_ adsInfo(AdvertisementInfo adsInfo) {
            return super.extra(ADS_INFO_EXTRA, adsInfo);
        }

    }

}
