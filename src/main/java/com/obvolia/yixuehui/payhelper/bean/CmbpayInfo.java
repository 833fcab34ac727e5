/*
 * Carries merchant settings for a bank card payment: branch and merchant numbers, the two async
 * notice URLs, an agreement number, a timeout, a secret key, show and pay-type flags and a pay
 * URL. All values are strings with plain getters and setters and no validation. Serializable lets
 * an instance be passed whole.
 */
package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

public class CmbpayInfo implements Serializable {
    private String branchNo;//商户分行
    private String merchantNo;//商户编号
    private String payNoticeUrl;//交易异步通知地址
    private String signNoticeUrl;//签约异步通知地址
    private String agrNo;//协议号
    /**
     * Held as text; nothing here parses it, so its unit and format are whatever the caller sets.
     */
    private String expireTimeSpan;//交易的超时时间
    /**
     * Stored and returned as given; no part of this class hides or clears it.
     */
    private String secretKey;//私钥
    private String is_show;
    private String pay_type;
    /**
     * Stored and returned unchanged, like every other field here; null is allowed.
     */
    private String payUrl;

    public String getBranchNo() {
        return branchNo;
    }

    public void setBranchNo(String branchNo) {
        this.branchNo = branchNo;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getPayNoticeUrl() {
        return payNoticeUrl;
    }

    public void setPayNoticeUrl(String payNoticeUrl) {
        this.payNoticeUrl = payNoticeUrl;
    }

    public String getSignNoticeUrl() {
        return signNoticeUrl;
    }

    public void setSignNoticeUrl(String signNoticeUrl) {
        this.signNoticeUrl = signNoticeUrl;
    }

    public String getAgrNo() {
        return agrNo;
    }

    public void setAgrNo(String agrNo) {
        this.agrNo = agrNo;
    }

    public String getExpireTimeSpan() {
        return expireTimeSpan;
    }

    public void setExpireTimeSpan(String expireTimeSpan) {
        this.expireTimeSpan = expireTimeSpan;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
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

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }
}
