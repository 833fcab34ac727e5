/*
 * Holds the fields of a WeChat OAuth access-token JSON reply, with getters, setters, equals and
 * toString generated by Lombok's @Data.
 */
package com.obvolia.yixuehui.payhelper.net.jsonbean;

import lombok.Data;

/**
 * 说明：
 * {
 * "access_token":"ACCESS_TOKEN",
 * "expires_in":7200,
 * "refresh_token":"REFRESH_TOKEN",
 * "openid":"OPENID",
 * "scope":"SCOPE",
 * "unionid": "UNIONID"
 * }
 */
@Data
public class WXAccessToken {
    private String access_token;
    private Integer expires_in;
    private String refresh_token;
    private String openid;
    private String scope;
    private String unionid;
}
