/*
 * Extends CourseListActivity so that its views, user preferences, intent extras and options menu
 * are filled in, and offers a builder that starts it. onCreate swaps in this instance's view
 * notifier while init_ registers the activity as a listener, then restores the previous notifier.
 * Setting the content view fires that notifier, which calls onViewChanged to look up the toolbar,
 * title, pager and tabs before initBase and initView run. The title_name and pk_id extras are read
 * at creation and again whenever setIntent replaces the intent.
 */
package com.cyvevio.smallfish.activity.course;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseListActivity_ extends CourseListActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance and fired by every setContentView overload, so onViewChanged runs
     * after each change of content.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static final String PK_ID_EXTRA = "pk_id";
    public static final String TITLE_NAME_EXTRA = "title_name";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaces; the listener registration made during
        // init_ goes to this instance's notifier, and the old one is put back after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the preference object and the extras are already in place
        // when the parent's creation code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored; the overload below still notifies
        // onViewChangedNotifier_, so views are bound here.
        setContentView(R.layout.activity_course_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks views up through this method, which returns null when the layout has
        // no view with that id.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        // Registers with whichever notifier is current, which at this point is
        // onViewChangedNotifier_ from the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(android.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four fields are assigned before initBase and initView run, so both can use them; a
        // view of another type in the layout makes the cast throw.
        toolbar = (android.support.v7.widget.Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        toolbar_title = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        mViewPager = (ViewPager) hasViews.internalFindViewById(R.id.container);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tabs);
        initBase();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_member, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the search item is handled here; every other item falls through to the parent.
        if (id == R.id.sf_search) {
            onMenuSearchClick();
            return true;
        }
        return super.onOptionsItemSelected( item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras at all, title_name and pk_id keep their previous values; the same holds
        // for each key that is absent.
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_NAME_EXTRA)) {
                title_name = extras_.getString(TITLE_NAME_EXTRA);
            }
            if (extras_.containsKey(PK_ID_EXTRA)) {
                pk_id = extras_.getString(PK_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; a key missing from it leaves
        // the earlier value.
        injectExtras_();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Each constructor sets at most one of these two fields, and the Context constructor sets
         * neither; startForResult picks its launch path from them.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CourseListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity is used as the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), CourseListActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), CourseListActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order is support fragment, then platform fragment, then Activity context,
            // else a plain startActivity that delivers no result; the support fragment path does
            // not pass lastOptions.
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

        public IntentBuilder_ title_name(String title_name) {
            // Stored under the same key that injectExtras_ reads when the activity starts.
            return super.extra(TITLE_NAME_EXTRA, title_name);
        }

        public IntentBuilder_ pk_id(String pk_id) {
            return super.extra(PK_ID_EXTRA, pk_id);
        }

    }

}
