/*
 * Deregisters: deregInit builds the request, the server's reply goes to EtasDeregister.dereg, and
 * dereg's result reaches the callback as it is, success or not. Init and network failures come
 * through fail to the same onResult.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.biz.EtasDeregister;
import com.valmeza.etas.callback.IfaaDeregisterCallback;
import com.valmeza.etas.utils.IfaaClient;

/**
 * 注销：服务器接受后在认证器中注销
 */
public class IfaaDeregister extends IfaaTask {
    private final IfaaDeregisterCallback callback;

    public IfaaDeregister(IfaaBaseInfo ifaaBaseInfo, IfaaDeregisterCallback callback, IfaaClient ifaaClient) {
        super(ifaaBaseInfo, ifaaClient);
        this.callback = callback;
    }

    @Override
    protected void fail(EtasResult result) {
        callback.onResult(result);
    }

    public void start() {
        final EtasDeregister etasDeregister = new EtasDeregister(ifaaBaseInfo);
        EtasResult init = etasDeregister.deregInit();
        // Stops before any network call when the request cannot be built; the callback gets the
        // init result itself.
        if (init.getCode() != IFAAErrorCodeEnum.SUCCESS) {
            fail(init);
            return;
        }
        send(init.getMsg(), reply -> etasDeregister.dereg(reply, new EtasAuthenticatorCallback() {
            @Override
            public void onResult(EtasResult result) {
                callback.onResult(result);
            }

            // Status updates from the authenticator are dropped; only the final result is passed
            // on.
            @Override
            public void onStatus(IfaaCommon.AuthStatusCode status) {
            }
        }));
    }
}
