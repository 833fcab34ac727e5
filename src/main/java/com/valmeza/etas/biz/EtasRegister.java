/*
 * Runs a device biometric registration in three calls that must come in order: regInit, then
 * register, then regFinish. regInit checks that the device can register and builds a
 * "request/register" JSON for the server. register reads the server's reply, Base64-decodes its
 * message and hands it to the authenticator with this object as the callback. The authenticator
 * reports back through onStatus and onResult, which map numeric codes to status enums, update the
 * default fingerprint or face screen when it is enabled, and on success build a
 * "response/register" JSON. regFinish reads the final server reply and extracts and saves a token;
 * every step shares ifaaBaseInfo, the callback stored by register and the decoded message that
 * authAgain reuses.
 */
package com.valmeza.etas.biz;

import android.Manifest;
import android.os.Build;
import android.util.Base64;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.implememt.Common;
import com.valmeza.etas.model.json.Attestation;
import com.valmeza.etas.model.json.IfaaRequest;
import com.valmeza.etas.model.json.IfaaResponse;
import com.valmeza.etas.model.json.IfaaServerRequest;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.model.json.Tbs;
import com.valmeza.etas.model.json.Transaction;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.util.CommonUtils;

import static com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE;
import static com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
import static com.valmeza.etas.IfaaCommon.AuthStatusCode.RESULT_CANCELED;
import static com.valmeza.etas.IfaaCommon.AuthStatusCode.RESULT_COMPLETED;
import static com.valmeza.etas.IfaaCommon.AuthStatusCode.RESULT_FAIL;
import static com.valmeza.etas.IfaaCommon.AuthStatusCode.RESULT_FALLBACK;
import static com.valmeza.etas.IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK;
import static com.valmeza.etas.IfaaCommon.AuthStatusCode.RESULT_TIMEOUT;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.AUTHENTICATOR_DISABLE;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.AUTHENTICATOR_NOT_FOUND;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.PERMISSION_DENIED;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.POLICY_REJECTED;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_SUPPORT;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.SUCCESS;
import static com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum.USER_REJECTED;

/**
 * Implements AuthenticatorCallback so the authenticator's progress and outcome come back to this
 * same instance, which forwards them to the caller's EtasAuthenticatorCallback.
 */
public class EtasRegister implements AuthenticatorCallback {
    /**
     * Stays null when the constructor is given null; every other method reads it without checking,
     * so a usable instance needs a non-null info.
     */
    private IfaaBaseInfo ifaaBaseInfo = null;
    /**
     * Set only by register. onStatus and onResult call it without a null check, so register must
     * run before the authenticator can report. sendAuthStatusCodeComplete checks it for null.
     */
    private EtasAuthenticatorCallback ifaaAuthenticatorCallback = null;
    /**
     * Decoded server registration message saved by register so that authAgain can send the same
     * data to the authenticator again.
     */
    private String ifaaRegMessage;
    /**
     * Points to this object once the constructor accepts info and stays null otherwise; register
     * passes it to the authenticator as the callback.
     */
    private EtasRegister self = null;

    /**
     * On null info it logs and returns early, leaving both ifaaBaseInfo and self null.
     */
    public EtasRegister(IfaaBaseInfo info) {
        super();
        if (IfaaCommonUtils.isNull(info)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        this.ifaaBaseInfo = info;
        this.self = this;
    }

    /**
     * Checks run in a fixed order, and the first one that fails decides the error: support, then
     * enrollment, then camera permission for face only, then a non-blank device id. On success the
     * built JSON travels in the message slot of a SUCCESS result for the caller to send to the
     * server.
     */
    public EtasResult regInit() {
        MyLog.debug("开始检查是否支持IFAA");
        if (!ifaaBaseInfo.getAuthenticator().isSupported()) {
            MyLog.error("当前系统不支持IFAA");
            return new EtasResult(STATUS_NOT_SUPPORT, "当前系统不支持IFAA");
        }

        MyLog.debug("开始检查当前系统是否有录入指纹或人脸");
        if (!ifaaBaseInfo.getAuthenticator().hasEnrolled()) {
            // Stays null when the auth type is neither fingerprint nor face, so that result
            // carries a null message.
            String msg = null;
            if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                msg = "此设备没有录入指纹，请录入指纹后继续，可引导用户跳转到指纹录入界面";
            } else if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FACE) {
                msg = "此设备没有录入人脸，请录入人脸后继续，可引导用户跳转到人脸录入界面";
            }
            MyLog.error(msg);
            return new EtasResult(STATUS_NOT_ENROLLED, msg);
        }

        // Only face registration needs the camera permission; fingerprint skips this check.
        if (AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()
                && !IfaaCommonUtils.checkPermission(ifaaBaseInfo.getContext().getApplicationContext(),
                Manifest.permission.CAMERA)) {
            return new EtasResult(PERMISSION_DENIED, "尚未获得 android.permission.CAMERA 权限");
        }

        // Authenticator data is fetched before the device id check. Base64.DEFAULT adds line
        // breaks, and getBytes uses the platform default charset.
        String authData = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);
        MyLog.debug("authData = " + authData);
        authData = Base64.encodeToString(authData.getBytes(), Base64.DEFAULT);

        // A blank device id from the authenticator is reported as a TEE error rather than a server
        // error.
        if (CommonUtils.isBlank(this.ifaaBaseInfo.getAuthenticator().getDeviceId())) {
            String msg = "TEE 错误:deviceId == null";
            MyLog.error(msg);
            return new EtasResult(STATUS_RESULT_TEE_ERROR, msg);
        }

        // The request nests a transaction block built from ifaaBaseInfo and an ifaa block that
        // carries version, auth type, user id, app id and the encoded auth data.
        IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
        ifaaServerRequest.setAction("request/register");
        ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());

        Transaction transaction = new Transaction();
        transaction.setId(this.ifaaBaseInfo.getTransactionID());
        transaction.setPayload(this.ifaaBaseInfo.getTransactionPayload());
        transaction.setType(this.ifaaBaseInfo.getTransactionType());
        ifaaServerRequest.setTransaction(transaction);

        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
        ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
        ifaaRequest.setUserid(this.ifaaBaseInfo.getUserID());
        ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(this.ifaaBaseInfo.getContext()));
        ifaaRequest.setMessage(authData);
        ifaaServerRequest.setIfaa(ifaaRequest);

        String ifaawsRequestStr = ifaaServerRequest.toJson();

        MyLog.debug("注册请求 ifaawsRequestStr is : \n" + ifaawsRequestStr);

        // The caller gets the JSON text, not an object, as the success message.
        return new EtasResult(SUCCESS, ifaawsRequestStr);
    }

    /**
     * Stores cb first and reports every failure through cb.onResult before returning. When the
     * server accepts, the decoded message goes to the authenticator, and the outcome then comes
     * through onStatus and onResult instead of from this method.
     */
    public void register(String ifaaMsg, EtasAuthenticatorCallback cb) {
        this.ifaaAuthenticatorCallback = cb;
        MyLog.debug("服务器返回数据 ： " + ifaaMsg);
        if (ifaaMsg == null) {
            String msg = "返回数据 ifaaMsg 为空";
            MyLog.error(msg);
            cb.onResult(new EtasResult(SERVER_ERROR, msg));
            return;
        }

        // fromJson yielding null means the text could not be parsed; the raw text is put into the
        // error message.
        IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(ifaaMsg);
        if (ifaaServerResponse == null) {
            String msg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + ifaaMsg;
            MyLog.error(msg);
            cb.onResult(new EtasResult(SERVER_ERROR, msg));
            return;
        }

        IfaaResponse ifaa = ifaaServerResponse.getIfaa();
        if (ifaa == null) {
            String msg = "ifaaServerResponse.ifaa == null ";
            MyLog.error(msg);
            cb.onResult(new EtasResult(SERVER_ERROR, msg));
            return;
        }

        MyLog.debug("ifaa.code = " + ifaa.getCode());
        // Each specific server error code is tested before the general acceptance test and maps to
        // the error enum of the same name, carrying the server's own message.
        if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(POLICY_REJECTED, msg));
            return;
        } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(USER_REJECTED, msg));
            return;
        }
        //AppId一落地接入错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(APPID_NOT_FOUNDAPPID_NOT_FOUND, msg));
            return;
        }
        //机型错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(DEVICE_MODEL_NOT_FOUND, msg));
            return;
        }
        //报文签名错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(ERR_SIGNATURE_FAIL, msg));
            return;
        }
        //认证器禁用错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_AUTHENTICATOR_DISABLE.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(AUTHENTICATOR_DISABLE, msg));
            return;
        }
        //认证器错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_AUTHENTICATOR_NOT_FOUND.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(AUTHENTICATOR_NOT_FOUND, msg));
            return;
        }
        else if (Common.checkIfaaResponseCode(ifaa.getCode())) {
            String ifaaMessageBase64 = ifaa.getMessage();
            MyLog.debug("ifaaMessageBase64 = " + ifaaMessageBase64);
            if (ifaaMessageBase64 == null) {
                String msg = "ifaaMessageBase64 == null ";
                MyLog.error(msg);
                cb.onResult(new EtasResult(SERVER_ERROR, msg));
                return;
            }

            // The decoded bytes become a String in the platform default charset; a message that
            // decodes to nothing is rejected just below.
            String regMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));

            MyLog.debug("ifaaMessage : " + regMessage);

            if ("".equals(regMessage)) {
                String msg = "ifaaMessage == null ";
                MyLog.error(msg);
                cb.onResult(new EtasResult(SERVER_ERROR, msg));
                return;
            }

            // Saved before processing so authAgain can retry with the same message even if this
            // attempt fails.
            this.ifaaRegMessage = regMessage;

            // authAgain builds the same register-request message with the same second argument, so
            // the two must be changed together.
            AuthenticatorMessage authMessage = new AuthenticatorMessage(AuthenticatorMessage.MSG_REGISTER_REQUEST, 2);
            authMessage.setData(regMessage);

            ifaaBaseInfo.getAuthenticator().process(authMessage, this.self);

        } else {
            // The log line adds a prefix, but the returned result holds only the server's message.
            String msg = "服务器错误 ： " + ifaa.getMessage();
            MyLog.error(msg);
            cb.onResult(new EtasResult(SERVER_ERROR, ifaaServerResponse.getIfaa().getMessage()));
            return;
        }

    }

    /**
     * Parses the server's answer to the "response/register" JSON and returns the registration
     * token as the message of a SUCCESS result. Unlike register, it returns errors directly
     * instead of using the callback, and it has no branches for the authenticator-disabled or
     * authenticator-not-found codes, so those go to the general branches.
     */
    public EtasResult regFinish(String ifaaMsg) {
        MyLog.debug("服务器返回数据 ： " + ifaaMsg);
        // Sent before any validation, so the caller and the default screen get RESULT_COMPLETED
        // even when the reply turns out to be null or invalid.
        sendAuthStatusCodeComplete();
        if (ifaaMsg == null) {
            String msg = "返回数据 ifaaMsg 为空";
            MyLog.error(msg);
            return new EtasResult(SERVER_ERROR, msg);
        }

        IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(ifaaMsg);
        if (ifaaServerResponse == null) {
            String msg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + ifaaMsg;
            MyLog.error(msg);
            return new EtasResult(SERVER_ERROR, msg);
        }

        IfaaResponse ifaa = ifaaServerResponse.getIfaa();
        if (ifaa == null) {
            String msg = "ifaaServerResponse.ifaa == null ";
            MyLog.error(msg);
            return new EtasResult(SERVER_ERROR, msg);
        }

        MyLog.debug("code = " + ifaa.getCode());
        if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            return new EtasResult(POLICY_REJECTED, msg);
        } else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            return new EtasResult(USER_REJECTED, msg);
        }
        //AppId一落地接入错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            return new EtasResult(APPID_NOT_FOUNDAPPID_NOT_FOUND, msg);
        }
        //机型错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            return new EtasResult(DEVICE_MODEL_NOT_FOUND, msg);
        }
        //报文签名错误返回码
        else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
            String msg = ifaa.getMessage();
            MyLog.error(msg);
            return new EtasResult(ERR_SIGNATURE_FAIL, msg);
        }
        else if (Common.checkIfaaResponseCode(ifaa.getCode())) {

            IfaaSharedPreferences ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);

            //提取token
            String ifaaToken = ifaa.getToken();
            // A non-blank top-level token wins. Otherwise the token is read from attestation.tbs,
            // which is Base64 text holding JSON whose ifaa.token field is used.
            if (CommonUtils.isBlank(ifaaToken)) {
                //token为空，从attestation中获取
                MyLog.debug("从 attestation 中获取 token");
                Attestation attestation = ifaa.getAttestation();
                if (attestation == null) {
                    String msg = "ifaa.attestation == null ";
                    MyLog.error(msg);
                    return new EtasResult(SERVER_ERROR, msg);
                }
                String tbsBase64 = attestation.getTbs();
                if (CommonUtils.isBlank(tbsBase64)) {
                    String msg = "tbs 字段内容为空";
                    MyLog.error(msg);
                    return new EtasResult(SERVER_ERROR, msg);
                }
                // tbs is decoded with the same Base64 flags used elsewhere and then parsed; a null
                // from fromJson means the decoded text was not valid.
                Tbs tbs = Tbs.fromJson(new String(Base64.decode(tbsBase64.getBytes(), Base64.DEFAULT)));
                if (tbs == null) {
                    String msg = "反序列化 tbs 失败";
                    MyLog.error(msg);
                    return new EtasResult(SERVER_ERROR, msg);
                }

                // Here only a null token is rejected, so an empty tbs token passes on to be saved.
                ifaaToken = tbs.getIfaa().getToken();
                if (ifaaToken == null) {
                    String msg = "tbs.ifaa.token 字段内容为空";
                    MyLog.error(msg);
                    return new EtasResult(SERVER_ERROR, msg);
                }

            }

            MyLog.debug("ifaaToken obtained");
            // Persisted through IfaaSharedPreferences before being returned as the message of the
            // SUCCESS result.
            ifaaSharedPreferences.saveIfaaToken(ifaaToken);

            return new EtasResult(SUCCESS, ifaaToken);
        } else {
            String msg = "服务器错误 ： " + ifaa.getMessage();
            MyLog.error(msg);
            return new EtasResult(SERVER_ERROR, ifaaServerResponse.getIfaa().getMessage());
        }
    }


    /**
     * Maps the authenticator's status numbers 1, 2, 103, 100 and 113 to AuthStatusCode values,
     * forwards the status to the caller, and then updates the default screen if it is enabled. Any
     * other number is logged and dropped, and neither the caller nor the screen sees it.
     */
    @Override
    public void onStatus(int status) {
        MyLog.debug("注册 status : " + status);
        // Every branch that goes on past the if-chain overwrites this initial value.
        AuthStatusCode authStatusCode = AuthStatusCode.STATUS_WAITING_FOR_INPUT;
        if (status == 1) {//状态码 STATUS_WAITING_FOR_INPUT：准备开始输入
            authStatusCode = AuthStatusCode.STATUS_WAITING_FOR_INPUT;
        } else if (status == 2) {//状态码 STATUS_INPUTTING：正在输入
            authStatusCode = AuthStatusCode.STATUS_INPUTTING;
        } else if (status == 103) {//状态码 STATUS_NO_MATCH：无法识别
            authStatusCode = AuthStatusCode.STATUS_NO_MATCH;
        } else if (status == 100) {//状态码 RESULT_SUCCESS：成功
            authStatusCode = AuthStatusCode.RESULT_SUCCESS;
        } else if (status == 113) {//状态码 RESULT_TIMEOUT：超时
            authStatusCode = AuthStatusCode.RESULT_TIMEOUT;
        } else {
            MyLog.error("未知状态码 ： " + status);
            return;
        }

        ifaaAuthenticatorCallback.onStatus(authStatusCode);

        // Any auth type other than fingerprint is sent to the face screen.
        if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
            if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                FingerPrintAuthActivity.onStatus(ifaaBaseInfo, authStatusCode, true);
            } else {
                FaceAuthActivity.onStatus(true, this, null, ifaaBaseInfo, authStatusCode, ifaaAuthenticatorCallback);
            }
        }

    }

    /**
     * Turns the authenticator's final result code into one EtasResult for the caller. 100 is
     * success; 103, 102, 129 and 113 are failure, cancel, lockout and timeout; 405 is a TEE error;
     * other codes are sorted by their error message. For example, result 102 with the default
     * fingerprint screen and the fallback flag set gives RESULT_FALLBACK and clears the flag.
     */
    @Override
    public void onResult(AuthenticatorResponse response) {
        MyLog.debug("注册 AUTH Result : " + response.getResult());

        // Stays null unless one of the branches below assigns it; the null case is handled at the
        // end.
        EtasResult ifaaResult = null;
        // Starts empty; the lockout branch below sets text only when the default screen is on, so
        // result 129 without the default screen ends with an empty message.
        String errorInfo = "";
        IFAAErrorCodeEnum ifaaErrorEnum = null;
        if (response.getResult() == 103) {
            //result码 103：认证失败
            AuthStatusCode statusCode = RESULT_FAIL;
            ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL;
            ifaaAuthenticatorCallback.onStatus(statusCode);
            errorInfo = ifaaBaseInfo.getAuthType() == AUTHTYPE_FACE ? "系统人脸验证失败" : "系统指纹验证失败";
            if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
                if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.onStatus(ifaaBaseInfo, statusCode, true);
                } else if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FACE) {
                    FaceAuthActivity.onStatus(true, this, null, ifaaBaseInfo, statusCode, ifaaAuthenticatorCallback);
                }
            }
        } else if (response.getResult() == 102) {
            // The cancel branch updates no screen; it only chooses between cancel and fallback.
            AuthStatusCode statusCode = RESULT_CANCELED;
            ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_CANCELED;

            errorInfo = "认证操作已被取消";

            if (ifaaBaseInfo.getUsingDefaultAuthUI() && ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                if (FingerPrintAuthActivity.getIsfailback()) {
                    statusCode = RESULT_FALLBACK;
                    ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK;
                    // Clearing the flag stops a later plain cancel from also being reported as a
                    // fallback.
                    FingerPrintAuthActivity.setIsfailback(false);
                    errorInfo = "认证操作已被取消并跳转到其他操作";
                }
            }
            ifaaAuthenticatorCallback.onStatus(statusCode);
        } else if (response.getResult() == 129) {
            //result码 RESULT_SYSTEM_REJECT：连续多次校验失败，被系统暂时锁定
            AuthStatusCode statusCode = RESULT_SYSTEMBLOCK;
            // The caller gets RESULT_SYSTEMBLOCK whether or not the default screen is enabled.
            ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_BLOCK;
            ifaaAuthenticatorCallback.onStatus(statusCode);
            if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
                if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.onStatus(ifaaBaseInfo, statusCode, true);
                    errorInfo = "连续多次校验失败，指纹校验被暂时锁定";
                } else {
                    errorInfo = "连续多次校验失败，人脸校验被暂时锁定";
                    FaceAuthActivity.onStatus(true, this, null, ifaaBaseInfo, statusCode, ifaaAuthenticatorCallback);
                }
            }
        } else if (response.getResult() == 113) {
            //result码 RESULT_TIMEOUT：认证超时
            AuthStatusCode statusCode = RESULT_TIMEOUT;
            ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_TIMEOUT;
            // Only the fingerprint screen receives the timeout status; the face screen is not told
            // here.
            ifaaAuthenticatorCallback.onStatus(statusCode);
            if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
                if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.onStatus(ifaaBaseInfo, statusCode, true);
                }
            }
            errorInfo = "认证超时";
        } else if (response.getResult() == 405) {
            // No status goes to the caller for this code; only the error result sent later reports
            // it.
            errorInfo = "TEE调用返回空";
            MyLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
            ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
        } else if (response.getErrorMessage() != null && response.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE")) {
            if ("Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                errorInfo = "错误 : 手机系统问题, 请升级系统版本";
                ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_ERROR;
            } else {
                errorInfo = "错误 : TEE 认证失败. 错误信息为 " + response.getErrorMessage();
                ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
            }
        } else {
            // Every other code is reported as a TEE failure that carries the authenticator's error
            // message.
            errorInfo = "错误 : TEE 认证失败. 错误信息为 " + response.getErrorMessage();
            ifaaErrorEnum = IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
        }

        // Every failure first sends RESULT_COMPLETED through sendAuthStatusCodeComplete, so
        // RESULT_COMPLETED follows the failure status sent above.
        if (response.getResult() != 100) {
            sendAuthStatusCodeComplete();
            // Failure results are delivered through onResult for fingerprint, and for face without
            // the default UI. The default face screen reports its own outcome.
            if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT || !ifaaBaseInfo.getUsingDefaultAuthUI()) {
                ifaaResult = new EtasResult(ifaaErrorEnum, errorInfo);
            }

        } else {
            //ifaaResultData做base64
            String responseDataStr = response.getData();
            MyLog.debug("responseData : " + responseDataStr);
            // Encoded the same way as regInit's auth data before it goes into the JSON.
            responseDataStr = Base64.encodeToString(responseDataStr.getBytes(), Base64.DEFAULT);

            // Built like regInit's request, but with action "response/register" and without the
            // IFAA version in the ifaa block; auth type is set twice with the same value.
            IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
            ifaaServerRequest.setAction("response/register");
            ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());

            Transaction transaction = new Transaction();
            transaction.setId(this.ifaaBaseInfo.getTransactionID());
            transaction.setPayload(this.ifaaBaseInfo.getTransactionPayload());
            transaction.setType(this.ifaaBaseInfo.getTransactionType());
            ifaaServerRequest.setTransaction(transaction);

            IfaaRequest ifaaRequest = new IfaaRequest();
            ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
            ifaaRequest.setUserid(this.ifaaBaseInfo.getUserID());
            ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(this.ifaaBaseInfo.getContext()));
            ifaaRequest.setAuthType(this.ifaaBaseInfo.getAuthType().getValue());
            ifaaRequest.setMessage(responseDataStr);
            ifaaServerRequest.setIfaa(ifaaRequest);

            String ifaaRequestData = ifaaServerRequest.toJson();

            MyLog.info("注册响应 ifaaRequestData is : \n" + ifaaRequestData);

            // The caller sends this JSON to the server and passes the server's reply to regFinish.
            ifaaResult = new EtasResult(SUCCESS, ifaaRequestData);

        }

        // Null only for a face failure under the default face screen, which delivers the result.
        if (ifaaResult != null) {
            ifaaAuthenticatorCallback.onResult(ifaaResult);
        }
    }

    /**
     * Used by regFinish and by every failed onResult. The null check lets it run even when
     * register has not stored a callback, while the default screen still receives
     * RESULT_COMPLETED.
     */
    public void sendAuthStatusCodeComplete() {
        MyLog.debug("sendAuthStatusCodeComplete");
        //状态码 RESULT_COMPLETED 完成认证过程，无论成功失败，都要给一次这个状态码
        AuthStatusCode authStatusCode = RESULT_COMPLETED;

        if (ifaaAuthenticatorCallback != null) {
            ifaaAuthenticatorCallback.onStatus(authStatusCode);
        }

        if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
            if (ifaaBaseInfo.getAuthType() == AUTHTYPE_FINGERPRINT) {
                FingerPrintAuthActivity.onStatus(ifaaBaseInfo, authStatusCode, true);
            } else {
                FaceAuthActivity.onStatus(true, this, null, ifaaBaseInfo, authStatusCode, ifaaAuthenticatorCallback);
            }
        }
    }

    /**
     * Sends the message saved by register to the authenticator again, with this object as the
     * callback. Before register has stored a message, the data passed is null.
     */
    public void authAgain() {
        AuthenticatorMessage authMessage = new AuthenticatorMessage(AuthenticatorMessage.MSG_REGISTER_REQUEST, 2);
        authMessage.setData(this.ifaaRegMessage);

        ifaaBaseInfo.getAuthenticator().process(authMessage, this);
    }
}
