package com.zenletra.sdk.auth.message;

/**
 * A request for the authenticator: its type and the server's message for the trusted app.
 */
public class AuthenticatorMessage {
    public static final int MSG_REGISTER_REQUEST = 2;
    public static final int MSG_AUTHENTICATOR_REQUEST = 3;
    public static final int MSG_DEREGISTER_REQUEST = 4;

    private final int type;
    private String data;

    public AuthenticatorMessage(int type, int version) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
