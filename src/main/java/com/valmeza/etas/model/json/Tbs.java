/*
 * Parses the signed content of a registration attestation. fromJson logs and returns null on any
 * parse exception, so callers must check for null before calling getIfaa.
 */
package com.valmeza.etas.model.json;

import com.valmeza.etas.utils.GsonUtil;
import com.valmeza.etas.utils.MyLog;

/**
 * 注册证明中被签名的内容，带 ifaa.token
 */
public class Tbs {
    private IfaaResponse ifaa;

    public IfaaResponse getIfaa() {
        return ifaa;
    }

    /**
     * 解析失败时返回 null
     */
    public static Tbs fromJson(String jsonStr) {
        try {
            return GsonUtil.getAllJson().fromJson(jsonStr, Tbs.class);
        } catch (Exception e) {
            MyLog.error("Tbs fromJson error:" + e.getMessage());
            return null;
        }
    }
}
