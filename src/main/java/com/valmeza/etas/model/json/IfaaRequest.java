/*
 * Holds the ifaa part of a server request; it is only written, through setters, and Gson turns the
 * field names into JSON keys, so renaming a field changes what is sent.
 */
package com.valmeza.etas.model.json;

/**
 * 请求中的 ifaa 部分
 */
public class IfaaRequest {
    private String version;
    private int authType;
    private String userid;
    private String appid;
    private String deviceid;
    private String token;
    private String message;
    /**
     * Boxed so it can stay null; through IfaaServerRequest.toJson an unset value is written as
     * null, while an unset authType is written as 0.
     */
    private Boolean supportTemplateUpdater;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSupportTemplateUpdater(Boolean supportTemplateUpdater) {
        this.supportTemplateUpdater = supportTemplateUpdater;
    }
}
