/*
 * A static holder for one app id shared across the whole process. It is null until setAppId is
 * called, and each call replaces the previous value.
 */
package com.obvolia.yixuehui.payhelper.wxpay;

/**
 * 微信 appId,供 wxapi 回调页建立 IWXAPI
 */
public class WxData {
    private static String appId;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        WxData.appId = appId;
    }
}
