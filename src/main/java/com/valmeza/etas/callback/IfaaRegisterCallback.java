package com.valmeza.etas.callback;

import com.valmeza.etas.biz.EtasAuthenticatorCallback;

/**
 * ETASManager 的回调：认证器状态和最终结果
 */
public interface IfaaRegisterCallback extends EtasAuthenticatorCallback {
}
