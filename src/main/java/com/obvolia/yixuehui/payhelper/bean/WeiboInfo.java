/*
 * A Serializable holder for a Weibo app key, redirect URL and scope, with accessors generated by
 * Lombok.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class WeiboInfo implements Serializable {
    private String appKey;
    private String redirectUrl;
    private String scope;
}
