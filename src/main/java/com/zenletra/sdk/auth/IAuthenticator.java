package com.zenletra.sdk.auth;

import android.content.Context;

import com.zenletra.sdk.auth.message.AuthenticatorMessage;

/**
 * One biometric authenticator of the phone (fingerprint or face) and its trusted app.
 */
public interface IAuthenticator {
    void process(AuthenticatorMessage message, AuthenticatorCallback callback);

    String process(AuthenticatorMessage message);

    void cancel();

    void cancel(Context context);

    void startSystemEnrollManger();

    int getEnabled();

    boolean hasEnrolled();

    boolean isSupported();

    AuthInfo getAuthInfo();

    String getDeviceId();

    int[] getIDList();

    /**
     * 0 not registered, 2 registered, 1 or -1 registered but the template is gone.
     */
    int checkUserStatus(String token);

    int init(Context context);
}
