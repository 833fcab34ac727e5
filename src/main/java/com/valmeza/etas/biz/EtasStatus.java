/*
 * Builds the capability-query request for the account server, reads the server's reply, and checks
 * the authenticator's local user status, keeping a locally saved token in step with both. All
 * three methods share one IfaaSharedPreferences token. checkStatusInit only reads it, to choose
 * its result code. parseResult clears it when the server reports the token missing.
 * checkLocalStatus saves or clears it depending on the authenticator's status. A token that
 * parseResult returns on success is the kind of value checkLocalStatus takes as input.
 */
package com.valmeza.etas.biz;

import android.Manifest;
import android.util.Base64;

import com.valmeza.etas.ETASManager;
import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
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
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.util.CommonUtils;

/**
 * 本地状态检查，读取账号服务器状态业务流程
 */
public class EtasStatus {
    private IfaaBaseInfo ifaaBaseInfo = null;
    /**
     * Token store built from the same info, so reads and writes here touch that info's saved
     * token.
     */
    private IfaaSharedPreferences ifaaSharedPreferences = null;

    /**
     * An uninitialised manager is only logged and construction continues. A null info returns
     * before either field is set, so both fields stay null, and every method below dereferences
     * them.
     */
    public EtasStatus(IfaaBaseInfo ifaaBaseInfo) {
        if (!ETASManager.isInit) {
            MyLog.error("请在Application中调用ETASManager.IFAAInit(context);进行IFAA初始化，否则将会出现不可预测的异常");
        }

        if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }

        ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
        this.ifaaBaseInfo = ifaaBaseInfo;
    }

    /**
     * 该接口用于查看当前手机是否已经注册，返回查询请求数据 (ifaaRequestData)
     * STATUS_RESULT_TEE_ERROR
     * 无法获取 deviceId
     * PERMISSION_DENIED
     * 人脸认证时尚未获得相机权限
     * STATUS_REGISTERED
     * 本地已保存 token
     * SUCCESS
     * 本地尚未保存 token
     */
    public EtasResult checkStatusInit() {
        EtasResult ifaaResult;

        // The checks run in a fixed order: a blank device id wins over a missing permission, and
        // only when both pass is a request built.
        if (CommonUtils.isBlank(ifaaBaseInfo.getAuthenticator().getDeviceId())) {
            MyLog.error("TEE 错误:deviceId == null");
            ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, "TEE 错误:deviceId == null");
        } else if (IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType() &&
                !IfaaCommonUtils.checkPermission(ifaaBaseInfo.getContext().getApplicationContext(), Manifest.permission.CAMERA)) {
            // The camera permission is checked only for face auth; other auth types skip this
            // branch even without camera access.
            ifaaResult = new EtasResult(IFAAErrorCodeEnum.PERMISSION_DENIED, "尚未获得 " + Manifest.permission.CAMERA + " 权限");
        } else {
            // Only whether this is null matters; it picks the result code at the end, and the
            // request built below does not depend on it.
            String token = ifaaSharedPreferences.getIfaaToken();

            IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
            ifaaServerRequest.setAction("request/cap");
            ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());

            IfaaRequest ifaaRequest = new IfaaRequest();
            ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
            ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
            ifaaRequest.setDeviceid(ifaaBaseInfo.getAuthenticator().getDeviceId());
            ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
            ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext()));

            // Auth data from the SDK with no extra argument is turned into bytes with the platform
            // charset, then Base64-encoded. Base64.DEFAULT wraps long output with newlines.
            ifaaRequest.setMessage(Base64.encodeToString(AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null).getBytes(), Base64.DEFAULT));
            ifaaServerRequest.setIfaa(ifaaRequest);

            Transaction transaction = new Transaction();
            transaction.setId(ifaaBaseInfo.getTransactionID());
            transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
            transaction.setType(ifaaBaseInfo.getTransactionType());

            ifaaServerRequest.setTransaction(transaction);

            String ifaaRequestData = ifaaServerRequest.toJson();

            MyLog.debug("查询状态 ifaaRequestData is : \n" + ifaaRequestData);

            // Both branches return the same request JSON, and only the code differs. Any non-null
            // stored token, even an empty string, gives STATUS_REGISTERED.
            if (token != null) {
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_REGISTERED, ifaaRequestData);
            } else {
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
            }
        }
        return ifaaResult;
    }

    /**
     * parseResult
     * 该接口用于处理账号服务器返回的查询结果。
     * 成功时返回服务器中注册的 TOKEN；服务器提示 TOKEN 不存在时清除本地保存的 token。
     */
    public EtasResult parseResult(String msg) {
        MyLog.debug("parseResult msg = " + msg);
        // Unparseable text yields null here, which becomes SERVER_ERROR carrying the raw reply.
        IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(msg);

        EtasResult ifaaResult;

        if (ifaaServerResponse == null) {
            String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + msg;
            MyLog.error(errMsg);
            ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
        } else {
            IfaaResponse ifaa = ifaaServerResponse.getIfaa();

            if (ifaa == null) {
                MyLog.error("ifaaServerResponse.ifaa == null ");
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
            } else {
                MyLog.debug("ifaa.code = " + ifaa.getCode());
                // Five specific codes are tested first, each mapped to its own error enum with the
                // server's message. Only codes outside them reach the generic success check below.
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
                } else if (!Common.checkIfaaResponseCode(ifaa.getCode())) {
                    String errMsg = ifaa.getMessage();
                    MyLog.error("错误，错误信息为 ： " + errMsg);
                    // When the server says the token does not exist, the stored token is cleared,
                    // so a later checkStatusInit returns SUCCESS instead of STATUS_REGISTERED.
                    // Every other failing code also maps to STATUS_NOT_REGISTERED but keeps the
                    // stored token.
                    if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
                        ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "您的设备尚未注册 :(");
                        ifaaSharedPreferences.saveIfaaToken(null);
                    } else {
                        //不管什麽错误，都返回错误信息，留待客户端处理
                        ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, errMsg);
                    }
                } else {
                    String token = ifaa.getToken();
                    // A success code with a blank token is treated as a server error, so a SUCCESS
                    // result from here always carries a non-blank token.
                    if (CommonUtils.isBlank(token)) {
                        ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, "token 字段为空，参数异常");
                        MyLog.error("token 字段为空，参数异常");
                    } else {
                        MyLog.debug("账号服务器已经注册，注册的 TOKEN 为 ： " + token);
                        ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, token);
                    }
                }
            }
        }
        return ifaaResult;
    }

    public EtasResult checkLocalStatus(String ifaaToken) {

        MyLog.debug("开始检查本地注册状态：token = " + ifaaToken);
        // The authenticator's status drives both the result and whether the stored token is kept.
        // 0 means not registered, 2 means registered, 1 and -1 mean templates deleted, and
        // anything else is a client error.
        int status = ifaaBaseInfo.getAuthenticator().checkUserStatus(ifaaToken);
        MyLog.debug("本地注册状态： status = " + status);

        EtasResult ifaaResult;
        switch (status) {
            case 0: // 无指纹  删除数据 结束 !!!
                MyLog.info("本地指纹尚未注册");
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "本地指纹尚未注册");
                break;
            case 2: // 已经注册
                // Only status 2 writes the given token, so a token confirmed locally is what
                // checkStatusInit will later see as registered.
                ifaaSharedPreferences.saveIfaaToken(ifaaToken);
                MyLog.info("账号本地已经注册，注册的 TOKEN 为 ： " + ifaaToken);
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaToken);
                break;
            case 1: // 注册的模版数据已经被删除  结束 !!!!
            case -1:
                MyLog.info("本地指纹已经注册，但是注册的指纹模组数据已经被删除");
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_DELETED, "本地指纹已经注册，但是注册的指纹模组数据已经被删除");
                break;
            default:
                ifaaResult = new EtasResult(IFAAErrorCodeEnum.CLIENT_ERROR, "错误 ： 本地注册状态异常");
                break;
        }

        // 未注册 或 状态异常时，清空本地保存的 token 信息
        if (status != 2 && status != 1 && status != -1) {
            // Status 0 and unknown values clear the token. Status 2 has just saved it, and 1 or -1
            // leave whatever was stored. For example, status 1 returns STATUS_DELETED with the
            // previous token still saved.
            MyLog.info("清除本地保存的 token 信息, token = " + ifaaToken);
            ifaaSharedPreferences.saveIfaaToken(null);
        }

        return ifaaResult;
    }
}
