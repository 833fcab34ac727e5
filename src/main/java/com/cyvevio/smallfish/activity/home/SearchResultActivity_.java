/*
 * Adds extra injection, view binding, preference setup, click wiring and an intent builder on top
 * of SearchResultActivity. In onCreate this activity's notifier is made current, and init_ creates
 * the preferences, registers this activity as the view listener and reads key_word from the intent
 * extras. All of this happens before super.onCreate. setContentView then fires the notifier, and
 * onViewChanged binds the views, attaches the back and cancel handlers and calls initBase and
 * initView, so key_word is already set when initView copies it into the text box. The nested
 * builder writes the keyword under the same key that injectExtras_ reads.
 */
package com.cyvevio.smallfish.activity.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class SearchResultActivity_
    extends SearchResultActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Shared by the builder's key_word method and injectExtras_; the two must use the same key for
     * the keyword to arrive.
     */
    public final static String KEY_WORD_EXTRA = "key_word";
    /**
     * Receives the listener registered in init_ and is fired by each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static register call in init_ adds to whichever notifier is current, so init_ must
        // run between these two replaceNotifier calls.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        // Inflating the layout here leads to onViewChanged, and through it to initView; onResume
        // comes later, after the adapter exists.
        setContentView(R.layout.activity_search_result);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast to T is unchecked; a wrong view type fails at the explicit cast in
        // onViewChanged.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        sysUserInfo = new SysUserInfo_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate and before any view setup, so key_word is ready
        // when initView runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so calling setContentView again rebinds the fields and reruns
        // initBase and initView.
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

    /**
     * Typical use: intent(context).key_word(text).start() opens the results screen for that
     * keyword.
     */
    public static SearchResultActivity_.IntentBuilder_ intent(Context context) {
        return new SearchResultActivity_.IntentBuilder_(context);
    }

    public static SearchResultActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SearchResultActivity_.IntentBuilder_(fragment);
    }

    public static SearchResultActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SearchResultActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An absent id leaves the field null; a view of another type throws ClassCastException
        // here.
        srl_list = ((SwipyRefreshLayout) hasViews.internalFindViewById(R.id.srl_list));
        lv_list = ((ListView) hasViews.internalFindViewById(R.id.lv_list));
        et_text = ((EditText) hasViews.internalFindViewById(R.id.et_text));
        tv_text = ((TextView) hasViews.internalFindViewById(R.id.tv_text));
        View view_iv_back = hasViews.internalFindViewById(R.id.iv_back);
        View view_tv_cancel = hasViews.internalFindViewById(R.id.tv_cancel);
        // Back and cancel are wired only when present in the layout; both handlers call finish.
        if (view_iv_back != null) {
            view_iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResultActivity_.this.onIvBackClick(view);
                }
            });
        }
        if (view_tv_cancel!= null) {
            view_tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchResultActivity_.this.onTvCancelClick(view);
                }
            });
        }
        // The base setup runs before initView, which sets the text box, the pull listener and the
        // adapter.
        initBase();
        this.initView();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // With no extras, or no keyword key among them, key_word keeps its current value, which is
        // null on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(KEY_WORD_EXTRA)) {
                key_word = extras_.getString(KEY_WORD_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent updates key_word at once; the text box is changed only by initView.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SearchResultActivity_.IntentBuilder_>
    {

        /**
         * At most one fragment field is set, chosen by the constructor; both null means the
         * context starts the activity.
         */
        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SearchResultActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SearchResultActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SearchResultActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context; only these
            // paths can return a result for requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot get a result, so the intent is
                        // started without requestCode.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public SearchResultActivity_.IntentBuilder_ key_word(String key_word) {
            // Returns the same builder, so calls can be chained; a null keyword is stored as
            // given.
            return super.extra(KEY_WORD_EXTRA, key_word);
        }

    }

}
