package com.zenletra.sdk.api;

import android.content.Context;
import android.os.Build;

import com.google.gson.JsonObject;
import com.zenletra.sdk.adapter.FaceAuthenticatorAdapter;
import com.zenletra.sdk.auth.AbstractAuthenticator;
import com.zenletra.sdk.auth.IAuthenticator;
import com.zenletra.sdk.authenticatorservice.fingerprint.FingerprintAuthenticator;

/**
 * Entry to the phone's authenticators: 1 fingerprint, 4 face.
 */
public class AuthenticatorManager {

    /**
     * A new, initialised authenticator of the type, or null for a type this phone has none of.
     */
    public static IAuthenticator create(Context context, int authType) {
        AbstractAuthenticator authenticator;
        if (authType == 1) {
            authenticator = new FingerprintAuthenticator();
        } else if (authType == 4) {
            authenticator = new FaceAuthenticatorAdapter();
        } else {
            return null;
        }
        authenticator.init(context);
        return authenticator;
    }

    public static boolean isSupportIFAA(Context context, int authType) {
        IAuthenticator authenticator = create(context, authType);
        return authenticator != null && authenticator.isSupported();
    }

    /**
     * What the server learns of the phone with each request: its brand and model, and the caller's data.
     */
    public static String getAuthData(Context context, String data) {
        JsonObject authData = new JsonObject();
        authData.addProperty("brand", Build.BRAND);
        authData.addProperty("model", Build.MODEL);
        authData.addProperty("data", data);
        return authData.toString();
    }
}
