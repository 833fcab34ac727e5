/*
 * Wires MyFavoriteActivity to its layout and menu, and builds intents that open it. During
 * onCreate it installs its own view-change notifier, creates the preferences wrapper, registers
 * itself as a listener, and then restores the previous notifier. Each setContentView overload
 * fires the notifier. onViewChanged then looks up every view field by id, attaches the select-all
 * and delete click handlers, and calls initBase and then initView. The options menu is inflated
 * here, and the edit item is routed to onMenuEditClick. IntentBuilder_ starts the screen from a
 * Context, a platform Fragment or a support Fragment.
 */
package com.cyvevio.smallfish.activity.my;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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

public final class MyFavoriteActivity_ extends MyFavoriteActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered in init_. Notified each time content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this instance's notifier the current one, so the registration in
        // init_ attaches to it. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content last triggers onViewChanged, so initView runs after super.onCreate
        // has finished.
        setContentView(R.layout.activity_my_favorite);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The result is cast to whatever view type the caller expects. onViewChanged casts each
        // lookup to its field's type.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Created before super.onCreate, so the token is readable by the time any request is made.
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies listeners, so fields are rebound whichever form of
        // setContentView is used.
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

    /**
     * Fills each view field from the current layout, then hooks up the click handlers. Views that
     * are missing are skipped by the null checks.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        toolbar_title = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        srl_list = (SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list);
        lv_list = (ListView) hasViews.internalFindViewById(R.id.lv_list);
        ll_delete = (LinearLayout) hasViews.internalFindViewById(R.id.ll_delete);
        cb_all = (CheckBox) hasViews.internalFindViewById(R.id.cb_all);
        View view_tv_delete = hasViews.internalFindViewById(R.id.tv_delete);
        if (cb_all != null) {
            cb_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFavoriteActivity_.this.onCbAllClick(view);
                }
            });
        }
        if (view_tv_delete != null) {
            view_tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyFavoriteActivity_.this.onTvDeleteClick(view);
                }
            });
        }
        // initBase runs before initView, so initView can rely on it having been called.
        initBase();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_studying, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item is consumed here by returning true. Any other item goes to the superclass.
        if (item.getItemId() == R.id.sf_edit) {
            MyFavoriteActivity_.this.onMenuEditClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the starting fragment, if there is one, so that startForResult can start the screen
     * through it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, MyFavoriteActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the context for building the intent.
            super(fragment.getActivity(), MyFavoriteActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyFavoriteActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses the starter in this order: the support fragment, then the platform fragment,
            // then an Activity context. A context that is not an Activity uses plain
            // startActivity, which passes no request code.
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
            return new PostActivityStarter(context);
        }
    }
}
