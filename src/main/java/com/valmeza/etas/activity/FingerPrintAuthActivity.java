/*
 * onStatus opens this screen when the authenticator starts waiting for a finger. Every status is
 * broadcast to it as an AuthStatusCode ordinal, and the screen listens from onCreate until
 * onDestroy. Each status updates the title, icon or buttons, and RESULT_COMPLETED closes the
 * screen. The static isfailback flag outlives the screen; this class sets it to true on a fallback
 * tap and does not reset it.
 */
package com.valmeza.etas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.etas.ETASManager;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.R;
import com.valmeza.etas.utils.IfaaCommonUtils;

/**
 * Fingerprint screen of the default auth UI. It is launched by onStatus and then driven by status broadcasts,
 * like FaceAuthActivity. Cancel and fallback cancel the authenticator, whose cancelled result the biz layer
 * reports; the fallback flag tells it to report a fallback instead.
 */
public class FingerPrintAuthActivity extends Activity implements View.OnClickListener {

    /**
     * The class name makes the action unique to this screen's status broadcasts.
     */
    public static final String BROADCAST_FP_AUTH_STATUS_ACTION = FingerPrintAuthActivity.class.getName() + "_status_action";
    /**
     * Extra key whose int value is an AuthStatusCode ordinal.
     */
    public static final String FP_AUTH_STATUS_VALUE = FingerPrintAuthActivity.class.getName() + "_status_value";

    /**
     * Static, so the flag can still be read after this activity has finished.
     */
    private static boolean isfailback;

    private String mFallbackTitle;
    /**
     * True during registration, when the fallback choice is never offered.
     */
    private boolean mRegisterStatus;
    private TextView mTvTitle;
    private ImageView mImage;
    private TextView mTvCancel;
    private TextView mTvFallback;

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra counts as RESULT_COMPLETED and closes the screen.
            // Sender and receiver must share the same enum order, and an ordinal outside values()
            // throws ArrayIndexOutOfBoundsException.
            int status = intent.getIntExtra(FP_AUTH_STATUS_VALUE, AuthStatusCode.RESULT_COMPLETED.ordinal());
            showStatus(AuthStatusCode.values()[status]);
        }
    };

    public static boolean getIsfailback() {
        return isfailback;
    }

    public static void setIsfailback(boolean failback) {
        isfailback = failback;
    }

    /**
     * 启动ui（仅在等待输入时），并把每个状态广播给界面
     */
    public static void onStatus(IfaaBaseInfo ifaaBaseInfo, AuthStatusCode statusCode, boolean registerStatus) {
        // The application context is used because the start does not come from an activity, which
        // is also why FLAG_ACTIVITY_NEW_TASK is needed.
        Context context = ifaaBaseInfo.getContext().getApplicationContext();
        // Only the waiting-for-input status launches the screen. Every status, this one included,
        // is then broadcast to a screen that may already be open.
        if (statusCode == AuthStatusCode.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent(context, FingerPrintAuthActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reasonTitle", ifaaBaseInfo.getReasionTitle());
            intent.putExtra("fallbackTitle", ifaaBaseInfo.getFallbackTitle());
            intent.putExtra("registerStatus", registerStatus);
            context.startActivity(intent);
        }
        Intent intent = new Intent(BROADCAST_FP_AUTH_STATUS_ACTION);
        intent.putExtra(FP_AUTH_STATUS_VALUE, statusCode.ordinal());
        // Restricting the broadcast to this app's package keeps it inside the app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers run on the main thread, the same thread as onCreate, so no broadcast reaches
        // showStatus before the views below are found.
        registerReceiver(statusReceiver, new IntentFilter(BROADCAST_FP_AUTH_STATUS_ACTION));
        Intent intent = getIntent();
        String reasonTitle = intent.getStringExtra("reasonTitle");
        mFallbackTitle = intent.getStringExtra("fallbackTitle");
        mRegisterStatus = intent.getBooleanExtra("registerStatus", false);

        setContentView(R.layout.fingerprintauth);
        mTvTitle = findViewById(R.id.textDialog_title);
        // A blank reason falls back to the default title, but showStatus at the end of onCreate
        // then sets the input prompt in its place.
        mTvTitle.setText(IfaaCommonUtils.isBlank(reasonTitle) ? getString(R.string.ifaa_dialog_title) : reasonTitle);
        mImage = findViewById(R.id.dialog_title_image);
        mTvCancel = findViewById(R.id.tv_fpCancel);
        mTvCancel.setOnClickListener(this);
        mTvFallback = findViewById(R.id.lo_fallback);
        // The fallback view keeps its layout visibility until a mismatch makes showStatus reveal
        // it.
        mTvFallback.setText(mFallbackTitle);
        mTvFallback.setOnClickListener(this);
        // Started only while waiting for input; that status is broadcast before the receiver above is registered.
        showStatus(AuthStatusCode.STATUS_WAITING_FOR_INPUT);
    }

    /**
     * Statuses without a case leave the screen unchanged.
     */
    private void showStatus(AuthStatusCode status) {
        switch (status) {
            case STATUS_WAITING_FOR_INPUT:
                mTvTitle.setText(R.string.ifaa_input);
                break;
            case STATUS_NO_MATCH:
                mTvTitle.setText("指纹不匹配，请再试一次");
                mImage.setImageResource(R.mipmap.etas_fingerprint3);
                mImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                // Outside registration the user may give up and sign in another way.
                if (!mRegisterStatus && !IfaaCommonUtils.isBlank(mFallbackTitle)) {
                    mTvFallback.setVisibility(View.VISIBLE);
                }
                break;
            case RESULT_SUCCESS:
                mTvTitle.setText("指纹验证成功");
                mImage.setImageResource(R.mipmap.etas_fingerprint);
                // Disabling the view only blocks taps, because onBackPressed calls onClick
                // directly.
                mTvCancel.setEnabled(false);
                break;
            case RESULT_FAIL:
                mTvTitle.setText("指纹验证失败");
                break;
            case RESULT_TIMEOUT:
                mTvTitle.setText("指纹验证超时");
                break;
            case RESULT_SYSTEMBLOCK:
                mTvTitle.setText("指纹校验被暂时锁定");
                break;
            case RESULT_COMPLETED:
                // RESULT_COMPLETED is the only status in this switch that closes the screen.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is set before cancelling, so it is already true when the authenticator's
        // cancelled result comes back.
        if (v == mTvFallback) {
            setIsfailback(true);
        }
        // The screen finishes at once and does not wait for the cancel to complete.
        ETASManager.ifaaCancel(this, IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the cancel button and leaves the fallback flag untouched.
        onClick(mTvCancel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a receiver left registered would leak this
        // activity.
        unregisterReceiver(statusReceiver);
    }
}
