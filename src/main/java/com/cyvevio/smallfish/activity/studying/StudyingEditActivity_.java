/*
 * Binds the editing screen to Android. On create it builds the preference accessor, registers for
 * view changes and sets the layout; each setContentView then triggers onViewChanged, which looks
 * up the views, attaches the select-all and delete click handlers, and runs initBase and then
 * initView. IntentBuilder_ starts the screen from a context, a framework fragment or a support
 * fragment.
 */
package com.cyvevio.smallfish.activity.studying;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StudyingEditActivity_
    extends StudyingEditActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed only around init_ and super.onCreate, so the registration in
        // init_ goes to this activity, and the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound only once this call fires onViewChanged, after the notifier has been
        // restored.
        setContentView(R.layout.activity_studying_edit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views and runs initView again.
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

    public static StudyingEditActivity_.IntentBuilder_ intent(Context context) {
        return new StudyingEditActivity_.IntentBuilder_(context);
    }

    public static StudyingEditActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new StudyingEditActivity_.IntentBuilder_(fragment);
    }

    public static StudyingEditActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new StudyingEditActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
        lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
        cb_all = ((CheckBox) hasViews.internalFindViewById(R.id.cb_all));
        View view_tv_delete = hasViews.internalFindViewById(R.id.tv_delete);
        // Null checks let a layout without these views still bind.
        if (cb_all!= null) {
            cb_all.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StudyingEditActivity_.this.onCbAllClick(view);
                }

            }
            );
        }
        if (view_tv_delete!= null) {
            view_tv_delete.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    StudyingEditActivity_.this.onTvDeleteClick(view);
                }

            }
            );
        }
        // initBase runs first, and initView relies on the fields bound just above.
        initBase();
        initView();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StudyingEditActivity_.IntentBuilder_>
    {

        /**
         * Set only by the matching fragment constructor; both stay null when built from a context.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, StudyingEditActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), StudyingEditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), StudyingEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment if set, otherwise the framework fragment, otherwise the
         * activity; a context that is not an activity can't receive results, so it falls back to a
         * plain start and the request code goes unused.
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

    }

}
