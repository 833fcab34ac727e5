package com.obvolia.yixuehui.payhelper.net.jsonbean;

import java.util.List;

import lombok.Data;

/**
 * 说明：
 * {
 * "openid":"OPENID",
 * "nickname":"NICKNAME",
 * "sex":1,
 * "province":"PROVINCE",
 * "city":"CITY",
 * "country":"COUNTRY",
 * "headimgurl": "HEADIMGURL",
 * "privilege":[
 * "PRIVILEGE1",
 * "PRIVILEGE2"
 * ],
 * "unionid": "UNIONID"
 * }
 */
@Data
public class WXUserinfo {
    private String openid;
    private String nickname;
    /**
     * Boxed Integer, so a missing key leaves null rather than 0.
     */
    private Integer sex;// 性别
    /**
     * language is not in the sample JSON above.
     */
    private String language;// 语言 如:zh_CN
    private String city;// 城市
    private String province;// 省份
    private String country;// 国家
    private String headimgurl;// 头像
    private String unionid;
    private List<String> privilege;
}
