/*
 * Works in two calls around a server round trip. deregInit builds the request JSON from the stored
 * token and the base info, and dereg handles the server's answer to that request. When the server
 * accepts, dereg passes its Base64-decoded message to the authenticator as a deregister request,
 * with this object as the callback. onResult then reports the outcome to the callback saved by
 * dereg.
 */
package com.valmeza.etas.biz;

import android.util.Base64;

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
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.util.CommonUtils;

/**
 * 注销：deregInit 生成注销请求；dereg 读取服务器的应答，服务器接受后让认证器在本地注销，清除 token，
 * 结果经回调返回
 */
public class EtasDeregister implements AuthenticatorCallback {
    /**
     * Stays null when the constructor gets null base info, and then the methods below throw
     * NullPointerException.
     */
    private IfaaBaseInfo ifaaBaseInfo = null;
    private IfaaSharedPreferences ifaaSharedPreferences = null;
    /**
     * dereg saves the callback and onResult uses it, so dereg must run before the authenticator
     * answers.
     */
    private EtasAuthenticatorCallback ifaaAuthenticatorCallback = null;

    public EtasDeregister(IfaaBaseInfo ifaaBaseInfo) {
        if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        this.ifaaBaseInfo = ifaaBaseInfo;
        this.ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
    }

    /**
     * 本地没有 token 时返回 STATUS_NOT_REGISTERED；成功时附带注销请求数据
     */
    public EtasResult deregInit() {
        String token = ifaaSharedPreferences.getIfaaToken();
        if (CommonUtils.isBlank(token)) {
            return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "本地为未注册状态");
        }
        IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
        ifaaServerRequest.setAction("request/dereg");
        ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());

        Transaction transaction = new Transaction();
        transaction.setId(ifaaBaseInfo.getTransactionID());
        transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
        transaction.setType(ifaaBaseInfo.getTransactionType());
        ifaaServerRequest.setTransaction(transaction);

        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
        ifaaRequest.setToken(token);
        ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
        ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
        ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext()));
        ifaaServerRequest.setIfaa(ifaaRequest);

        // The JSON is returned as the message of a SUCCESS result, and dereg expects the server's
        // answer to it.
        String ifaaRequestData = ifaaServerRequest.toJson();
        MyLog.debug("注销请求 ifaaRequestData is : \n" + ifaaRequestData);
        return new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
    }

    /**
     * 服务器已删除注册（code 0）时在认证器中注销；服务器没有此 token（code 2）时只清除本地 token
     */
    public void dereg(String ifaaMsg, EtasAuthenticatorCallback cb) {
        this.ifaaAuthenticatorCallback = cb;
        // A failed parse and a response with no ifaa part both take the SERVER_ERROR branch.
        IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(ifaaMsg);
        IfaaResponse ifaa = ifaaServerResponse == null ? null : ifaaServerResponse.getIfaa();
        if (ifaa == null) {
            String msg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + ifaaMsg;
            MyLog.error(msg);
            cb.onResult(new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg));
        } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
            ifaaSharedPreferences.saveIfaaToken(null);
            cb.onResult(new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "服务器端尚未注册 (清空token)"));
        } else if (!Common.checkIfaaResponseCode(ifaa.getCode()) || ifaa.getMessage() == null) {
            MyLog.error("服务器错误 ： " + ifaa.getMessage());
            cb.onResult(new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, ifaa.getMessage()));
        } else {
            // The decoded bytes become a String in the default charset, which is UTF-8 on Android.
            AuthenticatorMessage message = new AuthenticatorMessage(AuthenticatorMessage.MSG_DEREGISTER_REQUEST, 2);
            message.setData(new String(Base64.decode(ifaa.getMessage(), Base64.DEFAULT)));
            // The outcome arrives later through onResult on this object.
            ifaaBaseInfo.getAuthenticator().process(message, this);
        }
    }

    /**
     * Statuses from the authenticator are not passed on to the caller during deregistration.
     */
    @Override
    public void onStatus(int status) {
    }

    /**
     * 服务器已注销，所以无论认证器结果如何都清除本地 token
     */
    @Override
    public void onResult(AuthenticatorResponse response) {
        ifaaSharedPreferences.saveIfaaToken(null);
        // Only a result of 100 counts as success; any other value reports STATUS_RESULT_TEE_ERROR
        // with the authenticator's error message.
        if (response.getResult() == 100) {
            ifaaAuthenticatorCallback.onResult(new EtasResult(IFAAErrorCodeEnum.SUCCESS, ""));
        } else {
            String msg = "错误 : TEE 注销失败. 错误信息为 " + response.getErrorMessage();
            MyLog.error(msg);
            ifaaAuthenticatorCallback.onResult(new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, msg));
        }
    }
}
