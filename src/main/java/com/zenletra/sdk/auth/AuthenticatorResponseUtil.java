/*
 * Turns a result Message from an authenticator back into an AuthenticatorResponse.
 */
package com.zenletra.sdk.auth;

import android.os.Bundle;
import android.os.Message;

import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.authenticatorservice.face.message.Response;

public class AuthenticatorResponseUtil {

    /**
     * Reads the bundle that Response.constructResultBundle built.
     */
    public static AuthenticatorResponse getAuthenticatorResponse(Message message) {
        Bundle bundle = message.getData();
        // A missing result key reads as 101; only 100 leaves the error text null, and otherwise,
        // for example, type 9 with result 103 gives "type 9 result 103".
        int result = bundle.getInt(Response.KEY_RESULT, 101);
        String error = result == 100 ? null : "type " + bundle.getInt(Response.KEY_TYPE) + " result " + result;
        return new AuthenticatorResponse(result, bundle.getString(Response.KEY_DATA), error);
    }
}
