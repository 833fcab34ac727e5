package com.zenletra.sdk.auth;

/**
 * What an authenticator is: its type, version, protocol, user verification method and the phone's models.
 * Nothing here reads them back.
 */
public class AuthInfo {

    public AuthInfo(int authType, int version, int protocol, int userVerify, String model, String deviceModel) {
    }
}
