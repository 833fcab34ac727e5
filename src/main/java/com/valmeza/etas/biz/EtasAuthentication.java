/*
 * Runs a biometric sign-in as a round trip between the caller's business server and the device
 * authenticator. authInit checks device support, enrolment, camera permission for face, the stored
 * token and the device id, then returns the JSON "request/auth" body for the caller to send. The
 * server's reply goes into auth, which decodes the server's Base64 message, keeps it for authAgain
 * and hands it to the authenticator with this object as the callback. The authenticator then
 * drives onStatus and onResult; on success onResult gives the caller a "response/auth" body, and
 * the server's reply to it goes into authFinish for the final outcome. ifaaToken, the stored
 * callback, verifyCount and ifaaTemplateUdMessage carry state between these steps, so the steps
 * run in this order on one instance.
 */
package com.valmeza.etas.biz;

import android.Manifest;
import android.os.Build;
import android.util.Base64;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.AuthStatusCode;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.implememt.Common;
import com.valmeza.etas.implememt.Common.IFAA_RESPONSE_CODES;
import com.valmeza.etas.model.json.IfaaRequest;
import com.valmeza.etas.model.json.IfaaResponse;
import com.valmeza.etas.model.json.IfaaServerRequest;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.model.json.Transaction;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.valmeza.etas.utils.KPI;
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.util.CommonUtils;

/**
 * 认证逻辑
 */
public class EtasAuthentication implements AuthenticatorCallback {

    /**
     * Supplies the authenticator, auth type, context, transaction fields and the default-UI choice
     * to every method; it is set only by the constructor.
     */
    private IfaaBaseInfo ifaaBaseInfo = null;// 公共参数类
    /**
     * Base64 of the authenticator's result data, written in onResult when the result is 100 and
     * returned by authFinish on a wrong-auth-data-index reply; it stays null until onResult
     * reaches that branch.
     */
    public String ifaaTemplateUdMessage = null;
    private IfaaSharedPreferences ifaaSharedPreferences = null;// ifaa 存储对象
    /**
     * Set by auth, and onStatus and onResult report through it without a null check, so they rely
     * on auth having run first; sendAuthStatusCodeComplete checks it for null instead.
     */
    private EtasAuthenticatorCallback ifaaAuthenticatorCallback = null; // 调用方传入的回调对象
    /**
     * Cleared at the start of authInit and then read from local storage; authFinish returns it as
     * the success payload, and onResult returns it in the multi-fingerprint case.
     */
    private String ifaaToken = null;//用于标识用户登录
    /**
     * The decoded server message, kept by auth so that authAgain can send it to the authenticator
     * again without a new server round trip.
     */
    private String ifaaAuthMessage;//服务器返回的认证数据
    /**
     * Counts no-match statuses (103) since auth last sent the message; onResult compares it with
     * 3.
     */
    private int verifyCount = 0;
    /**
     * Its end() value is logged when auth and authFinish receive the server's reply.
     */
    private KPI kpiBizServer = new KPI("kpiBizServer");

    /**
     * A null argument is only logged: both fields stay null and no exception is raised.
     */
    public EtasAuthentication(IfaaBaseInfo ifaaBaseInfo) {
        if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        this.ifaaBaseInfo = ifaaBaseInfo;
        this.ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
    }

    /**
     * 1. 检查是否支持IFAA，如果支持继续下一步
     * 2. 检查是否有录入指纹，如果有录入，继续下一步
     * 3. 开始获取IfaaMesasge，如果收集到数据，继续下一步
     * initialize.
     */
    public EtasResult authInit() {
        // Cleared first, so a call that fails any check below leaves no token behind from an
        // earlier run.
        ifaaToken = null;
        // 第一步，检查此设备是否支持IFAA
        MyLog.debug("开始检查是否支持IFAA");
        // Support is checked before enrolment, so a device that is not supported reports
        // STATUS_NOT_SUPPORT even when nothing is enrolled.
        if (!ifaaBaseInfo.getAuthenticator().isSupported()) {
            MyLog.error("当前系统不支持IFAA");
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_SUPPORT, "当前系统不支持IFAA");
        }
        MyLog.debug("当前系统支持 IFAA :)");
        // 第二步，系统是否有录入指纹或人脸
        MyLog.debug("开始检查当前系统是否有录入指纹或人脸");
        // With nothing enrolled, the message depends on the auth type; for any type other than
        // fingerprint or face, warningMessage stays null and is passed on as is.
        if (!ifaaBaseInfo.getAuthenticator().hasEnrolled()) {
            String warningMessage = null;
            if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                warningMessage = "此设备没有录入指纹，请录入指纹后继续，可引导用户跳转到指纹录入界面";
            } else if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                warningMessage = "此设备没有录入人脸，请录入人脸后继续，可引导用户跳转到人脸录入界面";
            }
            MyLog.error(warningMessage);
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, warningMessage);
        } else {
            // Camera permission is checked only for face auth and only after the enrolment check
            // has passed; fingerprint skips this check.
            if (IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType() && !IfaaCommonUtils.checkPermission(ifaaBaseInfo.getContext().getApplicationContext(), Manifest.permission.CAMERA)) {
                return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.PERMISSION_DENIED, "尚未获得 " + Manifest.permission.CAMERA + " 权限");
            }
        }
        //如果用户未注册则返回
        ifaaToken = ifaaSharedPreferences.getIfaaToken();
        // A blank stored token means the device was never registered; the request below has to
        // carry this token.
        if (CommonUtils.isBlank(ifaaToken)) {
            MyLog.error("本地为未注册状态");
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "本地为未注册状态");
        }
        // A blank device id from the authenticator stops the flow with a TEE error before any
        // request is built.
        if (CommonUtils.isBlank(ifaaBaseInfo.getAuthenticator().getDeviceId())) {
            MyLog.error("TEE 错误:deviceId == null");
            return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, "TEE 错误:deviceId == null");
        }
        //请求业务服务器 获取message
        IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
        // The outer request holds the action, the version and the transaction details from
        // ifaaBaseInfo; the inner request holds the token, user, auth type, app id and the
        // authenticator's message.
        ifaaServerRequest.setAction("request/auth");
        ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());
        Transaction transaction = new Transaction();
        transaction.setId(ifaaBaseInfo.getTransactionID());
        transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
        transaction.setType(ifaaBaseInfo.getTransactionType());
        ifaaServerRequest.setTransaction(transaction);
        IfaaRequest ifaaRequest = new IfaaRequest();
        ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
        ifaaRequest.setToken(ifaaToken);   //获取token
        ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
        ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
        ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext().getApplicationContext()));//获取 AppId
        // 获取 IfaaMessage 并转码
        String message = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);
        ifaaRequest.setMessage(Base64.encodeToString(message.getBytes(), Base64.DEFAULT));
        ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
        ifaaServerRequest.setIfaa(ifaaRequest);
        String ifaaRequestData = ifaaServerRequest.toJson();    //组成请求stirng
        MyLog.debug("认证请求 ifaaRequestData is : \n" + ifaaRequestData);

        // On success the result's message is the JSON body itself, not a status text; the caller
        // sends it to the business server and passes the reply to auth.
        return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
    }

    /**
     * Stores the caller's callback first, because onStatus and onResult later report through it.
     * The specific rejection codes are tested before the generic checkIfaaResponseCode test, so
     * each one maps to its own error enum; only a code that passes the generic test can reach the
     * authenticator.
     */
    public void auth(String info, EtasAuthenticatorCallback ifaaAuthenticatorCallback) {
        this.ifaaAuthenticatorCallback = ifaaAuthenticatorCallback;//调用方的回调
        MyLog.info(kpiBizServer.end());
        MyLog.debug(" 服务器返回数据 ： " + info);
        // Stays null only on the path that starts the authenticator; on that path the outcome
        // arrives later through onStatus and onResult instead of through the callback below.
        EtasResult result = null;
        if (info == null) {
            MyLog.error("返回数据 ifaaMsg 为空");
            result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "返回数据 ifaaMsg 为空");
        } else {
            IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(info);
            // A null from fromJson means the reply could not be parsed; the raw reply is copied
            // into the error message.
            if (ifaaServerResponse == null) {
                String errorMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
                MyLog.error(errorMsg);
                result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errorMsg);
            } else {
                IfaaResponse ifaa = ifaaServerResponse.getIfaa();//第一层
                if (ifaa == null) {
                    MyLog.error("ifaaServerResponse.ifaa == null ");
                    result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
                } else {
                    MyLog.debug("ifaa.code = " + ifaa.getCode());
                    if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.POLICY_REJECTED, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.USER_REJECTED, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_AUTHENTICATOR_DISABLE.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.AUTHENTICATOR_DISABLE, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_AUTHENTICATOR_NOT_FOUND.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.AUTHENTICATOR_NOT_FOUND, errorMsg);
                    } else if (!Common.checkIfaaResponseCode(ifaa.getCode())) {
                        String errorMsg;
                        if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
                            errorMsg = "服务器端尚未注册，请注册后再发起认证操作 (清空token)";
                            MyLog.error(errorMsg);
                            // Clearing the stored token makes the next authInit stop at
                            // STATUS_NOT_REGISTERED until the user registers again.
                            new IfaaSharedPreferences(ifaaBaseInfo).saveIfaaToken(null);
                        } else {
                            errorMsg = ifaa.getMessage();
                        }
                        MyLog.error("服务器错误 ： " + errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errorMsg);
                    } else {
                        // 获取IfaaMessage
                        String ifaaMessageBase64 = ifaa.getMessage();
                        MyLog.debug("ifaaMessageBase64 = " + ifaaMessageBase64);
                        // A missing message is a server error even though the response code passed
                        // the checks.
                        if (ifaaMessageBase64 == null) {
                            MyLog.error("ifaaMessageBase64 == null ");
                            result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaMessageBase64 == null ");
                        } else {
                            // Base64.decode throws IllegalArgumentException on malformed input,
                            // and this code does not catch it; the decoded bytes become a string
                            // in the platform default charset.
                            String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));
                            MyLog.debug("ifaaMessage : " + ifaaMessage);
                            // A message that decodes to no characters is rejected in the same way
                            // as a missing one.
                            if ("".equals(ifaaMessage)) {
                                MyLog.error("ifaaMessage == null ");
                                result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaMessage == null ");
                            } else {
                                // 调用TA
                                this.ifaaAuthMessage = ifaaMessage;
                                // The request type and the number 2 go to the SDK message
                                // constructor as given; process reports back through this object's
                                // onStatus and onResult.
                                AuthenticatorMessage message = new AuthenticatorMessage(AuthenticatorMessage.MSG_AUTHENTICATOR_REQUEST, 2);
                                message.setData(ifaaMessage);
                                ifaaBaseInfo.getAuthenticator().process(message, this);
                                // Reset after process is called; onStatus adds one on each
                                // no-match, and authAgain does not reset it, so retries keep
                                // adding to the same count.
                                verifyCount = 0;
                            }
                        }
                    }
                }
            }
        }

        // Errors reach the caller here, during the call to auth; the success path has no result at
        // this point.
        if (result != null) {
            ifaaAuthenticatorCallback.onResult(result);
        }
    }


    /**
     * Takes the business server's reply to the "response/auth" body built in onResult. It sends
     * RESULT_COMPLETED to the caller and to the default UI before parsing, so the UI completes
     * whatever the reply holds. It returns the result rather than using the callback.
     */
    public EtasResult authFinish(String info) {
        MyLog.debug("认证结束");
        sendAuthStatusCodeComplete();
        MyLog.info(kpiBizServer.end());
        MyLog.debug(" 服务器返回数据 ： " + info);
        EtasResult result;
        if (info == null) {
            MyLog.error("返回数据 info 为空");
            result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "返回数据 info 为空");
        } else {
            IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(info);
            if (ifaaServerResponse == null) {
                String errorMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
                MyLog.error(errorMsg);
                result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errorMsg);
            } else {
                IfaaResponse ifaa = ifaaServerResponse.getIfaa();
                if (ifaa == null) {
                    MyLog.error("ifaaServerResponse.ifaa == null ");
                    result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, "ifaaServerResponse.ifaa == null ");
                } else {
                    MyLog.debug("ifaa.code = " + ifaa.getCode());
                    if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.POLICY_REJECTED, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.USER_REJECTED, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errorMsg);
                    } else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
                        String errorMsg = ifaa.getMessage();
                        MyLog.error(errorMsg);
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errorMsg);
                    } else if (Common.checkIfaaResponseCode(ifaa.getCode())) {
                        MyLog.debug("bizServer认证成功");
                        result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaToken);
                    } else {
                        // This code returns the Base64 data saved by onResult so the caller can
                        // reuse it; that value is null if onResult never reached its result-100
                        // branch.
                        if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_AUTHDATAINDEX.getValue()) {
                            MyLog.info("此指位服务器端尚未注册，可以做指位更新操作了：");
                            result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.WRONG_AUTHDATAINDEX, ifaaTemplateUdMessage);
                        } else {
                            MyLog.error("服务器错误 ： " + ifaa.getMessage());
                            result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, ifaa.getMessage());
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * 认证 中间 回调
     */
    @Override
    public void onStatus(int statusCode) {
        // Maps the authenticator's numeric status to AuthStatusCode: 1 to waiting, 2 to inputting,
        // 103 to no match, 100 to success and 113 to timeout. Any other number is logged and
        // dropped, so it reaches neither the caller nor the default UI.
        MyLog.debug("认证 status : " + statusCode);
        // 转换状态码
        AuthStatusCode code = null;
        if (statusCode == 1) {
            code = AuthStatusCode.STATUS_WAITING_FOR_INPUT;
        } else if (statusCode == 2) {
            code = AuthStatusCode.STATUS_INPUTTING;
        } else if (statusCode == 103) {
            code = AuthStatusCode.STATUS_NO_MATCH;
            // Only no-match statuses raise the count that onResult compares with 3.
            verifyCount++;
        } else if (statusCode == 100) {
            code = AuthStatusCode.RESULT_SUCCESS;
        } else if (statusCode == 113) {
            code = AuthStatusCode.RESULT_TIMEOUT;
        } else {
            MyLog.error("未知状态码 ： " + statusCode);
            return;
        }
        // 调用外面的callback
        ifaaAuthenticatorCallback.onStatus(code);
        // 如果使用默认 UI ，则调用默认的activity 进行状态回调
        if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
            if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                FingerPrintAuthActivity.onStatus(ifaaBaseInfo, code, false);
            } else {
                FaceAuthActivity.onStatus(false, null, this, ifaaBaseInfo, code, ifaaAuthenticatorCallback);
            }
        }
    }

    /**
     * 认证 最终回调
     */
    @Override
    public void onResult(AuthenticatorResponse response) {
        // Sets errorCode and errorMsg for each result code, then branches on 100 alone: result 100
        // builds the "response/auth" body for the server, and any other result ends the session
        // with an error. Results 103, 102, 129 and 113 also send a status to the caller; 405 and
        // unlisted results do not.
        String errorMsg = null;
        IFAAErrorCodeEnum errorCode = null;

        EtasResult result = null;
        MyLog.debug("认证 AUTH Result : " + response.getResult());

        if (response.getResult() == 103) {
            AuthStatusCode code = AuthStatusCode.RESULT_FAIL;
            errorCode = IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL;
            ifaaAuthenticatorCallback.onStatus(code);
            errorMsg = ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE ? "系统人脸验证失败" : "系统指纹验证失败";
            if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
                if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.onStatus(ifaaBaseInfo, code, false);
                } else if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
                    FaceAuthActivity.onStatus(false, null, this, ifaaBaseInfo, code, ifaaAuthenticatorCallback);
                }
            }
        } else if (response.getResult() == 102) {
            AuthStatusCode code = AuthStatusCode.RESULT_CANCELED;
            errorCode = IFAAErrorCodeEnum.STATUS_RESULT_CANCELED;
            errorMsg = "认证操作已被取消";
            // Fallback applies only to fingerprint with the default UI, and only when that screen
            // has raised its fallback flag; the flag is cleared here, so a later cancel is
            // reported as a plain cancel.
            if (ifaaBaseInfo.getUsingDefaultAuthUI() && ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT && FingerPrintAuthActivity.getIsfailback()) {
                code = AuthStatusCode.RESULT_FALLBACK;
                errorCode = IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK;
                FingerPrintAuthActivity.setIsfailback(false);
                errorMsg = "认证操作已被取消并跳转到其他操作";
            }
            ifaaAuthenticatorCallback.onStatus(code);
        } else if (response.getResult() == 129) {
            AuthStatusCode code = AuthStatusCode.RESULT_SYSTEMBLOCK;
            errorCode = IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_BLOCK;
            ifaaAuthenticatorCallback.onStatus(code);
            // errorMsg is filled only inside the default-UI branch, so without the default UI this
            // result carries a null message.
            if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
                if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.onStatus(ifaaBaseInfo, code, false);
                    errorMsg = "连续多次校验失败，指纹校验被暂时锁定";
                } else {
                    errorMsg = "连续多次校验失败，人脸校验被暂时锁定";
                    FaceAuthActivity.onStatus(false, null, this, ifaaBaseInfo, code, ifaaAuthenticatorCallback);
                }
            }
        } else if (response.getResult() == 113) {
            AuthStatusCode code = AuthStatusCode.RESULT_TIMEOUT;
            errorCode = IFAAErrorCodeEnum.STATUS_RESULT_TIMEOUT;
            ifaaAuthenticatorCallback.onStatus(code);
            // On timeout only the fingerprint screen is notified here; the message is set
            // whichever UI is used.
            if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
                if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                    FingerPrintAuthActivity.onStatus(ifaaBaseInfo, code, false);
                }
            }
            errorMsg = "认证超时";
        } else if (response.getResult() == 405) {
            errorMsg = "TEE调用返回空";
            MyLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
            errorCode = IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
        } else {
            // Null-safe check: an error message containing NOT_SUPPORT_ERROR_TYPE on devices of
            // one brand becomes a system error that asks for a system update; anything else
            // becomes a TEE error that carries the SDK's message.
            if (response.getErrorMessage() != null && response.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE") && "Xiaomi".equalsIgnoreCase(Build.BRAND)) {
                errorMsg = "错误 : 手机系统问题, 请升级系统版本";
                errorCode = IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_ERROR;
            } else {
                errorMsg = "错误 : TEE 认证失败. 错误信息为 " + response.getErrorMessage();
                errorCode = IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
            }
        }
        // Result 100 leaves errorCode and errorMsg null, and the data returned by the
        // authenticator becomes the Base64 inner message. Unlike the request in authInit, this
        // inner request sets no token and no version.
        if (response.getResult() == 100) {
            IfaaServerRequest ifaaServerRequest = new IfaaServerRequest();
            ifaaServerRequest.setAction("response/auth");
            ifaaServerRequest.setVersion(ifaaBaseInfo.getRequestVersion());

            Transaction transaction = new Transaction();
            transaction.setId(ifaaBaseInfo.getTransactionID());
            transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
            transaction.setType(ifaaBaseInfo.getTransactionType());
            ifaaServerRequest.setTransaction(transaction);

            IfaaRequest ifaaRequest = new IfaaRequest();
            String responseData = response.getData();
            MyLog.debug("responseData = " + responseData);
            // Stored in the public field so that authFinish can return it on a
            // wrong-auth-data-index reply.
            ifaaTemplateUdMessage = Base64.encodeToString(responseData.getBytes(), Base64.DEFAULT);
            ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
            ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext().getApplicationContext()));//获取 AppId
            ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
            ifaaRequest.setMessage(ifaaTemplateUdMessage);
            ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
            ifaaServerRequest.setIfaa(ifaaRequest);

            String ifaaRequestData = ifaaServerRequest.toJson();    //组成请求stirng

            MyLog.debug("认证响应 ifaaRequestData is : \n" + ifaaRequestData);
            // SUCCESS here means the caller must send this JSON to the server and pass the reply
            // to authFinish; it is not the final outcome of the authentication.
            result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
        } else {
            MyLog.error(errorMsg);
            // Every result other than 100 closes the default UI and tells the caller
            // RESULT_COMPLETED before the error result is delivered.
            sendAuthStatusCodeComplete();
            if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                // Result 101 after fewer than three no-match statuses yields
                // CLIENT_ERROR_MULTI_FP_NOT_SUPPORT with the token. For example, two 103 statuses
                // followed by 101 leave verifyCount at 2 and take this branch; a third 103 raises
                // it to 3, and 101 then falls to the TEE or system error set above.
                if (response.getResult() == 101 && verifyCount < 3) {
                    result = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR_MULTI_FP_NOT_SUPPORT, ifaaToken);
                } else {
                    result = new EtasResult(errorCode, errorMsg);
                }
            } else if (!ifaaBaseInfo.getUsingDefaultAuthUI()) {
                // The default face screen reports its own outcome; without it the result goes out here.
                result = new EtasResult(errorCode, errorMsg);
            }
        }
        if (result != null) {
            ifaaAuthenticatorCallback.onResult(result);
        }
    }


    /**
     * Public, so the caller can also close a session; the null check lets it run before auth has
     * stored a callback. With the default UI, any type other than fingerprint goes to the face
     * screen, as in onStatus.
     */
    public void sendAuthStatusCodeComplete() {
        MyLog.debug("sendAuthStatusCodeComplete");
        AuthStatusCode code = AuthStatusCode.RESULT_COMPLETED;
        if (ifaaAuthenticatorCallback != null)
            ifaaAuthenticatorCallback.onStatus(code);
        if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
            if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
                FingerPrintAuthActivity.onStatus(ifaaBaseInfo, code, false);
            } else {
                FaceAuthActivity.onStatus(false, null, this, ifaaBaseInfo, code, ifaaAuthenticatorCallback);
            }
        }
    }

    /**
     * Sends the message kept by auth to the authenticator again, with this object as the callback
     * again. It depends on auth having reached the authenticator call, since ifaaAuthMessage is
     * null before that. verifyCount is not reset here.
     */
    public void authAgain() {
        AuthenticatorMessage authMsg = new AuthenticatorMessage(AuthenticatorMessage.MSG_AUTHENTICATOR_REQUEST,
                2);
        authMsg.setData(ifaaAuthMessage);
        ifaaBaseInfo.getAuthenticator().process(authMsg, this);
    }
}
