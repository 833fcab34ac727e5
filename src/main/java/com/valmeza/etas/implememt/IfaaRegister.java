/*
 * Registers through the shared two-round flow: the regInit request goes to the server, its reply
 * goes to EtasRegister.register, the authenticator's answer goes back to the server, and regFinish
 * parses the last reply. Failures from any step and the final result all reach callback.onResult.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.biz.EtasRegister;
import com.valmeza.etas.callback.IfaaRegisterCallback;
import com.valmeza.etas.utils.IfaaClient;

/**
 * 注册：请求注册数据，交给认证器，再把认证器的应答发给服务器并保存 token
 */
public class IfaaRegister extends IfaaTask {
    private final IfaaRegisterCallback callback;

    public IfaaRegister(IfaaBaseInfo ifaaBaseInfo, IfaaRegisterCallback callback, IfaaClient ifaaClient) {
        super(ifaaBaseInfo, ifaaClient);
        this.callback = callback;
    }

    @Override
    protected void fail(EtasResult result) {
        callback.onResult(result);
    }

    public void start() {
        final EtasRegister etasRegister = new EtasRegister(ifaaBaseInfo);
        twoRounds(etasRegister.regInit(), etasRegister::register, etasRegister::regFinish, callback);
    }
}
