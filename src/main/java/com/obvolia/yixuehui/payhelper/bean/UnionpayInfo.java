package com.obvolia.yixuehui.payhelper.bean;

import java.io.Serializable;

/**
 * Holds per-payment values: the tn string, a show flag, a numeric pay type, a server mode and a
 * seType string. Each has a plain getter and setter, and Serializable lets an instance be passed
 * whole.
 */
public class UnionpayInfo implements Serializable {
    private String tn;
    private String is_show;
    /**
     * Boxed Integer that starts at 0, so a fresh instance reads 0. setPayType can still store
     * null, and unboxing that would throw.
     */
    private Integer payType=0;
    private String serverMode;
    private String seType;

    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getServerMode() {
        return serverMode;
    }

    public void setServerMode(String serverMode) {
        this.serverMode = serverMode;
    }

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getSeType() {
        return seType;
    }

    public void setSeType(String seType) {
        this.seType = seType;
    }
}
