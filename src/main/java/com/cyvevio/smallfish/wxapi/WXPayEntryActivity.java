package com.cyvevio.smallfish.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvolia.yixuehui.payhelper.wxpay.WxData;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页:支付结果以本应用广播 action_message_wxpay_success 交给支付页,成功时 extra_wxpay 为 "9000"
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxData.getAppId());
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("action_message_wxpay_success").setPackage(getPackageName());
            intent.putExtra("extra_wxpay", resp.errCode == BaseResp.ErrCode.ERR_OK ? "9000" : String.valueOf(resp.errCode));
            sendBroadcast(intent);
        }
        finish();
    }
}
