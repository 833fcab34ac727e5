/*
 * Logs in with a phone number and a six-character code typed into BoxCaptchaView. The number
 * arrives as the phone extra. A code is requested as soon as the views are ready, and again
 * whenever tv_resend is tapped. Once the typed code reaches six characters the login request is
 * sent. When it completes, the user info is loaded, activities are finished through
 * ActivityStackManager, and IfaaActivity_ is opened for face or fingerprint authentication.
 */
package com.cyvevio.smallfish.activity.login;

import android.view.View;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.SfBaseActivity;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.cyvevio.smallfish.view.BoxCaptchaView;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.valmeza.etas.IfaaBaseInfo;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_captcha)
public class CaptchaActivity extends SfBaseActivity {

    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    TextView tv_title;
    @ViewById
    BoxCaptchaView bcv_code;

    /**
     * Set by CaptchaActivity_ from the intent. It is used in the title and in both requests with
     * no null or format check.
     */
    @Extra
    String phone;

    /**
     * The title shows the phone number through a formatted string resource. The first code is
     * requested here, right after binding, so opening the screen always makes one sendCode call.
     */
    @AfterViews
    void initView () {
        tv_title.setText(getString(R.string.activity_captcha_title_4, phone));
        bcv_code.setOnInputChangedListener(new BoxCaptchaView.InputChangedListener() {
            @Override
            public void inputChanged(String input) {
                // Fires on every change whose input has at least six characters. For example,
                // typing the sixth digit sends the login with that six-character string.
                if (input.length() >= 6) {
                    doLogin(input);
                }
            }
        });

        getCaptcha();
    }

    /**
     * code_type "1" here, versus "2" in BindingActivity. On success the server's resultmsg is
     * shown as a toast; on failure the error message is shown.
     */
    void getCaptcha () {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code_type", "1");

        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .sendCode(map)
                .compose(ObservableHelper.<UnifiedResultInfo>startReading())
                .compose(ObservableHelper2.<UnifiedResultInfo>checkResult())
                .compose(ObservableHelper.<UnifiedResultInfo>toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {
                    @Override
                    public void onNext(UnifiedResultInfo info) {
                        ToastHelper.getInstance(activity).showToast(info.getResultmsg());
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Unlike BindingActivity.doLogin, this starts loadUserInfo from onComplete, so it runs only
     * after the login stream ends without error; onNext ignores the reply. getToken receives
     * sysUserInfo and is applied before the other transformers.
     */
    void doLogin (String verCode) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("veri_code", verCode);
        map.put("facility", "android");

        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .login(map)
                .compose(ObservableHelper2.getToken(sysUserInfo))
                .compose(ObservableHelper.<UnifiedResultInfo>startReading())
                .compose(ObservableHelper2.<UnifiedResultInfo>checkResult())
                .compose(ObservableHelper.<UnifiedResultInfo>toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {
                    @Override
                    public void onNext(UnifiedResultInfo info) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        loadUserInfo();
                    }
                });
    }

    /**
     * On completion the activity stack is finished first. The authentication screen is then opened
     * from this activity with can_pass set to true.
     */
    void loadUserInfo () {
        getUserInfo()
                .compose(ObservableHelper.<UserInfo>toMainThread())
                .subscribe(new RestSubscriber<UserInfo>() {
                    @Override
                    public void onNext(UserInfo info) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) e).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        ActivityStackManager.getInstance().doMultipleFinish();

                        // Face is chosen only when fingerprint is unsupported and face is
                        // supported. Every other case, including a device that supports neither,
                        // opens the fingerprint type.
                        if (!IfaaHelper.isSupportFingerprint(activity.getApplicationContext())
                                && IfaaHelper.isSupportFace(activity.getApplicationContext())) {
                            IfaaActivity_.intent(activity).can_pass(true).ifaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE).start();
                        } else {
                            IfaaActivity_.intent(activity).can_pass(true).ifaaAuthType(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT).start();
                        }
                    }
                });
    }

    /**
     * Requests another code with the same phone and code_type, leaving the BoxCaptchaView input as
     * it is.
     */
    @Click(R.id.tv_resend)
    void onTvResendClick (View view) {
        getCaptcha();
    }
}
