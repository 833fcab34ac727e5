/*
 * Describes one third-party login as a type string plus optional WxpayInfo and WeiboInfo objects,
 * each with plain accessors. @Keep stops code shrinking from removing or renaming it, and
 * Serializable lets an instance be passed whole.
 */
package com.obvolia.yixuehui.payhelper.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LoginInfo implements Serializable {
    private String type;
    private WxpayInfo wxpayInfo;
    private WeiboInfo weiboInfo;

    public WxpayInfo getWxpayInfo() {
        return wxpayInfo;
    }

    public void setWxpayInfo(WxpayInfo wxpayInfo) {
        this.wxpayInfo = wxpayInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public WeiboInfo getWeiboInfo() {
        return weiboInfo;
    }

    public void setWeiboInfo(WeiboInfo weiboInfo) {
        this.weiboInfo = weiboInfo;
    }
}
