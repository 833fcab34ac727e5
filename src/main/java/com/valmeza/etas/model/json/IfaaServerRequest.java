/*
 * Built with setters and serialised with GsonUtil's shared Gson, so the field names are the JSON
 * keys and any part not set is written as null.
 */
package com.valmeza.etas.model.json;

import com.valmeza.etas.utils.GsonUtil;

/**
 * 发给服务器的请求：action、协议版本、交易信息和 IFAA 数据
 */
public class IfaaServerRequest {
    private String action;
    private String version;
    private Transaction transaction;
    private IfaaRequest ifaa;

    public void setAction(String action) {
        this.action = action;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setIfaa(IfaaRequest ifaa) {
        this.ifaa = ifaa;
    }

    public String toJson() {
        return GsonUtil.getAllJson().toJson(this);
    }
}
