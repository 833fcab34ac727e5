/*
 * onResult carries the status code and its message, and onError carries a failure code with its
 * description.
 */
package com.valmeza.etas.callback;

import com.valmeza.etas.IfaaCommon;

/**
 * ETASManager.ifaaCheckStatus 的回调：查询结果（STATUS_REGISTERED 带 token）或错误
 */
public interface IfaaStatusCallback {
    void onResult(IfaaCommon.IFAAErrorCodeEnum code, String msg);

    void onError(IfaaCommon.IFAAErrorCodeEnum code, String msg);
}
