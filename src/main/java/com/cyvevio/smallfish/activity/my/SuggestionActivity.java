/*
 * Feedback screen that collects a name, a phone number and a message and posts them, with the
 * stored user token, to the feedback endpoint. The views and the preference holder are injected
 * before initView runs. The submit click calls doSubmit only when validation passes. A request
 * that completes closes the screen, and a failed one shows its message as a toast. A second click
 * target opens the phone dialer.
 */
package com.cyvevio.smallfish.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.net.jsonbean.UnifiedResultInfo;
import com.cyvevio.smallfish.net.rest.CommonRestService;
import com.cyvevio.smallfish.net.rest.ObservableHelper2;
import com.cyvevio.smallfish.net.rest.RestSubscriber;
import com.cyvevio.smallfish.pref.SysUserInfo_;
import com.lanbedex.common.base.activity.BaseActivity;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidInputsExtend;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidToastMessageDisplay;
import com.lanbedex.common.base.utils.NextInputsExtend.InputsAccessExtend;
import com.lanbedex.common.net.rest.error.RestThrowable;
import com.lanbedex.common.net.rest.utils.ObservableHelper;
import com.lanbedex.common.net.rest.utils.RetrofitBindHelper;
import com.lanbedex.common.util.ToastHelper;
import com.github.lanvetix.inputs.StaticScheme;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

// 意见反馈
@EActivity(R.layout.activity_suggestion)
public class SuggestionActivity extends BaseActivity {
    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    EditText et_name;
    @ViewById
    EditText et_phone;
    @ViewById
    EditText et_content;
    /**
     * Stored user preferences; only the token is read here, and it is sent as the credential with
     * the feedback.
     */
    @Pref
    SysUserInfo_ sysUserInfo;

    /**
     * Runs once the injected views are set. The title is cleared on the Toolbar and shown in
     * toolbar_title instead, and the navigation arrow finishes the activity.
     */
    @AfterViews
    void initView() {
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_suggestion_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);
    }

    /**
     * doSubmit is reached only when validate() returns true, so an incomplete form sends no
     * request.
     */
    @Click(R.id.btn_submit)
    void onBtnSubmitClick(View v) {
        if (validate()) {
            doSubmit();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, and the user still places the
     * call.
     */
    @Click(R.id.tv_call)
    void onTvCallClick(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        String phone = "tel:021-55501234";
        intent.setData(Uri.parse(phone));
        startActivity(intent);
    }

    /**
     * Overrides the base class hook. It registers the three fields in the order name, phone,
     * content, each with a Required rule and its own error string, and routes messages to a toast
     * display. The result of inputs.test() is returned as the verdict.
     */
    @Override
    public boolean doValidate() {
        InputsAccessExtend access = new InputsAccessExtend(activity);
        AndroidToastMessageDisplay messageDisplay = new AndroidToastMessageDisplay();
        AndroidInputsExtend inputs = new AndroidInputsExtend();
        inputs.setMessageDisplay(messageDisplay);
        inputs.add(access.findEditText(R.id.et_name), StaticScheme.Required().msg(getString(R.string.activity_suggestion_error_1)));
        inputs.add(access.findEditText(R.id.et_phone), StaticScheme.Required().msg(getString(R.string.activity_suggestion_error_2)));
        inputs.add(access.findEditText(R.id.et_content), StaticScheme.Required().msg(getString(R.string.activity_suggestion_error_3)));
        return inputs.test();
    }

    void doSubmit() {
        // Keys are the names the feedback call expects. Values are the raw field text, and they
        // are not trimmed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", et_name.getText().toString());
        params.put("user_mobile", et_phone.getText().toString());
        params.put("content", et_content.getText().toString());
        // The stream passes through startReading, then checkResult, then toMainThread, so the
        // subscriber can show toasts and finish the activity. With no stored token, null is passed
        // as the token.
        RetrofitBindHelper.getInstance().doBind(CommonRestService.class)
                .commitFeedback(sysUserInfo.token().getOr(null), params)
                .compose(ObservableHelper.<UnifiedResultInfo>startReading())
                .compose(ObservableHelper2.<UnifiedResultInfo>checkResult())
                .compose(ObservableHelper.<UnifiedResultInfo>toMainThread())
                .subscribe(new RestSubscriber<UnifiedResultInfo>() {
                    @Override
                    public void onError(Throwable t) {
                        // Shows the failure text and leaves the form filled in, so the user can
                        // submit again.
                        ToastHelper.getInstance(activity).showToast(((RestThrowable) t).getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Closing happens on completion rather than in onNext, so the screen stays
                        // open when the stream ends in an error.
                        SuggestionActivity.this.finish();
                    }

                    @Override
                    public void onNext(UnifiedResultInfo info) {
                    }
                });
    }
}
