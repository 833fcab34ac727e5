/*
 * Subclass of MemberPay2Activity that fills its annotated fields and wires its click handlers.
 * onCreate installs its own notifier, runs init_ (preferences, listener registration, extras)
 * before super.onCreate, restores the previous notifier, then calls setContentView. The
 * setContentView override notifies listeners, which runs onViewChanged. That method looks up the
 * views, attaches the pay and close listeners, and calls initBase and then initView.
 * IntentBuilder_ builds the launching intent and puts the RechargeInfo under the same "info" key
 * that injectExtras_ reads.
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
import android.widget.Button;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.RechargeInfo;
import com.cyvevio.smallfish.pref.SysUserInfo_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MemberPay2Activity_ extends MemberPay2Activity implements HasViews, OnViewChangedListener {
  /**
   * Must stay equal to the key written by IntentBuilder_.info, or injectExtras_ will find nothing
   * and leave info null.
   */
  public static final String INFO_EXTRA = "info";
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // registerOnViewChangedListener inside init_ registers with whichever notifier is current, so
    // this one is swapped in first. The returned notifier is kept so it can be put back
    // afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so sysUserInfo and info are already set when the base class's
    // onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Layout inflation happens only after the notifier has been restored. The setContentView
    // override then notifies onViewChangedNotifier_, and that notification is what leads to
    // initView.
    setContentView(R.layout.activity_member_pay);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // The cast is unchecked, so a view of the wrong type only fails at the caller's cast, as in
    // onViewChanged.
    return (T) findViewById(id);
  }

  private void init_(Bundle savedInstanceState) {
    sysUserInfo = new SysUserInfo_(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectExtras_();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Every setContentView overload notifies after inflating. Any later call therefore re-runs
    // onViewChanged, including initView, against the new views.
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
    // An id absent from the layout yields null. Only btn_pay and iv_close are null-checked before
    // use, while the TextViews are used directly by initView.
    tv_title = (TextView) hasViews.internalFindViewById(R.id.tv_title);
    tv_content = (TextView) hasViews.internalFindViewById(R.id.tv_content);
    tv_name = (TextView) hasViews.internalFindViewById(R.id.tv_name);
    tv_price = (TextView) hasViews.internalFindViewById(R.id.tv_price);
    btn_pay = (Button) hasViews.internalFindViewById(R.id.btn_pay);
    // iv_close has no field of its own and is used only to attach the close listener.
    View view_iv_close = hasViews.internalFindViewById(R.id.iv_close);
    if (btn_pay != null) {
      btn_pay.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MemberPay2Activity_.this.onBtnPayClick(view);
        }
      });
    }
    if (view_iv_close != null) {
      view_iv_close.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MemberPay2Activity_.this.onIvCloseClick(view);
        }
      });
    }
    // initBase runs before initView, so base setup is done before the window layout and texts are
    // set.
    initBase();
    initView();
  }

  private void injectExtras_() {
    // With no extras, or no "info" key, info keeps its current value, which is null on first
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
    // Re-reads extras so info follows the new intent. The views are not refreshed here, because
    // initView is not called again.
    injectExtras_();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private android.support.v4.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, MemberPay2Activity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      super(fragment.getActivity(), MemberPay2Activity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(android.support.v4.app.Fragment supportFragment) {
      super(supportFragment.getActivity(), MemberPay2Activity_.class);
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
      // Stores the RechargeInfo under "info", which is the key INFO_EXTRA names and injectExtras_
      // reads.
      return super.extra("info", info);
    }
  }
}
