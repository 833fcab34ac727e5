/*
 * Writes debug lines to Logcat, under a fixed tag unless a tag is given.
 */
package com.lanbedex.common.util;

import android.util.Log;

public class CLog {

    private static final String TAG = "lanbedex";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // A null message is logged as "null".
        Log.d(tag, String.valueOf(msg));
    }
}
