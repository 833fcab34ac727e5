/*
 * Turns a numeric IFAA response code into a pass/fail result and a log message. The enum holds the
 * known codes and their integer values. checkIfaaResponseCode compares its argument against those
 * values in turn. It logs one message per outcome and returns true only for the success code.
 */
package com.valmeza.etas.implememt;

import com.valmeza.etas.utils.MyLog;

public class Common {

    /**
     * Each constant carries the integer the check compares against; the values run from 0x00 to
     * 0x0D and then jump to 0x10 and 0x11, so 0x0E and 0x0F have no constant.
     */
    public enum IFAA_RESPONSE_CODES {

        IFAA_ERR_SUCCESS(0x00),
        IFAA_ERR_UNKNOWN(0x01),
        IFAA_ERR_TOKEN_NOT_FOUND(0x02),
        IFAA_ERR_WRONG_PARAM(0x03),
        IFAA_ERR_NOT_MATCH(0x04),
        IFAA_ERR_INVALID_SIG(0x05),
        IFAA_ERR_TIMEOUT(0x06),
        IFAA_ERR_WRONG_CHALLENGE(0x07),
        IFAA_ERR_WRONG_AUTHDATAINDEX(0x08),
        IFAA_ERR_POLICY_REJECTED(0x09),
        IFAA_ERR_USER_REJECTED(0x0A),
        IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND(0x0B),
        IFAA_ERR_DEVICE_MODEL_NOT_FOUND(0x0C),
        IFAA_ERR_SIGNATURE_FAIL(0x0D),
        IFAA_ERR_AUTHENTICATOR_DISABLE(0x10),
        IFAA_ERR_AUTHENTICATOR_NOT_FOUND(0x11);
        /**
         * Fixed at construction and read through getValue by every branch of the check below.
         */
        private final int value;

        private IFAA_RESPONSE_CODES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
    }

    }

    /**
     * Comparisons run in declaration order, and the first match decides the message; any code
     * other than IFAA_ERR_SUCCESS, known or not, is logged at error level and gives false.
     */
    public static boolean checkIfaaResponseCode(int code){
        // Only the success branch sets this, so every error branch and the fallback leave it false
        // without touching it.
        boolean flag=false;
        if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_SUCCESS.getValue()){
            MyLog.debug("服务器返回成功");
            flag=true;
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_UNKNOWN.getValue()){
            MyLog.error("系统异常，未知错误");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()){
            MyLog.error("没有找到请求token对应的信息");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_PARAM.getValue()){
            MyLog.error("参数有误");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_NOT_MATCH.getValue()){
            MyLog.error("token对应的信息不匹配");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_INVALID_SIG.getValue()){
            MyLog.error("IFAA协议体签名错误");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_TIMEOUT.getValue()){
            MyLog.error("请求CHALLENGE超时");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_CHALLENGE.getValue()){
            MyLog.error("没有找到挑战码");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_AUTHDATAINDEX.getValue()){
            MyLog.error("指位已变更，指位不匹配");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()){
            MyLog.error("请联系管理员，IFAA 已被风险策略禁用");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()){
            MyLog.error("联系管理员，此用户已经被IFAA禁用");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()){
            MyLog.error("联系管理员，应用白名单中未设置");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()){
            MyLog.error("联系管理员，设备型号不存在");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()){
            MyLog.error("联系管理员，获取签名数据失败");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_AUTHENTICATOR_DISABLE.getValue()){
            MyLog.error("联系管理员，认证器被禁用");
        } else if (code  == IFAA_RESPONSE_CODES.IFAA_ERR_AUTHENTICATOR_NOT_FOUND.getValue()){
            MyLog.error("联系管理员，未找到相应的认证器");
        }else {
            MyLog.error("错误码 "+ code +" 未知 ！！");
        }
        return flag;
    }


}
