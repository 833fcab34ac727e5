/*
 * Runs one authentication: twoRounds sends the authInit request, hands the server's challenge to
 * EtasAuthentication.auth, sends the authenticator's answer back and lets authFinish parse the
 * last reply. The same callback gets status updates while the user is asked and every outcome,
 * because fail also reports through onResult.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.biz.EtasAuthentication;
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
        twoRounds(etasAuthentication.authInit(), etasAuthentication::auth, etasAuthentication::authFinish, callback);
    }
}
