// Stand-in for the QQ SDK's access token holder.
package com.tencent.connect.auth;

public class QQToken {
    public String accessToken;
    public long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }
}
