/*
 * Exposes the SDK's public entry points: instance methods run bind, unbind, verify,
 * template-update and status operations against one IfaaBaseInfo, and static helpers query or
 * cancel the device authenticator straight from a Context. Each instance operation first validates
 * the base info and requires either an IfaaClient or a server URL. It then hands the base info,
 * the callback and the client to a dedicated worker object and starts it, so results reach the
 * caller only through the callback. The static fields authNumber and isInit are shared
 * process-wide by every instance.
 */
package com.valmeza.etas;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.valmeza.etas.callback.IfaaAuthenticationCallback;
import com.valmeza.etas.callback.IfaaDeregisterCallback;
import com.valmeza.etas.callback.IfaaRegisterCallback;
import com.valmeza.etas.callback.IfaaStatusCallback;
import com.valmeza.etas.callback.IfaaTemplateUpdaterCallback;
import com.valmeza.etas.implememt.IfaaAuthentication;
import com.valmeza.etas.implememt.IfaaDeregister;
import com.valmeza.etas.implememt.IfaaRegister;
import com.valmeza.etas.implememt.IfaaStatus;
import com.valmeza.etas.implememt.IfaaTemplateUpdater;
import com.valmeza.etas.utils.IfaaClient;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.auth.IAuthenticator;
import com.zenletra.sdk.authenticatorservice.fingerprint.manager.IFAAFingerprintManagerFactory;
import com.zenletra.sdk.util.CommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.ifaa.android.manager.IFAAManager;

/**
 * ETAS SDK API接口层
 */
public class ETASManager {
    /**
     * Set only when the constructor's checks pass; otherwise it stays null.
     */
    private IfaaBaseInfo ifaaBaseInfo = null;
    /**
     * Stays null when built with the URL constructor, and operations then rely on the URL stored
     * in the base info.
     */
    private  IfaaClient ifaaClient = null;
    /**
     * Shared by all instances; it starts at 3, and setAuthNumber keeps it within 1 to 5.
     */
    private static int authNumber = 3;
    /**
     * Set to true only by IFAAInit and never reset in this class.
     */
    public static boolean isInit=false;

    /**
     * ETAS SDK管理器
     * @param ifaaBaseInfo ifaaBaseInfo,参数不能为null
     * @param ifaaClient ifaaClient,参数不能为null
     */
    public ETASManager(IfaaBaseInfo ifaaBaseInfo, IfaaClient ifaaClient){
        // The checks run in order and each logs and returns early, so a rejected argument leaves
        // both fields null rather than partly set.
        if(ifaaBaseInfo==null){
            MyLog.error("ifaaBaseInfo == null");
            return;
        }
        if(ifaaClient==null){
            MyLog.error("ifaaClient == null");
            return;
        }
        this.ifaaBaseInfo = ifaaBaseInfo;
        this.ifaaClient = ifaaClient;
    }

    /**
     * ETAS SDK管理器
     * @param ifaaBaseInfo ifaaBaseInfo,参数不能为null
     * @param url 服务器url,参数不能为null
     */
    public ETASManager(IfaaBaseInfo ifaaBaseInfo, String url){
        if(ifaaBaseInfo==null){
            return;
        }
        // Logging is initialised before the URL check so the blank-URL error below can be logged;
        // a null base info returns before this with nothing logged.
        MyLog.init(ifaaBaseInfo.getContext());
        if(CommonUtils.isBlank(url)){
            MyLog.error("CommonUtils.isBlank(url)");
            return;
        }
        this.ifaaBaseInfo = ifaaBaseInfo;
        // The URL is written into the base info, so later operations read it back through getUrl
        // rather than from this class.
        this.ifaaBaseInfo.setUrl(url);
    }

    /**
     * ETAS设备/账号绑定
     * @param ifaaRegisterCallback 回调函数
     */
    public void ifaaRegister(IfaaRegisterCallback ifaaRegisterCallback) {
        // check() fails when context, transactionID or userID is missing; it logs which ones, and
        // this method then returns without ever calling the callback.
        if(!ifaaBaseInfo.check())
            return;
        // Either transport is enough: the operation is refused only when there is neither a client
        // nor a URL. Every instance operation below uses this same guard.
        if(ifaaClient==null && ifaaBaseInfo.getUrl()==null){
            MyLog.error("ifaaClient==null && ifaaBaseInfo.getUrl() == null");
            return;
        }
        // A new worker is built on every call, but each one receives this same base info instance,
        // so changes made to it affect later calls.
        IfaaRegister ifaaRegister = new IfaaRegister(ifaaBaseInfo, ifaaRegisterCallback, ifaaClient);
        ifaaRegister.start();
    }

    /**
     * ETAS设备/账号解绑
     * @param ifaaDeregisterCallback 回调函数
     */
    public void ifaaDeregister(IfaaDeregisterCallback ifaaDeregisterCallback) {
        if(!ifaaBaseInfo.check())
            return;
        if(ifaaClient==null && ifaaBaseInfo.getUrl()==null){
            MyLog.error("ifaaClient==null && ifaaBaseInfo.getUrl() == null");
            return;
        }
        IfaaDeregister ifaaDeregister = new IfaaDeregister(ifaaBaseInfo, ifaaDeregisterCallback, ifaaClient);
        ifaaDeregister.start();
    }

    /**
     * ETAS设备/账号认证
     * @param ifaaAuthenticationCallback 回调函数
     */
    public void ifaaVerify(IfaaAuthenticationCallback ifaaAuthenticationCallback){

        if(!ifaaBaseInfo.check())
            return;
        if(ifaaClient==null && ifaaBaseInfo.getUrl()==null){
            MyLog.error("ifaaClient==null && ifaaBaseInfo.getUrl() == null");
            return;
        }
        IfaaAuthentication ifaaAuthentication = new IfaaAuthentication(ifaaBaseInfo, ifaaAuthenticationCallback, ifaaClient);
        ifaaAuthentication.start();
    }

    /**
     * ETAS更新指纹数据
     * @param ifaaTemplateUpdaterCallback 回调函数
     * @param regData 注册数据
     */
    public void ifaaTemplateUpdate(IfaaTemplateUpdaterCallback ifaaTemplateUpdaterCallback, String regData){
        if(!ifaaBaseInfo.check())
            return;
        if(ifaaClient==null && ifaaBaseInfo.getUrl()==null){
            MyLog.error("ifaaClient==null && ifaaBaseInfo.getUrl() == null");
            return;
        }

        // regData is passed on unchanged to the updater, alongside the base info and client.
        IfaaTemplateUpdater ifaaTemplateUpdater = new IfaaTemplateUpdater(ifaaBaseInfo, ifaaTemplateUpdaterCallback, regData, ifaaClient);
        ifaaTemplateUpdater.start();
    }

    /**
     * ETAS查询当前设备/用户的状态
     * @param ifaaStatusCallback 回调函数
     */
    public void ifaaCheckStatus(IfaaStatusCallback ifaaStatusCallback) {
        if(!ifaaBaseInfo.check())
            return;
        if(ifaaClient==null && ifaaBaseInfo.getUrl()==null){
            MyLog.error("ifaaClient==null && ifaaBaseInfo.getUrl() == null");
            return;
        }
        // Unlike the other operations, the status check first reads the device id. The fallback
        // authenticator in IfaaBaseInfo returns null here, which leads into the error branch.
        String deviceId = ifaaBaseInfo.getAuthenticator().getDeviceId();

        if (CommonUtils.isBlank(deviceId)) {
            String msg = "TEE 错误:deviceId == null";
            MyLog.error(msg);
            // This is the only pre-check in the class that reports a failure through the callback;
            // the earlier guard failures only log.
            ifaaStatusCallback.onError(IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, msg);
            return;
        }
        IfaaStatus ifaaStatus = new IfaaStatus(ifaaBaseInfo, ifaaStatusCallback, ifaaClient);
        // Status runs through check() rather than start(), unlike the other workers.
        ifaaStatus.check();
    }

    /**
     * 取消当前认证流程
     */
    public void ifaaCancel() {
        // Cancels through the authenticator cached in the base info, creating it first if none
        // exists yet.
        ifaaBaseInfo.getAuthenticator().cancel();
    }

    /**
     * 取消当前认证流程
     */
    public static void ifaaCancel(Context context, IfaaBaseInfo.IFAAAuthTypeEnum authType) {
        // Creates a new authenticator for the given type from the application context, so it needs
        // no ETASManager instance and does not touch any cached one.
        AuthenticatorManager.create(context.getApplicationContext(), authType.getValue()).cancel();
    }

    /**
     * 查询当前设备是否支持ETAS
     * @param context Android上下文
     * @param authType 认证类型
     * @return true:支持;false:不支持
     */
    public static boolean isSupportIFAA(Context context, IfaaBaseInfo.IFAAAuthTypeEnum authType) {

        boolean ret = false;
        if (context == null) {
            MyLog.error("参数错误，context == null");
            ret = false;
        }else {
            // A null context yields false without querying the authenticator manager.
            ret = AuthenticatorManager.isSupportIFAA(context,authType.getValue());
        }
        return ret;
    }

    /**
     * 获取ApplicationID
     * @param mContext Android上下文
     * @return ApplicationID
     */
    public synchronized static String getApplicationID(Context mContext) {

       // synchronized on a static method locks on ETASManager.class, so concurrent calls here run
       // one at a time before delegating.
       return IfaaCommonUtils.getApplicationID(mContext);
    }

    public void startSystemEnrollManger() {
        ifaaBaseInfo.getAuthenticator().startSystemEnrollManger();
    }

    public static void startSystemEnrollManger(Context context, IfaaBaseInfo.IFAAAuthTypeEnum authType) {
        AuthenticatorManager.create(context.getApplicationContext(), authType.getValue()).startSystemEnrollManger();
    }

    public static String getDeviceID(Context context) {
        return IfaaCommonUtils.getDeviceID(context);
    }

    /**
     * 检测当前是否录入指纹
     * @param context Android上下文
     * @return true,已录入；false，未录入
     */
    public static boolean hasEnrolled(Context context) {
        // Always queries the fingerprint type, whatever authType is set on any base info.
        IAuthenticator iAuthenticator = AuthenticatorManager.create(context, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue());
        if (iAuthenticator == null) {
            return false;
        }
        return iAuthenticator.hasEnrolled();
    }

    /**
     * 获取指纹信息的唯一标识符
     * @param context Android上下文
     * @return localFpSetId
     */
    public static String getLocalFpSetId(Context context) {

        // Returns "0" when nothing is enrolled, before any system service is touched.
        if (!hasEnrolled(context)) {
            MyLog.error("系统没有录入指纹！！");
            return "0";
        }

        // getAuthenticatorId is looked up by reflection on the runtime FingerprintManager class;
        // getDeclaredMethod finds only methods declared on that exact class. If lookup or invoke
        // fails, the error is logged and id stays 0, so "0" is returned in that case too.
        FingerprintManager fpMa = context.getSystemService(FingerprintManager.class);
        Class<? extends FingerprintManager> aClass = fpMa.getClass();
        long id = 0;
        try {
            Method fidMethod = aClass.getDeclaredMethod("getAuthenticatorId");
            id = (long) fidMethod.invoke(fpMa);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            MyLog.error("getLocalFpSetId error: " + e.getMessage());
        }
        return String.valueOf(id);
    }

    /**
     * 获取认证次数
     * @return 认证次数
     */
    public static int getAuthNumber() {
        return authNumber;
    }

    /**
     * 设置认证次数
     * @param authNumber 认证次数
     */
    public static void setAuthNumber(int authNumber) {
        // The accepted range is 1 to 5 inclusive; for example, setAuthNumber(6) logs an error and
        // keeps the previous value, 3 by default.
        if(authNumber > 0 && authNumber < 6){
            ETASManager.authNumber = authNumber;
        }else{
            MyLog.error("设置认证次数必须大于0小于6");
        }
    }

    /**
     * 获取当前设备支持的认证方式
     * @return 支持的认证方式列表
     */
    public static List<IfaaBaseInfo.IFAAAuthTypeEnum> getSupportBIOTypes(Context context) {
        // Returned empty when the context is null or no IFAAManager is available.
        List<IfaaBaseInfo.IFAAAuthTypeEnum> list = new ArrayList<>();
        if (context == null) {
            MyLog.error("参数错误，context == null");
        }else{
            IFAAManager ifaaManager = IFAAFingerprintManagerFactory.getIFAAManager(context);
            if (ifaaManager == null) {
                MyLog.error("getIFAAManager failed");
            }else{
                // result is a bitmask, and each enum value is a distinct bit. For example, result
                // 5 (binary 101) matches FINGERPRINT (1) and FACE (4), giving
                // [AUTHTYPE_FINGERPRINT, AUTHTYPE_FACE] in the order of the checks below.
                int result = ifaaManager.getSupportBIOTypes(context);
                if ((result & IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue())!=0){
                    list.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
                }
                if ((result & IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_IRIS.getValue())!=0){
                    list.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_IRIS);
                }
                if ((result & IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE.getValue())!=0){
                    list.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
                }
                if ((result & IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_HARDWARE_IC.getValue())!=0){
                    list.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_HARDWARE_IC);
                }
                if ((result & IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_IN_SCREEN_FINGERPRINT.getValue())!=0){
                    list.add(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_IN_SCREEN_FINGERPRINT);
                }
            }


        }
        return list;
    }


    public static void IFAAInit(Context context) {
        MyLog.debug("IFAAInit");
        // Builds a throwaway base info with the default fingerprint type; the device id returned
        // below is discarded, and only the call itself is made.
        IfaaBaseInfo ifaaBaseInfo = new IfaaBaseInfo(context);
        IAuthenticator iAuthenticator = ifaaBaseInfo.getAuthenticator();
        iAuthenticator.getDeviceId();
        // isInit becomes true even when the authenticator is the no-op fallback whose getDeviceId
        // returns null.
        isInit=true;
    }

    public static String getVersion(){
        return "[2.7.8.release] [release]";
    }
}
