/*
 * Bean of QQ user profile fields such as nickname, gender, location, figureurl and openid, all
 * strings. @Data supplies accessors, and @Keep protects it from shrinking.
 */
package com.obvolia.yixuehui.payhelper.net.jsonbean;

import androidx.annotation.Keep;

import lombok.Data;

@Keep
@Data
public class QQUserInfo {
    private String ret;
    private String msg;
    private String is_lost;
    private String nickname;
    private String gender;
    private String country;
    private String province;
    private String city;
    private String figureurl;
    private String openid;
}
