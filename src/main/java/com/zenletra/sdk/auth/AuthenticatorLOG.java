/*
 * Thin wrappers over android.util.Log: the face methods log under the fixed FACE tag, and debug
 * logs under the caller's tag.
 */
package com.zenletra.sdk.auth;

import android.util.Log;

public class AuthenticatorLOG {
    private static final String FACE = "zenletra.face";

    public static void faceInfo(String msg) {
        Log.i(FACE, msg);
    }

    public static void faceInfo(Throwable e) {
        Log.i(FACE, "", e);
    }

    public static void faceErr(String msg) {
        Log.e(FACE, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
