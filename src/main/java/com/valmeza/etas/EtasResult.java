/*
 * An immutable pair of code and message, both set once in the constructor and read only through
 * getters.
 */
package com.valmeza.etas;

/**
 * 业务流程每一步的结果：结果码和附带信息（请求数据、token 或错误信息）
 */
public class EtasResult {
    private final IfaaCommon.IFAAErrorCodeEnum code;
    private final String msg;

    public EtasResult(IfaaCommon.IFAAErrorCodeEnum code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public IfaaCommon.IFAAErrorCodeEnum getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
