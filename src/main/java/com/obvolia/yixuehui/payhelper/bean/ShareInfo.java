/*
 * Holds share content plus QQ, WeChat and Weibo settings. All three nested types are Serializable
 * too, so the whole object serializes, and Lombok generates the accessors.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class ShareInfo implements Serializable {
    private String title;
    private String description;
    private String webpageUrl;
    private String thumbUrl;
    private QqInfo qqInfo;
    private WxpayInfo wxpayInfo;
    private WeiboInfo weiboInfo;
}
