/*
 * Subclass of FullscreenVideoActivity that reads its four extras, binds views and clicks, and
 * builds intents to start it. onCreate registers this instance as a view listener and copies the
 * extras into fields before the parent's onCreate. setContentView then fires onViewChanged.
 * onViewChanged looks up the player and ad views, attaches click handlers to the ad image and its
 * close button, and calls initBase and then initView. The IntentBuilder_ setters write extras
 * under the same key constants that injectExtras_ reads, so each value set on the builder arrives
 * in its matching field.
 */
package com.cyvevio.smallfish.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.AdvertisementInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullscreenVideoActivity_ extends FullscreenVideoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectExtras_. VIDEO_POSITION_EXTRA is also
     * the key the parent puts in its result.
     */
    public final static String VIDEO_POSITION_EXTRA = "video_position";
    public final static String VID_EXTRA = "vid";
    public final static String AUTH_INFO_EXTRA = "authInfo";
    public final static String ADS_INFO_EXTRA = "adsInfo";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in the same way as in the list screen, so init_ registers on
        // this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate and before any view exists, so initView sees
        // them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This calls the override below, which fires onViewChanged and therefore initView.
        setContentView(R.layout.activity_fullscreen_video);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must happen while this instance's notifier is current, which onCreate
        // ensures.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so setting content again re-binds the views and re-runs
        // initView.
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

    public static FullscreenVideoActivity_.IntentBuilder_ intent(Context context) {
        return new FullscreenVideoActivity_.IntentBuilder_(context);
    }

    public static FullscreenVideoActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new FullscreenVideoActivity_.IntentBuilder_(fragment);
    }

    public static FullscreenVideoActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FullscreenVideoActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id here leaves the field null.
        apv_video = ((AliyunVodPlayerView) hasViews.internalFindViewById(R.id.apv_video));
        ll_ads = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_ads));
        iv_ads = ((ImageView) hasViews.internalFindViewById(R.id.iv_ads));
        // The close view is kept only as a local variable, since it is used just to attach its
        // click handler.
        View view_iv_ads_close = hasViews.internalFindViewById(R.id.iv_ads_close);
        // If the view is absent, no handler is attached and nothing fails here.
        if (view_iv_ads_close!= null) {
            view_iv_ads_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FullscreenVideoActivity_.this.onIvAdsCloseClick(view);
                }

            }
            );
        }
        // The ad image is both a field and a click target; its clicks go to onIvAdsClick.
        if (iv_ads!= null) {
            iv_ads.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FullscreenVideoActivity_.this.onIvAdsClick(view);
                }

            }
            );
        }
        // initBase runs before initView, matching the list screen.
        initBase();
        initView();
    }

    /**
     * Each field is set only if its key is present; absent keys keep the defaults. Example:
     * without video_position the field stays 0, so setVideo seeks to 0.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(VIDEO_POSITION_EXTRA)) {
                video_position = (extras_.getInt(VIDEO_POSITION_EXTRA));
            }
            if (extras_.containsKey(VID_EXTRA)) {
                vid = (extras_.getString(VID_EXTRA));
            }
            if (extras_.containsKey(AUTH_INFO_EXTRA)) {
                authInfo = (extras_.getString(AUTH_INFO_EXTRA));
            }
            if (extras_.containsKey(ADS_INFO_EXTRA)) {
                // The ad object is read back with getSerializable and cast to AdvertisementInfo.
                adsInfo = ((AdvertisementInfo) extras_.getSerializable(ADS_INFO_EXTRA));
            }
        }
    }

    /**
     * Replacing the intent re-reads the extras into the fields. Nothing here calls setVideo again,
     * so the player keeps its current source.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FullscreenVideoActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, FullscreenVideoActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FullscreenVideoActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FullscreenVideoActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Same order as the list screen's builder: support fragment, then platform fragment,
            // then the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // Started from a context that is not an Activity, the screen cannot return
                        // the played position.
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra under its key constant and returns the builder, so calls
         * can be chained before a start call.
         */
        public FullscreenVideoActivity_.IntentBuilder_ video_position(int video_position) {
            return ((FullscreenVideoActivity_.IntentBuilder_) super.extra(VIDEO_POSITION_EXTRA, video_position));
        }

        public FullscreenVideoActivity_.IntentBuilder_ vid(String vid) {
            return ((FullscreenVideoActivity_.IntentBuilder_) super.extra(VID_EXTRA, vid));
        }

        public FullscreenVideoActivity_.IntentBuilder_ authInfo(String authInfo) {
            return ((FullscreenVideoActivity_.IntentBuilder_) super.extra(AUTH_INFO_EXTRA, authInfo));
        }

        /**
         * The ad info travels as an intent extra and is read back with getSerializable in
         * injectExtras_.
         */
        public FullscreenVideoActivity_.IntentBuilder_ adsInfo(AdvertisementInfo adsInfo) {
            return ((FullscreenVideoActivity_.IntentBuilder_) super.extra(ADS_INFO_EXTRA, adsInfo));
        }

    }

}
