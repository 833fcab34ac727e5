package com.lanbedex.common.base.utils.CollectInfo;

import com.alibaba.fastjson.JSONObject;
import com.lanbedex.common.base.application.BaseApplication;

/**
 * Collects the facts of one kind (AppVersionInfo, TelephonyInfo) about this app and device.
 */
public class CollectInfoHelper {

    public static JSONObject getInfo(Class<?> kind) {
        if (kind == AppVersionInfo.class) {
            return AppVersionInfo.collect(BaseApplication.getInstance());
        }
        if (kind == TelephonyInfo.class) {
            return TelephonyInfo.collect(BaseApplication.getInstance());
        }
        return new JSONObject();
    }
}
