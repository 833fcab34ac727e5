/*
 * Holds Alipay settings for one payment as plain strings: app id, an RSA private key string, show
 * and pay-type flags, the order info string and the notify URL. Each field has a matching getter
 * and setter with no checks. Serializable lets an instance be stored or passed whole.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

public class AlipayInfo implements Serializable {
    private String app_id;
    /**
     * Kept as a raw string; nothing in this class parses, checks or clears the key.
     */
    private String rsa_private;
    private String is_show;
    private String pay_type;
    private String order_info;
    private String notify_url;

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getRsa_private() {
        return rsa_private;
    }

    public void setRsa_private(String rsa_private) {
        this.rsa_private = rsa_private;
    }

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }
}
