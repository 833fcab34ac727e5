package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.biz.EtasAuthentication;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.callback.IfaaAuthenticationCallback;
import com.valmeza.etas.utils.IfaaClient;

/**
 * 认证：请求挑战，交给认证器，再把认证器的应答发给服务器。WRONG_AUTHDATAINDEX 的结果带着模板更新数据，
 * 调用方可用它调用 ETASManager.ifaaTemplateUpdate
 */
public class IfaaAuthentication extends IfaaTask {
    private final IfaaAuthenticationCallback callback;

    public IfaaAuthentication(IfaaBaseInfo ifaaBaseInfo, IfaaAuthenticationCallback callback, IfaaClient ifaaClient) {
        super(ifaaBaseInfo, ifaaClient);
        this.callback = callback;
    }

    @Override
    protected void fail(EtasResult result) {
        callback.onResult(result);
    }

    public void start() {
        final EtasAuthentication etasAuthentication = new EtasAuthentication(ifaaBaseInfo);
        EtasResult init = etasAuthentication.authInit();
        if (init.getCode() != IFAAErrorCodeEnum.SUCCESS) {
            fail(init);
            return;
        }
        send(init.getMsg(), reply -> etasAuthentication.auth(reply, new EtasAuthenticatorCallback() {
            @Override
            public void onResult(EtasResult result) {
                if (result.getCode() != IFAAErrorCodeEnum.SUCCESS) {
                    fail(result);
                } else {
                    send(result.getMsg(), finish -> callback.onResult(etasAuthentication.authFinish(finish)));
                }
            }

            @Override
            public void onStatus(IfaaCommon.AuthStatusCode status) {
                callback.onStatus(status);
            }
        }));
    }
}
