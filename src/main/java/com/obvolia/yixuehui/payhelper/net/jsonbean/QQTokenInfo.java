/*
 * Bean of QQ login token fields, all strings, including expires_in and the cost timings. @Data
 * generates accessors, and @Keep stops shrinking from removing or renaming the class.
 */
package com.obvolia.yixuehui.payhelper.net.jsonbean;

import androidx.annotation.Keep;

import lombok.Data;

@Keep
@Data
public class QQTokenInfo {
    private String ret;
    private String openid;
    private String access_token;
    private String pay_token;
    private String expires_in;
    private String pf;
    private String pfkey;
    private String msg;
    private String login_cost;
    private String query_authority_cost;
    private String authority_cost;
}
