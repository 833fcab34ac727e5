/*
 * Builds the server request that adds a template id for the current user and reads the server's
 * reply. templateUpdaInit packs user, app id, auth type, transaction data and the caller's message
 * into JSON. templateUpdaFinish maps the reply's code to a result and, on success, returns the
 * token already saved for this info. Neither method writes the token store.
 */
package com.valmeza.etas.biz;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.implememt.Common;
import com.valmeza.etas.model.json.IfaaRequest;
import com.valmeza.etas.model.json.IfaaResponse;
import com.valmeza.etas.model.json.IfaaServerRequest;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.model.json.Transaction;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.valmeza.etas.utils.KPI;
import com.valmeza.etas.utils.MyLog;

/**
 * 动态更新接口，更新指纹指位
 * <p>
 * 业务流程：
 * <p>
 * 1. templateUpdaInit(String data) 生成向服务器发送的指位更新请求数据
 * 2. templateUpdaFinish(String info) 解析服务器返回的数据
 */
public class EtasTemplateUpdater {

    private IfaaBaseInfo ifaaBaseInfo;
    private KPI kpiBizServer = new KPI("kpiBizServer");

    /**
     * On null info the field stays null, and both methods dereference it.
     */
    public EtasTemplateUpdater(IfaaBaseInfo ifaaBaseInfo) {
        if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }

        this.ifaaBaseInfo = ifaaBaseInfo;
    }

    /**
     * 指纹指位动态更新 初始化，返回服务器包数据(ifaaRequestData)
     * 传入的 data 作为请求中 ifaa 的 message
     */
    public EtasResult templateUpdaInit(String data) {
        // Unlike the status query, this request sets no device id and no ifaa version, only user,
        // app id, auth type, message and the template-updater flag.
        IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
        ifaaServerRequest.setAction("request/addtemplateid");
        ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());

        Transaction transaction = new Transaction();
        transaction.setId(ifaaBaseInfo.getTransactionID());
        transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
        transaction.setType(ifaaBaseInfo.getTransactionType());

        ifaaServerRequest.setTransaction(transaction);

        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
        ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext().getApplicationContext()));
        ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());

        // The caller's data goes in unchanged, with no Base64 step as in the status request.
        ifaaRequest.setMessage(data);
        ifaaRequest.setSupportTemplateUpdater(ifaaBaseInfo.getSupportTemplateUpdater());

        ifaaServerRequest.setIfaa(ifaaRequest);

        String ifaaRequestData = ifaaServerRequest.toJson();

        MyLog.debug("更新指位请求 ifaaRequestData is : \n" + ifaaRequestData);

        return new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
    }

    /**
     * 处理服务器返回的指位更新结果
     * 更新成功时返回本地保存的 token
     */
    public EtasResult templateUpdaFinish(String info) {
        MyLog.info(kpiBizServer.end());
        EtasResult ifaaResult;
        MyLog.debug(" 服务器返回数据 ： " + info);

        // A null reply returns at once, before JSON parsing is attempted.
        if (info == null) {
            String errMsg = "返回数据 info 为空";
            MyLog.error(errMsg);
            return new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
        }

        IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(info);

        if (ifaaServerResponse == null) {
            String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
            MyLog.error(errMsg);
            ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
        } else {
            IfaaResponse ifaa = ifaaServerResponse.getIfaa();

            // A reply without an ifaa part returns early with SERVER_ERROR, skipping the code
            // checks.
            if (ifaa == null) {
                MyLog.error("ifaaServerResponse.ifaa == null ");
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
                return ifaaResult;
            }
            MyLog.debug("ifaa.code = " + ifaa.getCode());

            // The same five codes as in status parsing are tested first, each keeping the server's
            // message.
            if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
                String errMsg = ifaa.getMessage();
                MyLog.error(errMsg);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.POLICY_REJECTED, errMsg);
            } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
                String errMsg = ifaa.getMessage();
                MyLog.error(errMsg);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.USER_REJECTED, errMsg);
            } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
                String errMsg = ifaa.getMessage();
                MyLog.error(errMsg);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errMsg);
            } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
                String errMsg = ifaa.getMessage();
                MyLog.error(errMsg);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errMsg);
            } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
                String errMsg = ifaa.getMessage();
                MyLog.error(errMsg);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errMsg);
            } else if (Common.checkIfaaResponseCode(ifaa.getCode())) {
                MyLog.debug("指位更新操作 OK");
                IfaaSharedPreferences ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaSharedPreferences.getIfaaToken());
            } else {
                MyLog.error("指位更新失败： " + ifaa.getMessage());
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, ifaa.getMessage());
            }
        }
        return ifaaResult;
    }

}
