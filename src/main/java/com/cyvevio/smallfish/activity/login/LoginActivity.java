/*
 * Sign-in screen with two routes. The phone route checks the number as required and as a Chinese
 * mobile number, shows any failure as a toast, then opens the captcha screen with it. The social
 * route builds a LoginInfo for the chosen platform and starts LoginSelectActivity for a result. On
 * a recognised result code it packs the returned account fields into JSON for the binding screen.
 */
package com.cyvevio.smallfish.activity.login;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvevio.smallfish.R;
import com.cyvevio.smallfish.activity.SfBaseActivity;
import com.cyvevio.smallfish.net.jsonbean.SocietyJson;
import com.github.lanvetix.inputs.StaticScheme;
import com.google.gson.Gson;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidInputsExtend;
import com.lanbedex.common.base.utils.NextInputsExtend.AndroidToastMessageDisplay;
import com.lanbedex.common.base.utils.NextInputsExtend.InputsAccessExtend;
import com.obvolia.yixuehui.payhelper.activity.LoginSelectActivity;
import com.obvolia.yixuehui.payhelper.bean.LoginInfo;
import com.obvolia.yixuehui.payhelper.bean.WeiboInfo;
import com.obvolia.yixuehui.payhelper.bean.WxpayInfo;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 登录: a phone number goes on to the SMS code screen; WeChat, QQ and Weibo sign in through the
 * payhelper and then bind a phone.
 */
@EActivity(R.layout.activity_login)
public class LoginActivity extends SfBaseActivity {

    /**
     * LoginActivity_ routes results with this request code to onSocietyLoginResult.
     */
    private static final int REQUEST_SOCIETY_LOGIN = 1000;

    @ViewById
    Toolbar toolbar;
    @ViewById
    TextView toolbar_title;
    @ViewById
    EditText et_phone;

    @AfterViews
    void initView() {
        // The toolbar's own title is blanked so that only toolbar_title shows, with the login
        // title string.
        toolbar.setTitle("");
        toolbar_title.setText(R.string.activity_login_title_1);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.sf_toolbar_back);
    }

    @Click(R.id.btn_next)
    void onBtnNextClick(View view) {
        // validate() is inherited; this class supplies the checks through doValidate below. The
        // text is passed on as typed, without trimming.
        if (validate()) {
            CaptchaActivity_.intent(activity).phone(et_phone.getText().toString()).start();
        }
    }

    @Override
    public boolean doValidate() {
        InputsAccessExtend access = new InputsAccessExtend(activity);
        AndroidInputsExtend inputs = new AndroidInputsExtend();
        inputs.setMessageDisplay(new AndroidToastMessageDisplay());
        inputs.add(access.findEditText(R.id.et_phone),
                StaticScheme.Required().msg(getString(R.string.activity_login_error_1)),
                StaticScheme.ChineseMobile().msg(getString(R.string.activity_login_error_2)));
        // test() runs both rules on et_phone, and a failure shows its message through the toast
        // display set above.
        return inputs.test();
    }

    @Click(R.id.iv_wechat)
    void onIvWechatClick(View view) {
        toSocietyLogin("weixin");
    }

    @Click(R.id.iv_qq)
    void onIvQqClick(View view) {
        toSocietyLogin("qq");
    }

    @Click(R.id.iv_weibo)
    void onIvWeiboClick(View view) {
        toSocietyLogin("weibo");
    }

    void toSocietyLogin(String type) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setType(type);
        // Weibo gets its key, redirect URL and scope. WeChat and QQ both get a WxpayInfo whose app
        // id depends on the type, and both carry the WeChat app secret.
        if (type.equals("weibo")) {
            WeiboInfo weiboInfo = new WeiboInfo();
            weiboInfo.setAppKey(getString(R.string.weibo_app_key));
            weiboInfo.setRedirectUrl(getString(R.string.weibo_redirect_url));
            weiboInfo.setScope(getString(R.string.weibo_scope));
            loginInfo.setWeiboInfo(weiboInfo);
        } else {
            // LoginSelectActivity reads the QQ app id from the WeChat info as well.
            WxpayInfo wxpayInfo = new WxpayInfo();
            wxpayInfo.setAppId(getString(type.equals("qq") ? R.string.qq_app_id : R.string.wx_app_id));
            wxpayInfo.setAppSecret(getString(R.string.wx_app_secret));
            loginInfo.setWxpayInfo(wxpayInfo);
        }
        // The result comes back to onSocietyLoginResult through REQUEST_SOCIETY_LOGIN.
        Intent intent = new Intent(activity, LoginSelectActivity.class);
        intent.putExtra("LOGIN_INFO", loginInfo);
        startActivityForResult(intent, REQUEST_SOCIETY_LOGIN);
    }

    /**
     * 1003 WeChat, 1004 QQ, 1005 Weibo. The user's platform details go to the binding screen as
     * JSON without its closing brace, which BindingActivity appends.
     */
    @OnActivityResult(REQUEST_SOCIETY_LOGIN)
    void onSocietyLoginResult(int resultCode, Intent data) {
        // Any other code, a cancel for example, leaves the user on this screen with nothing passed
        // on.
        if (resultCode != 1003 && resultCode != 1004 && resultCode != 1005) {
            return;
        }
        SocietyJson societyJson = new SocietyJson();
        // Extras that are missing from data come back null, and Gson leaves null fields out of the
        // JSON by default.
        societyJson.setPlatformName(data.getStringExtra("platform_name"));
        societyJson.setExpirationDate(data.getStringExtra("expiration_date"));
        societyJson.setUserName(data.getStringExtra("user_name"));
        societyJson.setIconURL(data.getStringExtra("icon_url"));
        societyJson.setProfileURL(data.getStringExtra("profile_url"));
        societyJson.setAccessToken(data.getStringExtra("access_token"));
        societyJson.setAccessSecret(data.getStringExtra("access_secret"));
        societyJson.setUsid(data.getStringExtra("usid"));
        String json = new Gson().toJson(societyJson);
        // Dropping the last character removes the closing brace. For example, {"usid":"7"} is
        // passed on as {"usid":"7".
        BindingActivity_.intent(activity).societyJson(json.substring(0, json.length() - 1)).start();
    }
}
