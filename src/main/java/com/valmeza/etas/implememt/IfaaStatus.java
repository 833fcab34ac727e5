/*
 * Answers whether the user is registered, with onResult for a definite answer and onError for
 * init, server or network failures. A local STATUS_REGISTERED ends the check with no request;
 * otherwise the server's reply decides, and only a server SUCCESS leads on to checkLocalStatus.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.biz.EtasStatus;
import com.valmeza.etas.callback.IfaaStatusCallback;
import com.valmeza.etas.utils.IfaaClient;

/**
 * 查询状态：本地有 token 即为已注册；否则问服务器，再核对认证器中的注册
 */
public class IfaaStatus extends IfaaTask {
    private final IfaaStatusCallback callback;

    public IfaaStatus(IfaaBaseInfo ifaaBaseInfo, IfaaStatusCallback callback, IfaaClient ifaaClient) {
        super(ifaaBaseInfo, ifaaClient);
        this.callback = callback;
    }

    @Override
    protected void fail(EtasResult result) {
        callback.onError(result.getCode(), result.getMsg());
    }

    public void check() {
        final EtasStatus etasStatus = new EtasStatus(ifaaBaseInfo);
        EtasResult init = etasStatus.checkStatusInit();
        if (init.getCode() == IFAAErrorCodeEnum.STATUS_REGISTERED) {
            callback.onResult(IFAAErrorCodeEnum.STATUS_REGISTERED, "");
        } else if (init.getCode() != IFAAErrorCodeEnum.SUCCESS) {
            fail(init);
        } else {
            send(init.getMsg(), reply -> {
                EtasResult server = etasStatus.parseResult(reply);
                if (server.getCode() == IFAAErrorCodeEnum.STATUS_NOT_REGISTERED) {
                    callback.onResult(server.getCode(), server.getMsg());
                } else if (server.getCode() != IFAAErrorCodeEnum.SUCCESS) {
                    fail(server);
                } else {
                    // Example: a server SUCCESS whose message checkLocalStatus accepts yields
                    // STATUS_REGISTERED; any other local code is passed with its message to
                    // onResult unchanged, not to onError.
                    EtasResult local = etasStatus.checkLocalStatus(server.getMsg());
                    callback.onResult(local.getCode() == IFAAErrorCodeEnum.SUCCESS
                            ? IFAAErrorCodeEnum.STATUS_REGISTERED : local.getCode(), local.getMsg());
                }
            });
        }
    }
}
