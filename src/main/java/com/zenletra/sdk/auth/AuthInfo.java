package com.zenletra.sdk.auth;

/**
 * What an authenticator is: its type, version, protocol, user verification method and the phone's models.
 */
public class AuthInfo {
    private final int authType;
    private final int version;
    private final int protocol;
    private final int userVerify;
    private final String model;
    private final String deviceModel;

    public AuthInfo(int authType, int version, int protocol, int userVerify, String model, String deviceModel) {
        this.authType = authType;
        this.version = version;
        this.protocol = protocol;
        this.userVerify = userVerify;
        this.model = model;
        this.deviceModel = deviceModel;
    }
}
