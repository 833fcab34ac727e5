package com.zenletra.sdk.auth.message;

/**
 * The authenticator's answer: result code (100 OK, 101 failure, 102 cancelled, 103 no match, 113 timeout,
 * 129 locked), the data for the server and, on failure, an error text.
 */
public class AuthenticatorResponse {
    private final int result;
    private final String data;
    private final String errorMessage;

    public AuthenticatorResponse(int result, String data, String errorMessage) {
        this.result = result;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
