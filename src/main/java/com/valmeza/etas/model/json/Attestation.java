package com.valmeza.etas.model.json;

/**
 * 注册证明；tbs 是 Tbs JSON 的 Base64
 */
public class Attestation {
    private String tbs;

    public String getTbs() {
        return tbs;
    }
}
