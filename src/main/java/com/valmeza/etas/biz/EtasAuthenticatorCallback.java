/*
 * onStatus receives progress as an AuthStatusCode, and onResult receives the outcome as an
 * EtasResult.
 */
package com.valmeza.etas.biz;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaCommon;

/**
 * 调用方的回调：认证器的中间状态和最终结果
 */
public interface EtasAuthenticatorCallback {
    void onResult(EtasResult result);

    void onStatus(IfaaCommon.AuthStatusCode status);
}
