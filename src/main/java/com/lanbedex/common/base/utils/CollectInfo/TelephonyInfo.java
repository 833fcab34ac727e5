package com.lanbedex.common.base.utils.CollectInfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;

/**
 * DeviceId of the phone; empty where the system does not give it.
 */
public class TelephonyInfo {

    static JSONObject collect(Context context) {
        JSONObject info = new JSONObject();
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getDeviceId() != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (RuntimeException e) {
            // no permission, or not given to apps on this system
        }
        info.put("DeviceId", deviceId);
        return info;
    }
}
