/*
 * Shows a face-authentication screen driven by status codes from the authentication flow. The
 * static onStatus entry point stores the register, authentication and callback objects in static
 * fields, starts the activity when input is awaited, and broadcasts each status as an enum ordinal
 * within the app's own package. The activity registers a receiver in onCreate that reads that
 * ordinal and updates titles, animations and the fallback button, counting failures and timeouts
 * in authNum. Cancel, fallback, system block and failure report an EtasResult and a status to the
 * stored callback and close the screen. Success only animates and then finishes after a delay.
 */
package com.valmeza.etas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.etas.ETASManager;
import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.R;
import com.valmeza.etas.biz.EtasAuthentication;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.biz.EtasRegister;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.views.FaceAuthSuccessView;

import java.lang.ref.WeakReference;

public class FaceAuthActivity extends Activity implements View.OnClickListener {

    /**
     * The action and the extra key are both built from the class name, so the sender and the
     * receiver must use these same constants.
     */
    public static final String BROADCAST_FACE_AUTH_STATUS_ACTION = FaceAuthActivity.class.getName() + "_status_action";
    public static final String FACE_AUTH_STATUS_VALUE = FaceAuthActivity.class.getName() + "_status_value";

    private String mReasonTitle;
    private String mFallbackTitle;
    private boolean mRegisterStatus;
    private TextView mTvCancel;
    private ImageView mFaceImage;
    private FaceAuthSuccessView mFaceAuthSuccessView;
    /**
     * Smaller side of the success view in pixels, captured when the window gains focus and halved
     * before it is passed to loadCircle. It is static, so it keeps the value from the last
     * instance that gained focus.
     */
    private static int radius1;
    private TextView mTvReasonTitle;
    /**
     * Counts timeout and failure broadcasts seen by this instance. It starts at 0 and decides
     * whether the fallback button retries or falls back.
     */
    private int authNum;
    /**
     * Set once success arrives; after that the back key is swallowed without cancelling.
     */
    private boolean isSuccess;
    private LinearLayout mLlFaceAuth;
    private LinearLayout mLlFallback;
    private TextView tvPoweredByIfaa;
    private TextView mTvFallback;
    /**
     * Set by onStatus before the activity starts and nulled in onDestroy. Clicks and result
     * reporting dereference them without checks, so onStatus must have run first.
     */
    private static EtasRegister mEetasRegister;
    private static EtasAuthentication mEtasAuthentication;
    private static EtasAuthenticatorCallback mIfaaAuthenticatorCallback;

    private BroadcastReceiver statusReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // instance.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_FACE_AUTH_STATUS_ACTION);
        statusReciver = new MyBroadcastReceiver(this);
        registerReceiver(statusReciver, filter);

        initView();
    }

    private void initView() {
        // These extras are the ones onStatus puts in. A missing registerStatus defaults to false,
        // which selects the authentication object rather than the register object on retry.
        Intent intent = getIntent();
        mReasonTitle = intent.getStringExtra("reasonTitle");
        mFallbackTitle = intent.getStringExtra("fallbackTitle");
        mRegisterStatus = intent.getBooleanExtra("registerStatus", false);

        setContentView(R.layout.activity_face_auth);
        mTvReasonTitle = findViewById(R.id.tv_reasion_title);
        mTvReasonTitle.setText(mReasonTitle);
        mFaceAuthSuccessView = findViewById(R.id.success_view);
        mFaceImage = findViewById(R.id.face_image);
        mLlFaceAuth = findViewById(R.id.ll_face_auth);
        mLlFallback = findViewById(R.id.ll_fallback);
        mTvCancel = findViewById(R.id.tv_cancle);
        mTvCancel.setOnClickListener(this);
        mTvFallback = findViewById(R.id.tv_fallback);
        mTvFallback.setOnClickListener(this);
        tvPoweredByIfaa = findViewById(R.id.tvPoweredByIfaa);
        if (IfaaBaseInfo.showPowerByIfaaTv)
            tvPoweredByIfaa.setVisibility(View.VISIBLE);
        else
            tvPoweredByIfaa.setVisibility(View.GONE);
        // The scanning animation starts at once, before any status has arrived.
        startAnimation();
    }

    /**
     * setPackage limits delivery to receivers in the caller's own app. The status travels as an
     * int ordinal, so the sender and the receiver rely on the same AuthStatusCode order.
     */
    public static void sendIdentifyStatusChangeMessage(Context context, int status) {
        Intent intent = new Intent(BROADCAST_FACE_AUTH_STATUS_ACTION);
        intent.putExtra(FACE_AUTH_STATUS_VALUE, status);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 启动ui，在此类中接受onStatus的状态回调
     */
    public static void onStatus(boolean registerStatus, EtasRegister eetasRegister, EtasAuthentication etasAuthentication, IfaaBaseInfo ifaaBaseInfo, AuthStatusCode statusCode, EtasAuthenticatorCallback ifaaAuthenticatorCallback) {
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required for
        // startActivity below.
        Context context = ifaaBaseInfo.getContext().getApplicationContext();
        // The static fields are overwritten on every call, including calls that only report a
        // status, so the latest objects win.
        mEtasAuthentication = etasAuthentication;
        mEetasRegister = eetasRegister;
        mIfaaAuthenticatorCallback = ifaaAuthenticatorCallback;
        // Only the waiting-for-input status launches the screen. Every status, including that one,
        // is then broadcast to any running instance.
        if (statusCode == AuthStatusCode.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent();
            intent.setClass(context, FaceAuthActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reasonTitle", ifaaBaseInfo.getReasionTitle());
            intent.putExtra("fallbackTitle", ifaaBaseInfo.getFallbackTitle());
            intent.putExtra("registerStatus", registerStatus);
            context.startActivity(intent);
        }
        sendIdentifyStatusChangeMessage(context, statusCode.ordinal());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mTvCancel.getId()) {
            cancle();
        } else if (v.getId() == mTvFallback.getId()) {
            // At most one failure or timeout so far means retry. For example, after the first
            // timeout authNum is 1, so the animation restarts and authAgain runs on the object
            // chosen by mRegisterStatus. From authNum 2 on, the click reports a fallback.
            if (authNum <= 1) {
                startAnimation();
                if (mRegisterStatus) {
                    mEetasRegister.authAgain();
                } else {
                    mEtasAuthentication.authAgain();
                }
            } else {
                fallback();
            }
        }
    }

    /**
     * Finishes about one second later on a new thread, leaving the green success circle on screen.
     * An interrupt only prints its trace and still finishes.
     */
    private void finishFaceAuthActivity() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                FaceAuthActivity.this.finish();
            }
        }.start();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Face authentication is cancelled here even when cancle or fallback already did so, so
        // closing the screen by any route also stops the running attempt.
        ETASManager.ifaaCancel(this, IFAAAuthTypeEnum.AUTHTYPE_FACE);
        unregisterReceiver(statusReciver);
        // The static references are dropped when the screen closes. A later onStatus call sets
        // them again.
        if (mEetasRegister != null)
            mEetasRegister = null;
        if (mEtasAuthentication != null)
            mEtasAuthentication = null;
        if (mIfaaAuthenticatorCallback != null)
            mIfaaAuthenticatorCallback = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes are read on gaining focus, after the layout has been measured. For example, a
        // 300x240 view gives radius1 240 and later loadCircle(120).
        if (hasFocus) {
            radius1 = Math.min(mFaceAuthSuccessView.getWidth(), mFaceAuthSuccessView.getHeight());//取宽和高中较小的一个作为圆半径的倍数
        }
    }

    /**
     * Cancel, fallback, system block and fail each deliver an EtasResult with their own code and
     * message through onResult, then call onStatus, then finish. Cancel and fallback also cancel
     * face authentication first.
     */
    private void cancle() {
        ETASManager.ifaaCancel(this, IFAAAuthTypeEnum.AUTHTYPE_FACE);
        EtasResult result = new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_CANCELED, "认证操作已被取消");
        mIfaaAuthenticatorCallback.onResult(result);
        mIfaaAuthenticatorCallback.onStatus(AuthStatusCode.RESULT_CANCELED);
        finish();
    }

    private void fallback() {
        ETASManager.ifaaCancel(this, IFAAAuthTypeEnum.AUTHTYPE_FACE);
        EtasResult result = new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK, "认证操作已被取消并跳转到其他操作");
        mIfaaAuthenticatorCallback.onResult(result);
        mIfaaAuthenticatorCallback.onStatus(AuthStatusCode.RESULT_FALLBACK);
        finish();
    }

    private void systemBlock() {
        EtasResult result = new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_BLOCK, "连续多次校验失败，人脸校验被暂时锁定");
        mIfaaAuthenticatorCallback.onResult(result);
        mIfaaAuthenticatorCallback.onStatus(AuthStatusCode.RESULT_SYSTEMBLOCK);
        finish();
    }

    private void fail() {
        EtasResult result = new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL, "验证失败，系统人脸不匹配");
        mIfaaAuthenticatorCallback.onResult(result);
        mIfaaAuthenticatorCallback.onStatus(AuthStatusCode.RESULT_FAIL);
        finish();
    }

    /**
     * Loads the rotation resource afresh on each call and replaces any animation running on the
     * face image.
     */
    private void startAnimation() {
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.face_auth_anim);
        mFaceImage.startAnimation(rotate);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the default handling never closes the activity. Before
        // success it acts as a cancel; after success it does nothing, and the delayed finish
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isSuccess) {
                cancle();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        /**
         * UI updates go through this weak reference and stop if it has been cleared. The counters
         * and result methods are reached through the enclosing instance.
         */
        WeakReference<FaceAuthActivity> weakrfaceAuthActivity;

        public MyBroadcastReceiver(FaceAuthActivity faceAuthActivity) {
            this.weakrfaceAuthActivity = new WeakReference<>(faceAuthActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final FaceAuthActivity faceAuthActivity = weakrfaceAuthActivity.get();
            if (faceAuthActivity == null) {
                return;
            }
            // A missing extra defaults to the RESULT_COMPLETED ordinal, which matches no branch
            // below, so such a broadcast changes nothing.
            int status = intent.getIntExtra(FaceAuthActivity.FACE_AUTH_STATUS_VALUE, AuthStatusCode.RESULT_COMPLETED.ordinal());
            if (status == AuthStatusCode.STATUS_WAITING_FOR_INPUT.ordinal()) {
                faceAuthActivity.mTvReasonTitle.setText("验证人脸");
            } else if (status == AuthStatusCode.STATUS_NO_MATCH.ordinal()) {
                faceAuthActivity.mTvReasonTitle.setText("请再试一次");
            } else if (status == AuthStatusCode.RESULT_TIMEOUT.ordinal()) {
                faceAuthActivity.mTvReasonTitle.setText("人脸认证超时");
                faceAuthActivity.mFaceImage.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(faceAuthActivity, R.anim.shake);
                faceAuthActivity.mFaceImage.startAnimation(animation);
                faceAuthActivity.mLlFallback.setVisibility(View.VISIBLE);
                faceAuthActivity.mLlFaceAuth.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);
                if (FaceAuthActivity.this.authNum < 1) {
                    faceAuthActivity.mTvFallback.setText("再试一次");
                } else {
                    if (!FaceAuthActivity.this.mRegisterStatus && !IfaaCommonUtils.isBlank(FaceAuthActivity.this.mFallbackTitle)) {
                        faceAuthActivity.mTvFallback.setText(FaceAuthActivity.this.mFallbackTitle);
                        faceAuthActivity.mLlFaceAuth.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud);
                    } else {
                        FaceAuthActivity.this.fail();
                    }
                }
                FaceAuthActivity.this.authNum++;
            } else if (status == AuthStatusCode.RESULT_SYSTEMBLOCK.ordinal()) {
                faceAuthActivity.mTvReasonTitle.setText("人脸校验被暂时锁定");
                FaceAuthActivity.this.systemBlock();
            } else if (status == AuthStatusCode.RESULT_FAIL.ordinal()) {
                faceAuthActivity.mTvReasonTitle.setText("人脸认证失败");
                faceAuthActivity.mFaceImage.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(faceAuthActivity, R.anim.shake);
                faceAuthActivity.mFaceImage.startAnimation(animation);
                faceAuthActivity.mLlFallback.setVisibility(View.VISIBLE);
                faceAuthActivity.mLlFaceAuth.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);
                if (FaceAuthActivity.this.authNum < 1) {
                    faceAuthActivity.mTvFallback.setText("再试一次");
                } else {
                    if (!FaceAuthActivity.this.mRegisterStatus && !IfaaCommonUtils.isBlank(FaceAuthActivity.this.mFallbackTitle)) {
                        faceAuthActivity.mTvFallback.setText(FaceAuthActivity.this.mFallbackTitle);
                        faceAuthActivity.mLlFaceAuth.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud);
                    } else {
                        FaceAuthActivity.this.fail();
                    }
                }
                FaceAuthActivity.this.authNum++;
            } else if (status == AuthStatusCode.RESULT_SUCCESS.ordinal()) {
                // Success stops the scan animation, disables cancel and sets isSuccess so back no
                // longer cancels. The circle is drawn at half of radius1; when its animation ends
                // it turns green and the delayed finish is scheduled.
                faceAuthActivity.mFaceImage.clearAnimation();
                faceAuthActivity.mFaceImage.setVisibility(View.GONE);
                isSuccess = true;
                faceAuthActivity.mTvCancel.setEnabled(false);
                faceAuthActivity.mTvReasonTitle.setText("人脸认证成功");
                faceAuthActivity.mFaceAuthSuccessView.loadCircle(radius1 / 2);
                faceAuthActivity.mFaceAuthSuccessView.addCircleAnimatorEndListner(new FaceAuthSuccessView.OnCircleFinishListener() {
                    @Override
                    public void onCircleDone() {
                        faceAuthActivity.mFaceAuthSuccessView.setPaintColor(Color.GREEN);
                        FaceAuthActivity.this.finishFaceAuthActivity();
                    }
                });
            }
        }
    }
}
