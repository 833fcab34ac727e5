package com.zenletra.sdk.auth;

import com.zenletra.sdk.auth.message.AuthenticatorResponse;

/**
 * Status codes while the user is asked (1 waiting, 2 inputting, 103 no match, 100 success, 113 timeout) and
 * the final response.
 */
public interface AuthenticatorCallback {
    void onStatus(int status);

    void onResult(AuthenticatorResponse response);
}
