/*
 * Extends CourseGridActivity to copy its title_name and pk_id extras and bind its views before
 * initView runs, and offers a builder for launching it. onCreate makes this instance's notifier
 * current, creates the preference helper, registers for view callbacks and reads the extras, then
 * runs the parent's onCreate and restores the earlier notifier. Setting the layout afterwards
 * triggers onViewChanged, which binds the toolbar, title, refresh layout and grid, then calls
 * initBase and initView. The builder writes the same extra keys the activity reads.
 */
package com.cyvevio.smallfish.activity.course;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CourseGridActivity_ extends CourseGridActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and the builder setters, so a value set through the
     * builder is found on launch.
     */
    public static final String PK_ID_EXTRA = "pk_id";
    public static final String TITLE_NAME_EXTRA = "title_name";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this notifier current first lets init_ register with it; the previous one is put
        // back once the parent's onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so onViewChanged and initView run with title_name, pk_id and
        // sysUserInfo already assigned; onResume, which reloads the grid, comes after.
        setContentView(R.layout.activity_course_grid);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return(findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // sysUserInfo must exist before initView runs, since the first getList reads its token.
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies only after the parent has set the view, so lookups in
        // onViewChanged find the new hierarchy.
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

    public static CourseGridActivity_.IntentBuilder_ intent(Context context) {
        return new CourseGridActivity_.IntentBuilder_(context);
    }

    public static CourseGridActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CourseGridActivity_.IntentBuilder_(fragment);
    }

    public static CourseGridActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new CourseGridActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
        gv_list = ((GridView) hasViews.internalFindViewById(R.id.gv_list));
        // initView uses all four views without null checks, so the layout must contain each of
        // these ids.
        initBase();
        initView();
    }

    private void injectExtras_() {
        // An absent key leaves its field unchanged, so a launch without title_name keeps null and
        // the toolbar title shows empty.
        Bundle extras_ = getIntent().getExtras();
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
        // A new intent passed to setIntent updates title_name and pk_id; the next reloadList, such
        // as on resume, queries with the new pk_id while the toolbar title stays as initView set
        // it.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CourseGridActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, CourseGridActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's getActivity() becomes the Context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), CourseGridActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragmentSupport) {
            super(fragmentSupport.getActivity(), CourseGridActivity_.class);
            this.fragmentSupport = fragmentSupport;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context; any other
            // Context starts the activity without a result.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public CourseGridActivity_.IntentBuilder_ title_name(String title_name) {
            // Each setter returns this builder cast to its own type so extras can be chained
            // before start.
            return ((CourseGridActivity_.IntentBuilder_) super.extra(TITLE_NAME_EXTRA, title_name));
        }

        public CourseGridActivity_.IntentBuilder_ pk_id(String pk_id) {
            return ((CourseGridActivity_.IntentBuilder_) super.extra(PK_ID_EXTRA, pk_id));
        }

    }

}
