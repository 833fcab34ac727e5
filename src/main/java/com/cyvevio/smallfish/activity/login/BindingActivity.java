/*
 * Collects a mobile number and a verification code and sends them, with the societyJson extra, to
 * CommonRestService.societyLogin. The code view's click asks sendCode for a code, and the submit
 * button runs doValidate before anything is sent. A successful login reply starts loadUserInfo,
 * and finishing that fetch calls ActivityStackManager.doMultipleFinish. Each request goes through
 * the same ObservableHelper and ObservableHelper2 transformers, and each failure is shown as a
 * toast with the exception message.
 */
package com.cyvevio.smallfish.activity.login;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.SfBaseActivity;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.jsonbean.UserInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.ActivityStackManager;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidInputsExtend;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidToastMessageDisplay;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.lanbedex.common.widget.utils.NextInputsExtend.CustomWidgetAccess;
import com.lanbedex.common.widget.view.VerificationCodeView;
import com.github.lanvetix.inputs.StaticScheme;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_binding)
public class BindingActivity extends SfBaseActivity {

    /**
     * Preference store passed to ObservableHelper2.getToken during login. BindingActivity_ assigns
     * it in init_, before any view is bound.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    EditText et_phone;
    @ViewById
    VerificationCodeView vcv;

    /**
     * Intent extra copied in by BindingActivity_.injectExtras_. It stays null when the starting
     * intent lacks the key, and doLogin sends it to the server.
     */
    @Extra
    String societyJson;

    /**
     * Runs after the views are bound, because BindingActivity_.onViewChanged calls it after
     * initBase. The toolbar's own title is cleared so only toolbar_title shows text, and the back
     * arrow just finishes this screen.
     */
    @AfterViews
    void initView () {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_binding_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);

        // The code view reports two events: clicks for requesting a code, and errors. Every error
        // shows the same toast, whatever value what carries.
        vcv.setOnResultListener(new VerificationCodeView.OnResultListener() {
            @Override
            public void onError(int what) {
                ToastHelper.getInstance(activity).showToast(R.string.activity_login_error_1);
            }

            @Override
            public void onClick() {
                getCaptcha();
            }
        });
    }

    /**
     * Requests a code for the phone field exactly as typed, without running doValidate, so an
     * empty or malformed number still reaches sendCode. code_type is "2" here, while
     * CaptchaActivity sends "1".
     */
    void getCaptcha () {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", et_phone.getText().toString());
        map.put("code_type", "2");

        // The transformers run in the listed order: startReading, then checkResult, then
        // toMainThread. On success the server's resultmsg is shown as a toast.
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
     * BindingActivity_ wires this to btn_submit. The login request goes out only when validate()
     * returns true.
     */
    @Click(R.id.btn_submit)
    void onBtnSubmitClick (View view) {
        if (validate()) {
            doLogin();
        }
    }

    /**
     * Rules checked through the base class. The phone must be non-empty and match the
     * ChineseMobile scheme, and the code view must be non-empty. Each rule has its own string
     * resource, failures are shown as toasts through AndroidToastMessageDisplay, and the method
     * returns the result of test().
     */
    @Override
    public boolean doValidate() {
        CustomWidgetAccess customWidgetAccess = new CustomWidgetAccess(activity);
        AndroidToastMessageDisplay messageDisplay = new AndroidToastMessageDisplay();
        AndroidInputsExtend androidInputsExtend = new AndroidInputsExtend();
        androidInputsExtend.setMessageDisplay(messageDisplay);

        androidInputsExtend.add(customWidgetAccess.findEditText(R.id.et_phone),
                StaticScheme.Required().msg(getString(R.string.activity_login_error_1)),
                StaticScheme.ChineseMobile().msg(getString(R.string.activity_login_error_2)));
        androidInputsExtend.add(customWidgetAccess.findVerificationCodeView(R.id.vcv),
                StaticScheme.Required().msg(getString(R.string.activity_binding_error_1)));

        return androidInputsExtend.test();
    }

    /**
     * Sends mobile, veri_code, facility and societyJson to societyLogin. getToken receives
     * sysUserInfo and is applied before the read, check and thread transformers. The first reply
     * passed to onNext starts loadUserInfo, and onComplete does nothing.
     */
    void doLogin () {
        Map map = new HashMap<>();
        map.put("mobile", et_phone.getText().toString());
        map.put("veri_code", vcv.getText());
        map.put("facility", "android");
        map.put("societyJson", societyJson + "}");

        RetrofitBindHelper
                .getInstance()
                .doBind(CommonRestService.class)
                .societyLogin(map)
                .compose(ObservableHelper2.getToken(sysUserInfo))
                .compose(ObservableHelper.<UnifiedResultInfo>startReading())
                .compose(ObservableHelper2.<UnifiedResultInfo>checkResult())
                .compose(ObservableHelper.<UnifiedResultInfo>toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {
                    @Override
                    public void onNext(UnifiedResultInfo info) {
                        loadUserInfo();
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
     * Fetches the user through the base class getUserInfo and ignores each item. Activities are
     * finished only on completion, so a failed fetch leaves this screen open and shows a toast.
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
                    }
                });
    }
}
