/*
 * Holds constants and enums shared across the SDK: the default IFAA and request versions read by
 * IfaaBaseInfo, protocol step names, authentication status codes, transaction and signature types,
 * and the numeric error codes reported to callbacks.
 */
package com.valmeza.etas;

/**
 * ETAS SDK常量定义
 */
public class IfaaCommon {

    /**
     * Package-visible through protected; IfaaBaseInfo uses both as the initial values of
     * ifaaVersion and requestVersion, which its setters can override per instance.
     */
    protected static final String IFAA_VERSION = "2.0";
    protected static final String REQUEST_VERSION = "1.0.0";

    public enum IFAAProcess {
        REG_GETREQ,                 //注册获取注册请求（进行认证）
        REG_SENDRESP,               //注册把服务器的响应发送给TEE
        AUTH_GETREQ,                //认证获取认证请求
        AUTH_SENDRESP,              //认证把服务器的响应发送给TEE
        MUITLFINGERS_AUTH_SENDRESP, //多指纹认证把服务器的响应发送给TEE
        DEREG_REQ,                  //注销
        CHECK_REG_STATUS;           //查询指纹注册状态
    }

    public enum AuthStatusCode {
        STATUS_WAITING_FOR_INPUT,
        STATUS_INPUTTING,
        STATUS_NO_MATCH,

        RESULT_CANCELED,
        RESULT_TIMEOUT,
        RESULT_SYSTEMBLOCK,
        RESULT_FAIL,
        RESULT_SUCCESS,
        RESULT_COMPLETED,
        RESULT_FALLBACK

    }

    public enum TRANSACTION_TYPE {
        /**
         * getName differs from Enum.name(): DEFAULT.getName() returns null while DEFAULT.name() is
         * "DEFAULT", and HKE gives "HKE" from both.
         */
        DEFAULT(null, 0),
        HKE("HKE",1);

        private String name;
        private int    index;
        TRANSACTION_TYPE(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return this.name;
        }

        public int getIndex() {
            return this.index;
        }
    }

    public enum TRANSACTION_SIGN_TYPE {
        /**
         * Here index matches the declaration order, with P1 at 0 and P7 at 1.
         */
        P1("P1", 0),
        P7("P7",1);

        private String name;
        private int    index;
        TRANSACTION_SIGN_TYPE(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return this.name;
        }

        public int getIndex() {
            return this.index;
        }
    }

    public enum IFAAErrorCodeEnum {
        /**
         * The codes are not in declaration order and skip some numbers, such as 2, 3 and 7, so
         * compare with getValue rather than ordinal(): STATUS_NOT_ENROLLED has ordinal 2 but value
         * 4, and STATUS_DELETED (17) is declared before STATUS_REGISTERED (6).
         */
        SUCCESS(0),                                     //成功
        STATUS_NOT_SUPPORT(1),                          //在当前设备不支持
        STATUS_NOT_ENROLLED(4),                         //手机没有录入指纹
        STATUS_NOT_REGISTERED(5),                       //指纹未注册（没有注册到服务器）
        STATUS_DELETED(17),                             //指纹被删除
        STATUS_REGISTERED(6),                           //指纹已注册
        CLIENT_ERROR(8),                                //客户端错误
        CLIENT_ERROR_MULTI_FP_NOT_SUPPORT(18),          //不支持多指纹
        SERVER_ERROR(9),                                //服务器错误
        NETWORK_ERROR(10),                              //网络错误
        WRONG_AUTHDATAINDEX(11),                        //验证数据异常
        POLICY_REJECTED(12),                            //服务器拒绝
        USER_REJECTED(13),                              //用户拒绝
        APPID_NOT_FOUNDAPPID_NOT_FOUND(14),             //appId未找到
        DEVICE_MODEL_NOT_FOUND(15),                     //设备型号未找到
        ERR_SIGNATURE_FAIL(16),                         //签名失败

        STATUS_RESULT_CANCELED(19),       //用户主动取消
        STATUS_RESULT_TIMEOUT(20),        //超时，手机无响应
        STATUS_RESULT_AUTH_FAIL(21),      //认证失败，手机有响应
        STATUS_RESULT_SYSTEM_BLOCK(22),   //手机系统锁定
        STATUS_RESULT_FALLBACK(23),       //用户选择备选方式
        STATUS_RESULT_TEE_ERROR(24),      //TEE 错误
        STATUS_RESULT_SYSTEM_ERROR(25),   //手机系统异常，手机无法使用指纹功能

        PERMISSION_DENIED(26),              //没有权限
        AUTHENTICATOR_DISABLE(27),        //认证被禁用
        AUTHENTICATOR_NOT_FOUND(28),      //认证未找到
        ;


        private int value;

        IFAAErrorCodeEnum(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }


}
