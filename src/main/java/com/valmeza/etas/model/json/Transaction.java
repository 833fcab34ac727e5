/*
 * Write-only holder; Gson writes its fields as the keys id, payload and type.
 */
package com.valmeza.etas.model.json;

/**
 * 交易信息，服务器原样回传
 */
public class Transaction {
    private String id;
    private String payload;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setType(String type) {
        this.type = type;
    }
}
