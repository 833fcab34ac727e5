/*
 * Holds WeChat app settings together with the fields of one app payment request: partner id,
 * prepay id, nonce, timestamp, package and sign. It is Serializable, and Lombok @Data generates
 * the accessors.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

import lombok.Data;

@Data
public class WxpayInfo implements Serializable {
    private String is_show;
    private String appId;
    private String appSecret;
    private String appType;
    private String weixinUnifiedOrderUrl;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    private String timeStamp;
    private String packageValue;
    private String sign;
}
