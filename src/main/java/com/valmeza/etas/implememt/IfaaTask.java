/*
 * Base of the task classes: a subclass builds its first request, calls send or twoRounds, and
 * decides through fail where errors go. send uses the host's IfaaClient when there is one and
 * otherwise a direct POST on a new thread; each reply goes to a Step, and a network error becomes
 * a NETWORK_ERROR result passed to fail.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.callback.IfaaHttpCallback;
import com.valmeza.etas.utils.IfaaClient;
import com.valmeza.etas.utils.IfaaCommonUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一次 ETASManager 操作：每一步的请求经 IfaaClient 发出，没有 IfaaClient 时直接 POST 到 url，都在工作线程上
 */
abstract class IfaaTask {
    /**
     * One client for all tasks and threads, so its connection pool and worker threads are shared.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    interface Step {
        void next(String reply);
    }

    interface DeviceStep {
        void process(String reply, EtasAuthenticatorCallback callback);
    }

    interface FinishStep {
        EtasResult finish(String reply);
    }

    protected final IfaaBaseInfo ifaaBaseInfo;
    private final IfaaClient ifaaClient;

    IfaaTask(IfaaBaseInfo ifaaBaseInfo, IfaaClient ifaaClient) {
        this.ifaaBaseInfo = ifaaBaseInfo;
        this.ifaaClient = ifaaClient;
    }

    /**
     * 报告失败：初始化错误或网络错误
     */
    protected abstract void fail(EtasResult result);

    /**
     * 注册和认证的两轮：init 的请求发给服务器，应答交给认证器，认证器的应答再发给服务器，由 finish 解析
     */
    protected void twoRounds(EtasResult init, final DeviceStep device, final FinishStep finish,
                             final EtasAuthenticatorCallback callback) {
        // A failed init ends the task before any network call.
        if (init.getCode() != IFAAErrorCodeEnum.SUCCESS) {
            fail(init);
            return;
        }
        send(init.getMsg(), reply -> device.process(reply, new EtasAuthenticatorCallback() {
            @Override
            public void onResult(EtasResult result) {
                // An authenticator failure ends the task through fail; only a success sends its
                // message on.
                if (result.getCode() != IFAAErrorCodeEnum.SUCCESS) {
                    fail(result);
                } else {
                    // finish's result goes to callback.onResult whatever its code, so finish alone
                    // decides how the last round ended.
                    send(result.getMsg(), last -> callback.onResult(finish.finish(last)));
                }
            }

            @Override
            public void onStatus(IfaaCommon.AuthStatusCode status) {
                callback.onStatus(status);
            }
        }));
    }

    protected void send(final String body, final Step step) {
        final IfaaHttpCallback callback = new IfaaHttpCallback() {
            @Override
            public void onResponse(String response) {
                step.next(response);
            }

            @Override
            public void onError(String msg) {
                fail(new EtasResult(IFAAErrorCodeEnum.NETWORK_ERROR, msg));
            }
        };
        // With a host client, the request and its threading are left to
        // IfaaCommonUtils.ifaaClientExcute; the same callback is used on both paths.
        if (ifaaClient != null) {
            IfaaCommonUtils.ifaaClientExcute(ifaaClient, new IfaaRequestBaseInfo(ifaaBaseInfo.getUrl(), body), callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(ifaaBaseInfo.getUrl())
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
                // OkHttp does not throw on an HTTP error status, so a 500 reply's body still
                // reaches onResponse; transport failures and any exception thrown by the step
                // itself reach onError instead.
                try (Response response = HTTP.newCall(request).execute()) {
                    callback.onResponse(response.body().string());
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }
        }).start();
    }
}
