/*
 * Saves and reads an ifaaToken string in a private SharedPreferences file. Every get and save
 * rebuilds the key from the application ID plus the user ID, transaction type and auth type of the
 * IfaaBaseInfo given to the constructor. A token is therefore found again only under the same
 * combination of those four values.
 */
package com.valmeza.etas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmeza.etas.IfaaBaseInfo;

/**
 * 提供SharedPreferences操作
 */

public class IfaaSharedPreferences {

    private SharedPreferences sharedPreferences = null;
    private String sharedPreferencesName;
    private IfaaBaseInfo ifaaBaseInfo = null;

    /**
     * Holds the key built by the latest getIfaaToken or saveIfaaToken call; each call overwrites
     * it.
     */
    private String KEY_IFAA_TOKEN;

    public IfaaSharedPreferences(IfaaBaseInfo ifaaBaseInfo) {
        this.ifaaBaseInfo = ifaaBaseInfo;
        sharedPreferencesName = IfaaSharedPreferences.class.getPackage().getName();
        // The file name is this class's package, com.valmeza.etas.utils, so all instances read and
        // write one shared file.
        sharedPreferences = ifaaBaseInfo.getContext().getSharedPreferences(sharedPreferencesName,
                Context.MODE_PRIVATE);
    }

    private boolean save(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, which saveIfaaToken
        // passes back to its caller.
        return editor.commit();
    }

    public String getIfaaToken() {
        String result = null;

        // The parts are joined as plain strings after the fixed prefix; this must stay identical
        // to the key built in saveIfaaToken or saved tokens are not found.
        KEY_IFAA_TOKEN = "KEY_IFAA_TOKEN_"
                + IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext())
                + ifaaBaseInfo.getUserID() + ifaaBaseInfo.getTransactionType()
                + ifaaBaseInfo.getAuthType();

        // Null when nothing has been saved under this key.
        result = sharedPreferences.getString(KEY_IFAA_TOKEN, null);
        MyLog.debug("key:" + KEY_IFAA_TOKEN);
        MyLog.info("获取ifaaToken : " + result);
        return result;
    }

    public boolean saveIfaaToken(String ifaaToken) {
        boolean result;

        KEY_IFAA_TOKEN = "KEY_IFAA_TOKEN_"
                + IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext())
                + ifaaBaseInfo.getUserID() + ifaaBaseInfo.getTransactionType()
                + ifaaBaseInfo.getAuthType();
        MyLog.debug("保存 ifaaToken = " + ifaaToken);

        result = save(KEY_IFAA_TOKEN, ifaaToken);

        if (!result) {
            MyLog.error("ifaaToken 保存失败");
        }
        return result;
    }
}
