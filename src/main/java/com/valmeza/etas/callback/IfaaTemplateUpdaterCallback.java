/*
 * Receives the outcome of a template update, either the server's parsed answer or a network
 * failure.
 */
package com.valmeza.etas.callback;

import com.valmeza.etas.EtasResult;

/**
 * ETASManager 的回调：最终结果
 */
public interface IfaaTemplateUpdaterCallback {
    void onResult(EtasResult result);
}
