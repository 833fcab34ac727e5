/*
 * Receives the SDK's result callbacks, turns each one into a broadcast for this app's own screens
 * and then closes itself. onCreate and onNewIntent both give the incoming intent to the SDK, which
 * calls onResp on this activity. The pay entry subclass goes through the same path.
 */
package com.cyvevio.smallfish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvolia.yixuehui.payhelper.wxpay.WxData;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页:授权码以广播 action_message_wxlogin_success/extra_wxlogin 交给登录页,
 * 分享结果以 action_message_wxshare_success/extra_wxshare(成功为 "9001")交给分享页,
 * 支付结果以 action_message_wxpay_success/extra_wxpay(成功为 "9000")交给支付页
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxData.getAppId());
        // If the SDK does not recognise the intent, nothing will call back, so the screen closes
        // at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback intent and not the one that first
        // started this activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // A sign-in that did not succeed matches no branch, so no broadcast is sent for it; the
        // screen still finishes.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && ok) {
            send("action_message_wxlogin_success", "extra_wxlogin", ((SendAuth.Resp) resp).code);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // Share and pay send their success markers or, on failure, the SDK's errCode as text,
            // for example "-2".
            send("action_message_wxshare_success", "extra_wxshare", ok ? "9001" : String.valueOf(resp.errCode));
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            send("action_message_wxpay_success", "extra_wxpay", ok ? "9000" : String.valueOf(resp.errCode));
        }
        // The activity closes after every response, whatever its type or result.
        finish();
    }

    private void send(String action, String extra, String value) {
        // setPackage keeps the broadcast inside this app's own package.
        sendBroadcast(new Intent(action).setPackage(getPackageName()).putExtra(extra, value));
    }
}
