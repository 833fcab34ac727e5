/*
 * One shared Gson instance; with HTML escaping off, characters such as < and = are written
 * literally.
 */
package com.valmeza.etas.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * SDK 报文的 Gson：所有字段都写出，null 也写
 */
public class GsonUtil {
    private static final Gson ALL = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public static Gson getAllJson() {
        return ALL;
    }
}
