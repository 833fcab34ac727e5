/*
 * Is the activity that runs for the text editing screen. Before super.onCreate it registers for
 * view-change notification and copies the title, hint and text extras of the launching intent into
 * the parent's fields. Setting the layout then binds the toolbar, title and edit field and runs
 * initBase and initView. It adds a save menu whose item calls onMenuSaveClick, and its builder
 * writes the same three extras before starting this class.
 */
package com.cyvevio.smallfish.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ModifyTextActivity_ extends ModifyTextActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by the builder methods, which write them, and injectExtras_, which reads
     * them.
     */
    public static final String TITLE_NAME_EXTRA = "title_name";
    public static final String EDIT_HINT_EXTRA = "edit_hint";
    public static final String EDIT_TEXT_EXTRA = "edit_text";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier replaces the static one while init_ registers the listener, and
        // is swapped back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_modify_text);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are copied here, before the layout is set, so initView already sees title_name,
        // edit_hint and edit_text.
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

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    /**
     * Looks up the three views by id and only then runs initBase and initView, which use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        toolbar_title = (TextView) hasViews.internalFindViewById(R.id.toolbar_title);
        et_text = (EditText) hasViews.internalFindViewById(R.id.et_text);
        initBase();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Whether the menu shows is left to the value super returns.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            // The save item is consumed here; every other item goes to super.
            ModifyTextActivity_.this.onMenuSaveClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing bundle or key leaves the field at its current value. A key stored with a null
     * value sets the field to null.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(TITLE_NAME_EXTRA)) {
                title_name = extras_.getString(TITLE_NAME_EXTRA);
            }
            if (extras_.containsKey(EDIT_HINT_EXTRA)) {
                edit_hint = extras_.getString(EDIT_HINT_EXTRA);
            }
            if (extras_.containsKey(EDIT_TEXT_EXTRA)) {
                edit_text = extras_.getString(EDIT_TEXT_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading the extras keeps the fields in step with the new intent; initView is not
        // rerun, so views already filled keep their text.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, ModifyTextActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyTextActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ModifyTextActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Same order of choice as the other builders: support fragment, framework fragment, then
         * Activity context. A plain context starts without a result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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

        /**
         * Each setter stores its value under the matching key and returns the builder, so calls
         * chain before start.
         */
        public IntentBuilder_ title_name(String title_name) {
            return super.extra(TITLE_NAME_EXTRA, title_name);
        }

        public IntentBuilder_ edit_hint(String edit_hint) {
            return super.extra(EDIT_HINT_EXTRA, edit_hint);
        }

        public IntentBuilder_ edit_text(String edit_text) {
            return super.extra(EDIT_TEXT_EXTRA, edit_text);
        }
    }
}
