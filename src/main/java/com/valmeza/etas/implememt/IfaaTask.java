package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.IfaaRequestBaseInfo;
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
    private static final OkHttpClient HTTP = new OkHttpClient();

    interface Step {
        void next(String reply);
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
        if (ifaaClient != null) {
            IfaaCommonUtils.ifaaClientExcute(ifaaClient, new IfaaRequestBaseInfo(ifaaBaseInfo.getUrl(), body), callback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(ifaaBaseInfo.getUrl())
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
                try (Response response = HTTP.newCall(request).execute()) {
                    callback.onResponse(response.body().string());
                } catch (Exception e) {
                    callback.onError(e.getMessage());
                }
            }
        }).start();
    }
}
