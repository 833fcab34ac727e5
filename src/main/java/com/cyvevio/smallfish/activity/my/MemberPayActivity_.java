/*
 * Subclass of MemberPayActivity that sets its preferences, extras, views and click handlers.
 * onCreate swaps in its own OnViewChangedNotifier and calls init_ before super.onCreate, so info
 * and sysUserInfo exist early. It then restores the prior notifier and inflates the layout. Each
 * setContentView override notifies listeners, which triggers onViewChanged. That method binds the
 * TextViews, attaches the pay and close listeners, and calls initBase and then initView, which in
 * turn starts getPayInfo. IntentBuilder_ creates launching intents whose RechargeInfo travels
 * under "info".
 */
package com.cyvevio.smallfish.activity.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.RechargeInfo;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberPayActivity_ extends MemberPayActivity implements HasViews, OnViewChangedListener {
  /**
   * Shared by injectExtras_ for reading; IntentBuilder_.info writes the same literal.
   */
  public static final String INFO_EXTRA = "info";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The listener registration in init_ goes to the current notifier, so this instance's notifier
    // is installed first and the previous one is saved for restoring.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Inflating here, after the notifier is restored, is what fires onViewChanged and so initView
    // and the payment requests.
    setContentView(R.layout.activity_member_pay);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked generic cast. A mismatched view type fails at the caller's cast, for example when
    // assigning to TextView.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    sysUserInfo = new SysUserInfo_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload notifies after inflation. A repeated setContentView therefore runs initView
    // again, which would re-issue the payment requests.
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

  public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Missing ids become null. The TextViews are not checked here, and initView uses them
    // directly.
    tv_title = (TextView) hasViews.internalFindViewById(R.id.tv_title);
    tv_content = (TextView) hasViews.internalFindViewById(R.id.tv_content);
    tv_name = (TextView) hasViews.internalFindViewById(R.id.tv_name);
    tv_price = (TextView) hasViews.internalFindViewById(R.id.tv_price);
    // btn_pay is kept only as a local View because MemberPayActivity has no field for it. It just
    // needs a listener.
    View view_btn_pay = hasViews.internalFindViewById(R.id.btn_pay);
    View view_iv_close = hasViews.internalFindViewById(R.id.iv_close);
    if (view_btn_pay != null) {
      view_btn_pay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MemberPayActivity_.this.onBtnPayClick(view);
        }
      });
    }
    if (view_iv_close != null) {
      view_iv_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MemberPayActivity_.this.onIvCloseClick(view);
        }
      });
    }
    // Base setup comes first so initView runs on an initialised activity.
    initBase();
    initView();
  }

  private void injectExtras_() {
    // Without extras, or without the "info" key, info is left as it was, which is null on first
    // creation.
    Bundle extras_ = getIntent().getExtras();
    if (extras_!= null) {
      if (extras_.containsKey(INFO_EXTRA)) {
        info = ((RechargeInfo) extras_.getSerializable(INFO_EXTRA));
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    // Updates info from the new intent. Texts and payInfo keep their old values because initView
    // does not run again.
    injectExtras_();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MemberPayActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), MemberPayActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), MemberPayActivity_.class);
      fragmentSupport_ = supportFragment;
    }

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

    public IntentBuilder_ info(RechargeInfo info) {
      // Writes the RechargeInfo under "info" for injectExtras_ to read back.
      return super.extra("info", info);
    }
  }
}
