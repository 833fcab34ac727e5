/*
 * Holds a server reply made of a version string, a Transaction and an IfaaResponse. It converts
 * that reply to and from JSON through the shared Gson instance from GsonUtil.getAllJson().
 */
package com.valmeza.etas.model.json;

import com.valmeza.etas.utils.GsonUtil;
import com.valmeza.etas.utils.MyLog;

public class IfaaServerResponse {

    private String version;
    /**
     * 回传transaction内容
     */
    private Transaction transaction;

    private IfaaResponse ifaa;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public IfaaResponse getIfaa() {
        return ifaa;
    }

    public void setIfaa(IfaaResponse ifaa) {
        this.ifaa = ifaa;
    }

    public static IfaaServerResponse fromJson(String jsonStr) {
        MyLog.debug("jsonStr = " + jsonStr);

        // Any parse exception is logged and swallowed, so malformed or mismatched JSON yields null
        // and callers must check for it.
        IfaaServerResponse result = null;
        try {
            result = GsonUtil.getAllJson().fromJson(jsonStr, IfaaServerResponse.class);
        } catch (Exception e) {
            MyLog.error("IfaaServerResponse fromJson error:" + e.getMessage());
        }
        return result;
    }

    public String toJson() {
        return GsonUtil.getAllJson().toJson(this);
    }
}
