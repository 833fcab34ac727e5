/*
 * Gathers one order for payment: trade number, subject, body, total amount, order date, passback
 * params and a type string. It also holds one settings object per payment channel (alipay, cmbpay,
 * wxpayInfo, bappayInfo, unionpayInfo). Fields are plain strings or nested beans with getters and
 * setters and no validation. Nothing here ties the type string to which channel object is filled.
 * Serializable lets the whole order be passed between components.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {
    /**
     * A String, so callers must compare it with equals rather than ==.
     */
    public static final String SHOW= "1";
    public static final String HIDE = "1";
    private String type;
    private String passback_params;
    private String body;
    private String out_trade_no;
    private String subject;
    /**
     * The amount is carried as text; no parsing or rounding happens here, so its format is fixed
     * by whoever sets it.
     */
    private String total_amount;
    private AlipayInfo alipay;
    private CmbpayInfo cmbpay;
    private WxpayInfo wxpayInfo;
    private BappayInfo bappayInfo;
    private UnionpayInfo unionpayInfo;
    /**
     * The date is kept as text; nothing here parses it or checks its format.
     */
    private String order_date;

    public String getPassback_params() {
        return passback_params;
    }

    public void setPassback_params(String passback_params) {
        this.passback_params = passback_params;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public AlipayInfo getAlipay() {
        return alipay;
    }

    public void setAlipay(AlipayInfo alipay) {
        this.alipay = alipay;
    }

    public CmbpayInfo getCmbpay() {
        return cmbpay;
    }

    public void setCmbpay(CmbpayInfo cmbpay) {
        this.cmbpay = cmbpay;
    }

    public String getOrder_date() {
        return order_date;
    }

    public void setOrder_date(String order_date) {
        this.order_date = order_date;
    }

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

    public BappayInfo getBappayInfo() {
        return bappayInfo;
    }

    public void setBappayInfo(BappayInfo bappayInfo) {
        this.bappayInfo = bappayInfo;
    }

    public UnionpayInfo getUnionpayInfo() {
        return unionpayInfo;
    }

    public void setUnionpayInfo(UnionpayInfo unionpayInfo) {
        this.unionpayInfo = unionpayInfo;
    }
}
