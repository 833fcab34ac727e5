/*
 * Reads this package's own version from the package manager into a JSON object.
 */
package com.lanbedex.common.base.utils.CollectInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

/**
 * versionName and versionCode of the running app.
 */
public class AppVersionInfo {

    static JSONObject collect(Context context) {
        JSONObject info = new JSONObject();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", pi.versionName);
            info.put("versionCode", pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, empty and zero values are returned, so callers always
            // get both keys.
            info.put("versionName", "");
            info.put("versionCode", 0);
        }
        return info;
    }
}
