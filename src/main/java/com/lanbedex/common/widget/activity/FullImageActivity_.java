/*
 * Concrete screen for FullImageActivity that fills its fields and binds its views. onCreate
 * registers this activity with a fresh notifier and copies the extras into image_url, image_type
 * and default_index. setContentView then fires the notifier, and onViewChanged finds vp_image and
 * tv_index and runs initBase and then initView. IntentBuilder_ starts the screen from a Context or
 * from either kind of Fragment.
 */
package com.lanbedex.common.widget.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.lanbedex.common.widget.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FullImageActivity_
        extends FullImageActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys read by injectExtras_; they match the field names.
     */
    public static final String IMAGE_URL_EXTRA = "image_url";
    public static final String IMAGE_TYPE_EXTRA = "image_type";
    public static final String DEFAULT_INDEX_EXTRA = "default_index";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier current so init_ registers the listener with it; the
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The extras are already in the fields when the superclass's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so initView runs here, after the views exist.
        setContentView(R.layout.activity_full_image);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when the layout has no view with that id.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload binds the views again and reruns initBase and initView.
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

    public static FullImageActivity_.IntentBuilder_ intent(Context context) {
        return new FullImageActivity_.IntentBuilder_(context);
    }

    public static FullImageActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new FullImageActivity_.IntentBuilder_(fragment);
    }

    public static FullImageActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new FullImageActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.vp_image = hasViews.internalFindViewById(R.id.vp_image);
        this.tv_index = hasViews.internalFindViewById(R.id.tv_index);
        initBase();
        initView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing extras leave the defaults: image_url and image_type stay null and default_index
        // stays 0.
        if (extras_ != null) {
            if (extras_.containsKey(IMAGE_URL_EXTRA)) {
                this.image_url = extras_.getStringArray(IMAGE_URL_EXTRA);
            }
            if (extras_.containsKey(IMAGE_TYPE_EXTRA)) {
                this.image_type = extras_.getString(IMAGE_TYPE_EXTRA);
            }
            if (extras_.containsKey(DEFAULT_INDEX_EXTRA)) {
                this.default_index = extras_.getInt(DEFAULT_INDEX_EXTRA);
            }
        }
    }

    /**
     * A new intent refreshes the fields but does not rerun initView, so the pages shown stay as
     * they were.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<FullImageActivity_.IntentBuilder_> {

        /**
         * At most one of these is set, by whichever constructor was used.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, FullImageActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), FullImageActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), FullImageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an activity; any
            // other context starts the screen without a result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    // Before Jelly Bean, the platform Fragment's startActivityForResult takes no
                    // options bundle.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        fragment_.startActivityForResult(intent, requestCode);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            // A plain context cannot receive a result, so requestCode is dropped
                            // here.
                            context.startActivity(intent);
                        } else {
                            context.startActivity(intent, lastOptions);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }
}
