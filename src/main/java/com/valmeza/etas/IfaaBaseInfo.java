/*
 * Holds the per-transaction settings that ETASManager hands to every worker: context, transaction
 * and user ids, protocol versions, payload, transaction type, authentication type, optional server
 * URL and default-UI titles. getAuthenticator lazily builds and caches the authenticator for the
 * current type and substitutes a do-nothing implementation when none can be created. check() lets
 * ETASManager operations go ahead only when context, transactionID and userID are set. Two flags
 * are static, so setting them through one instance changes them for all.
 */
package com.valmeza.etas;

import android.content.Context;

import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.auth.AuthInfo;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.IAuthenticator;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;

/**
 * ETAS SDK API调用初始信息
 */
public class IfaaBaseInfo {

    /**
     * The constructor stores the context as given, while setContext stores its application context
     * instead.
     */
    private Context context;
    private String ifaaVersion = IfaaCommon.IFAA_VERSION;

    private String transactionID;
    private String requestVersion =IfaaCommon.REQUEST_VERSION;
    private String userID;

    private String transactionPayload;
    private IFAAAuthTypeEnum authType = IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT;
    /**
     * Cached after the first getAuthenticator call, so a later setAuthType does not replace it.
     */
    private IAuthenticator authenticator = null;
    private String transactionType = "IFAA";

    private String url = null;

    /**
     * The title getters are public but their setters are private; the only way to set them is
     * usingDefaultAuthUI, which sets both titles and the flag together.
     */
    public String getReasionTitle() {
        return reasionTitle;
    }

    private void setReasionTitle(String reasionTitle) {
        this.reasionTitle = reasionTitle;
    }

    public String getFallbackTitle() {
        return fallbackTitle;
    }

    private void setFallbackTitle(String fallbackTitle) {
        this.fallbackTitle = fallbackTitle;
    }

    private String reasionTitle = null;

    private String fallbackTitle = null;

    /**
     * Stays false until usingDefaultAuthUI is called, and nothing in this class sets it back to
     * false.
     */
    private Boolean usingDefaultAuthUI = false;

    public IfaaBaseInfo(Context context){
        this.context = context;
        MyLog.init(context);
    }

    public Boolean getUsingDefaultAuthUI() {
        return usingDefaultAuthUI;
    }

    /**
     * 设置是否使用默认UI
     * @param usingDefaultAuthUI 是否使用默认UI
     */
    private void setUsingDefaultAuthUI(Boolean usingDefaultAuthUI) {
        this.usingDefaultAuthUI = usingDefaultAuthUI;
    }

    /**
     * 是否显示技术支持信息
     */
    public static Boolean showPowerByIfaaTv = true;

    /**
     * Static, like showPowerByIfaaTv: it is shared by every instance, and the instance setter
     * writes the class field.
     */
    public static boolean useFaceAuthAtReg = true;

    /**
     * 认证类型枚举
     */
    public enum IFAAAuthTypeEnum {
        /**
         * The values are distinct powers of two, so they can be tested as bits in a combined mask,
         * as ETASManager.getSupportBIOTypes does; getValue is also the type code passed to
         * AuthenticatorManager.create.
         */
        AUTHTYPE_FINGERPRINT (1),
        AUTHTYPE_IRIS (2),
        AUTHTYPE_FACE (4),
        AUTHTYPE_HARDWARE_IC (8),
        AUTHTYPE_IN_SCREEN_FINGERPRINT (16);
        private final int value;
        IFAAAuthTypeEnum(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    };
    /**
     * Public and also reachable through its setter; it defaults to true.
     */
    public Boolean supportTemplateUpdater = true;

    /**
     * 使用默认UI
     * @param reasionTitle 认证描述
     * @param fallbackTitle 备选标题
     */
    public void usingDefaultAuthUI(String reasionTitle,String fallbackTitle){
        setReasionTitle(reasionTitle);
        setFallbackTitle(fallbackTitle);
        setUsingDefaultAuthUI(true);
    }

    /**
     * Every missing field is logged, not just the first. With transactionID and userID both null,
     * two errors are logged and false is returned. The URL is not checked here.
     */
    protected boolean check(){
        boolean ret = true;
        if (context == null) {
            MyLog.error("请调用 ifaaBaseInfo.setContext 初始化 context 数据");
            ret = false;
        }
        if (transactionID == null) {
            MyLog.error("请调用 ifaaBaseInfo.setTransactionID 初始化 transactionID 数据");
            ret = false;
        }
        if (userID == null) {
            MyLog.error("请调用 ifaaBaseInfo.setUserID 初始化 userID 数据");
            ret = false;
        }
        return ret;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 设置Android上下文
     * @param context Android上下文
     */
    public void setContext(Context context) {
        // A null argument throws NullPointerException here, since getApplicationContext is called
        // on it directly.
        this.context = context.getApplicationContext();
    }

    public IFAAAuthTypeEnum getAuthType() {
        return authType;
    }

    /**
     * 设置认证类型
     * @param authType 认证类型
     */
    public void setAuthType(IFAAAuthTypeEnum authType) {
        this.authType = authType;
    }

    public IAuthenticator getAuthenticator() {
        if (authenticator == null) {
            // Uses the context and authType current at the first call; whatever is built here is
            // kept for all later calls.
            authenticator = AuthenticatorManager.create(context,authType.getValue());
            if (authenticator == null) {
                // In the fallback, every method does nothing or returns 0, false, null or an empty
                // array. Callers therefore see an unsupported, unenrolled device with a null
                // device id instead of a null authenticator. Because it is cached too, later calls
                // never retry create.
                authenticator = new IAuthenticator() {
                    @Override
                    public void process(AuthenticatorMessage authenticatorMessage, AuthenticatorCallback authenticatorCallback) {
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void cancel(Context context) {

                    }

                    @Override
                    public void startSystemEnrollManger() {

                    }

                    @Override
                    public int getEnabled() {
                        return 0;
                    }

                    @Override
                    public boolean hasEnrolled() {
                        return false;
                    }

                    @Override
                    public boolean isSupported() {
                        return false;
                    }

                    @Override
                    public AuthInfo getAuthInfo() {
                        return null;
                    }

                    @Override
                    public String getDeviceId() {
                        return null;
                    }

                    @Override
                    public int[] getIDList() {
                        return new int[0];
                    }

                    @Override
                    public int checkUserStatus(String s) {
                        return 0;
                    }

                    @Override
                    public String process(AuthenticatorMessage authenticatorMessage) {
                        return null;
                    }

                    @Override
                    public int init(Context context) {
                        return 0;
                    }



                };
            }
        }
        return authenticator;
    }

    public String getTransactionID() {
        return transactionID;
    }

    /**
     * 设置事务ID
     * @param transactionID 事务ID
     */
    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getUserID() {
        return userID;
    }

    /**
     *
     * 设置用户ID
     * @param userID 用户ID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getIfaaVersion() {
        return ifaaVersion;
    }

    /**
     * 设置协议IFAA版本
     * @param ifaaVersion IFAA版本
     */
    public void setIfaaVersion(String ifaaVersion) {
        this.ifaaVersion = ifaaVersion;
    }

    public String getRequestVersion() {
        return requestVersion;
    }

    /**
     * 设置协议请求版本号
     * @param requestVersion 请求版本号
     */
    public void setRequestVersion(String requestVersion) {
        this.requestVersion = requestVersion;
    }

    public String getTransactionPayload() {
        return transactionPayload;
    }

    /**
     * 设置透传值
     * @param transactionPayload 透传值
     */
    public void setTransactionPayload(String transactionPayload) {
        this.transactionPayload = transactionPayload;
    }

    public String getTransactionType() {
        return transactionType;
    }

    /**
     * 设置设备/账号认证类型，可决定向服务器请求是否是HKE交易
     * @param transactionType 交易类型
     */
    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public Boolean getShowPowerByIfaaTv() {
        return IfaaBaseInfo.showPowerByIfaaTv;
    }

    /**
     * 是否显示技术支持信息
     * @param showPowerByIfaaTv 是否显示
     */
    public void setShowPowerByIfaaTv(Boolean showPowerByIfaaTv) {
        // Writes the static field, so the change is seen through every instance.
        IfaaBaseInfo.showPowerByIfaaTv = showPowerByIfaaTv;
    }

    public Boolean getSupportTemplateUpdater() {
        return supportTemplateUpdater;
    }

    /**
     * 设置是否需要模板更新
     * @param supportTemplateUpdater 是否需要模板更新
     */
    public void setSupportTemplateUpdater(Boolean supportTemplateUpdater) {
        this.supportTemplateUpdater = supportTemplateUpdater;
    }

    public boolean isUseFaceAuthAtReg() {
        return IfaaBaseInfo.useFaceAuthAtReg;
    }

    public void setUseFaceAuthAtReg(boolean useFaceAuthAtReg) {
        IfaaBaseInfo.useFaceAuthAtReg = useFaceAuthAtReg;
    }
}
