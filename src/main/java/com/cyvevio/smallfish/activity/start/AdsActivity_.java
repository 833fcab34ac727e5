/*
 * Activity subclass that is the one launched for the advert screen. Before super.onCreate it
 * registers for view changes and copies the ads_info extra into adsInfo. Setting the layout then
 * runs the view lookup, the skip-click binding, initBase and initView, in that order. setIntent
 * reads the extra again when the Intent is replaced. IntentBuilder_ starts the screen from a
 * Context, a framework Fragment or a support Fragment, and its adsInfo() stores the advert under
 * the key that injectExtras_ reads.
 */
package com.cyvevio.smallfish.activity.start;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.StartImageInfo;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdsActivity_ extends AdsActivity
        implements HasViews, OnViewChangedListener {

    public static final String ADS_INFO_EXTRA = "ads_info";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped only around init_ and super.onCreate, so the listener
        // registration lands on this activity's notifier and the previous notifier is then put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected here, before setContentView, so adsInfo is already set when initView
        // loads the image.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_ads);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload notifies only after the new content is attached, so onViewChanged can find the
     * views.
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
        iv_image = ((ImageView) hasViews.internalFindViewById(R.id.iv_image));
        tv_skip = ((TextView) hasViews.internalFindViewById(R.id.tv_skip));
        // Only an existing tv_skip gets the click binding; iv_image is stored even when it is
        // missing.
        if (tv_skip != null) {
            tv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AdsActivity_.this.onTvSkipClick(view);
                }
            });
        }
        // initView starts the countdown, which writes to tv_skip, so it runs only after the views
        // are assigned and initBase has run.
        initBase();
        initView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no ads_info key, adsInfo keeps its current value and is not reset to
        // null.
        if (extras_ != null) {
            if (extras_.containsKey(ADS_INFO_EXTRA)) {
                // The advert travels as a Serializable and is cast back to StartImageInfo under
                // the same key.
                adsInfo = ((StartImageInfo) extras_.getSerializable(ADS_INFO_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<AdsActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AdsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AdsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AdsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Caller precedence is support fragment, then framework fragment, then an Activity
            // context. A plain Context falls back to startActivity, where no result can come back.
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

        /**
         * Stores the advert under ADS_INFO_EXTRA through extra() and returns the builder so calls
         * can chain.
         */
        public AdsActivity_.IntentBuilder_ adsInfo(StartImageInfo adsInfo) {
            return super.extra(ADS_INFO_EXTRA, adsInfo);
        }
    }
}
