/*
 * Read-only data filled by Gson by field name; a missing code key leaves code at 0, and missing
 * objects stay null.
 */
package com.valmeza.etas.model.json;

/**
 * 服务器返回中的 ifaa 部分
 */
public class IfaaResponse {
    private int code;
    private String message;
    private String token;
    private Attestation attestation;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public Attestation getAttestation() {
        return attestation;
    }
}
