/*
 * Runs one third-party sign-in (WeChat, QQ or Weibo), chosen from the type and platform info in
 * the serialized LOGIN_INFO extra, and hands the signed-in user back to the caller. Each path
 * first gets a token through the platform SDK, then fetches the user's profile. It packs both into
 * a result Intent with the same eight extras, returned with code 1003 for WeChat, 1004 for QQ or
 * 1005 for Weibo. QQ and Weibo SDK replies come back through onActivityResult, while the WeChat
 * auth code comes through a broadcast receiver. Failures and cancels finish without setting a
 * result, so the caller gets Android's default cancelled result.
 */
package com.obvolia.yixuehui.payhelper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.obvolia.yixuehui.payhelper.bean.LoginInfo;
import com.obvolia.yixuehui.payhelper.net.jsonbean.QQTokenInfo;
import com.obvolia.yixuehui.payhelper.net.jsonbean.QQUserInfo;
import com.obvolia.yixuehui.payhelper.net.jsonbean.WXAccessToken;
import com.obvolia.yixuehui.payhelper.net.jsonbean.WXUserinfo;
import com.obvolia.yixuehui.payhelper.net.jsonbean.WeiboUserinfo;
import com.obvolia.yixuehui.payhelper.net.rest.CommonRestService;
import com.obvolia.yixuehui.payhelper.net.rest.utils.RetrofitBindHelper;
import com.obvolia.yixuehui.payhelper.wxpay.WxData;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Has no layout of its own; it exists only for the lifetime of one login attempt and finishes
 * itself when that attempt ends.
 */
public class LoginSelectActivity extends Activity {

    /**
     * Same object as this, kept so the anonymous SDK listeners and subscribers can pass it as a
     * Context.
     */
    private Activity mActivity;
    LoginInfo loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The caller must supply LOGIN_INFO; its type string selects the platform and its info
        // objects supply app ids, the WeChat secret and the Weibo auth settings.
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("LOGIN_INFO");
        // WeChat runs when wxpay info exists and the type is "weixin". QQ also needs the wxpay
        // info, whose app id it uses. Weibo needs weibo info and type "weibo".
        if (loginInfo.getWxpayInfo() == null || !loginInfo.getType().equals("weixin")){
            if (loginInfo.getWxpayInfo() == null || !loginInfo.getType().equals("qq")){
                if (loginInfo.getWeiboInfo() != null && loginInfo.getType().equals("weibo")){
                    // The SDK must be installed with this AuthInfo before doWeiboLogin creates the
                    // SsoHandler.
                    mAuthInfo = new AuthInfo(mActivity, loginInfo.getWeiboInfo().getAppKey(), loginInfo.getWeiboInfo().getRedirectUrl(), loginInfo.getWeiboInfo().getScope());
                    WbSdk.install(mActivity, mAuthInfo);
                    doWeiboLogin();
                }
            }
            else {
                doQQLogin();
            }
        }
        else {
            // Creating api here also marks the WeChat path, which onDestroy checks before
            // unregistering the receiver.
            api = WXAPIFactory.createWXAPI(mActivity, null);

            IntentFilter filter=new IntentFilter();
            filter.addAction("action_message_wxlogin_success");
            // The flag overload only exists from API 33. RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter);
            }
            doWXLogin();
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is only registered on the WeChat path, where api is created
        if (mActivity != null && api != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Kept as fields because onActivityResult must forward results to the same listener that
     * started the login.
     */
    Tencent mTencent;
    IUiListener mLoginListener;
    void doQQLogin() {
        mLoginListener = new IUiListener(){
            @Override
            public void onComplete(Object response) {
                // The token reply is turned back into JSON text and mapped onto QQTokenInfo.
                QQTokenInfo qqTokenInfo = JSON.parseObject(response.toString(), QQTokenInfo.class);
                // Token and openid must be set on mTencent before getQQUserinfo, which builds its
                // request from mTencent.getQQToken().
                mTencent.setAccessToken(qqTokenInfo.getAccess_token(), qqTokenInfo.getExpires_in());
                mTencent.setOpenId(qqTokenInfo.getOpenid());
                getQQUserinfo();
            }
            @Override
            public void onError(UiError e) {
                Toast.makeText(mActivity, "授权失败", Toast.LENGTH_LONG).show();
                finish();
            }
            @Override
            public void onCancel() {
                Toast.makeText(mActivity, "用户取消", Toast.LENGTH_LONG).show();
                finish();
            }
        };
        mTencent = Tencent.createInstance(loginInfo.getWxpayInfo().getAppId(), mActivity);
        mTencent.login(mActivity, "all", mLoginListener);
    }

    void getQQUserinfo() {
        // Held in a final local so the anonymous listener can read the access token for the
        // result.
        final QQToken mQQToken = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(mActivity, mQQToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                QQUserInfo qqUserInfo = JSON.parseObject(response.toString(), QQUserInfo.class);
                Intent intent = new Intent();
                intent.putExtra("platform_name", "qq");
                // The expiry is passed as a string built from whatever mTencent reports.
                intent.putExtra("expiration_date", String.valueOf(mTencent.getExpiresIn()));
                intent.putExtra("user_name", qqUserInfo.getNickname());
                intent.putExtra("icon_url", qqUserInfo.getFigureurl());
                intent.putExtra("profile_url", "");
                intent.putExtra("access_token", mQQToken.getAccessToken());
                intent.putExtra("access_secret", "");
                intent.putExtra("usid", mTencent.getOpenId());
                setResult(1004, intent);
                finish();
            }

            @Override
            public void onError(UiError e) {
                Toast.makeText(mActivity, "取得用户信息失败", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancel() {
                Toast.makeText(mActivity, "用户取消", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called on every path; only the QQ login starts an SDK screen whose result this listener
        // handles.
        Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
        // mSsoHandler exists only on the Weibo path.
        if (mSsoHandler != null) {
           mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    IWXAPI api;
    void doWXLogin() {
        // Without the WeChat app installed, the auth request cannot be handled, so the activity
        // ends at once.
        if (!api.isWXAppInstalled()){
            Toast.makeText(mActivity, "请安装微信！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Versions reporting a support level below this fixed threshold are rejected before any
        // request is sent.
        if (api.getWXAppSupportAPI() < 0x22000001){
            Toast.makeText(mActivity, "当前微信版本过低，请安装最新版本微信！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The app id is stored in WxData and read back, so registerApp and any later WeChat code
        // use the same id.
        WxData.setAppId(loginInfo.getWxpayInfo().getAppId());
        api.registerApp(WxData.getAppId());
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string is sent with the request and comes back with the auth response.
        req.state = "wx_login";
        api.sendReq(req);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The auth code is read before the action check and is only used on the success
            // action.
            String code = intent.getStringExtra("extra_wxlogin");
            if ("action_message_wxlogin_success".equals(intent.getAction())){
                getWXAccessToken(code);
            }
            else {
                finish();
            }
        }
    };

    void getWXAccessToken(String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appid", loginInfo.getWxpayInfo().getAppId());
        params.put("secret", loginInfo.getWxpayInfo().getAppSecret());
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // Exchanges the one-time auth code for an access token and openid, sending the app id and
        // secret as query parameters.
        Observable<String> connect = RetrofitBindHelper.getInstance().doBind(CommonRestService.class).getConnect("https://api.weixin.qq.com/sns/oauth2/access_token", params);
        // The request runs off the main thread, but replies are observed on the main thread
        // because the callbacks call finish and setResult.
        connect.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(String s) {
                        // The parsed token goes on to getWXUserInfo, which also needs it for the
                        // result extras.
                        WXAccessToken wxAccessToken = JSON.parseObject(s, WXAccessToken.class);
                        getWXUserInfo(wxAccessToken);
                    }
                });
    }

    void getWXUserInfo(final WXAccessToken wxAccessToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", wxAccessToken.getAccess_token());
        params.put("openid", wxAccessToken.getOpenid());
        Observable<String> connect = RetrofitBindHelper.getInstance().doBind(CommonRestService.class).getConnect("https://api.weixin.qq.com/sns/userinfo", params);
        connect.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        // Rx delivers onNext before onCompleted, so setResult has already run when
                        // the activity finishes here.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(String s) {
                        WXUserinfo userinfo = JSON.parseObject(s, WXUserinfo.class);
                        Intent intent = new Intent();
                        // Each platform fills the same eight keys. profile_url and access_secret
                        // are always empty, and usid holds the openid.
                        intent.putExtra("platform_name", "wxsession");
                        intent.putExtra("expiration_date", String.valueOf(wxAccessToken.getExpires_in()));
                        intent.putExtra("user_name", userinfo.getNickname());
                        intent.putExtra("icon_url", userinfo.getHeadimgurl());
                        intent.putExtra("profile_url", "");
                        intent.putExtra("access_token", wxAccessToken.getAccess_token());
                        intent.putExtra("access_secret", "");
                        intent.putExtra("usid", userinfo.getOpenid());
                        // No finish here; onCompleted closes the activity once the stream ends.
                        setResult(1003, intent);
                    }
                });
    }

    AuthInfo mAuthInfo;
    SsoHandler mSsoHandler;
    void doWeiboLogin() {
        // The handler is stored so onActivityResult can pass the Weibo SDK's reply back to it.
        mSsoHandler = new SsoHandler(mActivity);
        mSsoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                getWeiboUserInfo(oauth2AccessToken);
            }

            @Override
            public void cancel() {
                Toast.makeText(mActivity, "用户取消", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                Toast.makeText(mActivity, "取得用户信息失败", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    void getWeiboUserInfo(final Oauth2AccessToken oauth2AccessToken) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", oauth2AccessToken.getToken());
        params.put("uid", oauth2AccessToken.getUid());
        // Fetches the Weibo profile using the token and uid from the SSO result.
        Observable<String> connect = RetrofitBindHelper.getInstance().doBind(CommonRestService.class).getConnect("https://api.weibo.com/2/users/show.json", params);
        connect.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                    }

                    @Override
                    public void onNext(String s) {
                        WeiboUserinfo userinfo = JSON.parseObject(s, WeiboUserinfo.class);
                        Intent intent = new Intent();
                        intent.putExtra("platform_name", "sina");
                        // Unlike the other paths, the expiry comes from the token's getExpiresTime
                        // value rather than an expires_in field.
                        intent.putExtra("expiration_date", String.valueOf(oauth2AccessToken.getExpiresTime()));
                        intent.putExtra("user_name", userinfo.getScreen_name());
                        intent.putExtra("icon_url", userinfo.getAvatar_large());
                        intent.putExtra("profile_url", "");
                        intent.putExtra("access_token", oauth2AccessToken.getToken());
                        intent.putExtra("access_secret", "");
                        intent.putExtra("usid", oauth2AccessToken.getUid());
                        // As on the WeChat path, finish is left to onCompleted, which follows this
                        // onNext.
                        setResult(1005, intent);
                    }
                });
    }
}
