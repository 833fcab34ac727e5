/*
 * Sends a template update: templateUpdaInit turns the regData given at construction into a request
 * message, which is sent to the server, and templateUpdaFinish's parse of the reply goes to the
 * callback. Network failures reach the same onResult through fail.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.biz.EtasTemplateUpdater;
import com.valmeza.etas.callback.IfaaTemplateUpdaterCallback;
import com.valmeza.etas.utils.IfaaClient;

/**
 * 指位更新：把认证时得到的更新数据发给服务器
 */
public class IfaaTemplateUpdater extends IfaaTask {
    private final IfaaTemplateUpdaterCallback callback;
    /**
     * Kept from construction until start sends it.
     */
    private final String regData;

    public IfaaTemplateUpdater(IfaaBaseInfo ifaaBaseInfo, IfaaTemplateUpdaterCallback callback, String regData, IfaaClient ifaaClient) {
        super(ifaaBaseInfo, ifaaClient);
        this.callback = callback;
        this.regData = regData;
    }

    @Override
    protected void fail(EtasResult result) {
        callback.onResult(result);
    }

    public void start() {
        final EtasTemplateUpdater etasTemplateUpdater = new EtasTemplateUpdater(ifaaBaseInfo);
        send(etasTemplateUpdater.templateUpdaInit(regData).getMsg(),
                reply -> callback.onResult(etasTemplateUpdater.templateUpdaFinish(reply)));
    }
}
